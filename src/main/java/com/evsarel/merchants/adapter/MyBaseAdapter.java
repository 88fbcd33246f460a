/*
 * Base for adapters that only supply getCount and getView; getItem always returns null and
 * getItemId always returns 0.
 */
package com.evsarel.merchants.adapter;

import android.widget.BaseAdapter;

public abstract class MyBaseAdapter extends BaseAdapter {



	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
