/*
 * Stand-in for the ZListView library (com.socks.zlistview): a list adapter whose rows hold a ZSwipeItem.
 * Subclasses create a row in generateView, bind it in fillValues and name the ZSwipeItem's id in
 * getSwipeLayoutResourceId; a reused row starts closed.
 */
package com.socks.zlistview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.socks.zlistview.widget.ZSwipeItem;

public abstract class BaseSwipeAdapter extends BaseAdapter {

	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = generateView(position, parent);
		} else {
			View swipe = view.findViewById(getSwipeLayoutResourceId(position));
			if (swipe instanceof ZSwipeItem) {
				((ZSwipeItem) swipe).close();
			}
		}
		fillValues(position, view);
		return view;
	}
}
