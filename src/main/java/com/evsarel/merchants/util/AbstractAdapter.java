/*
 * Base adapter whose getItem always returns null and whose getItemId always returns 0, so
 * subclasses supply only getCount and getView.
 */
package com.evsarel.merchants.util;

import android.widget.BaseAdapter;

public abstract class AbstractAdapter extends BaseAdapter {

	public AbstractAdapter() {
		super();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
