/*
 * Runs HTTPUtils.HTTPGet on the background thread with an empty token, so no AccessToken header is
 * sent, and returns the body or null.
 */
package com.evsarel.merchants.json;

import android.os.AsyncTask;

public class AbstractAsyncTask extends AsyncTask<String, Void, String> {
	private boolean isPost = false;
	private boolean isPut = false;
	private String auth = "";

	@Override
	protected String doInBackground(String... params) {
		return HTTPUtils.HTTPGet(auth, isPost, isPut, params);
	}
}
