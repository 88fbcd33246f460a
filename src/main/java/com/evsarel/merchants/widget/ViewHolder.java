/*
 * Package-private holder caching one row's TextView for adapter view reuse.
 */
package com.evsarel.merchants.widget;

import android.widget.TextView;

class ViewHolder {
		TextView tv;
	}
