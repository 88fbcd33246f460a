/*
 * Wraps a plain Dialog around one ListView from R.layout.listview; callers supply the adapter and
 * item click listener, which pass straight to that list.
 */
package com.evsarel.merchants.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evsarel.merchants.R;

public class ListDialog extends Dialog {
	private ListView mList;
	
	public ListDialog(Context context) {
		super(context);
		setContentView(R.layout.listview);
		// The lookup works only because setContentView ran first; both setters rely on mList being
		// set here.
		mList =(ListView) findViewById(R.id.listview);
	}

	public void setAdapter(ListAdapter adapter) {
		mList.setAdapter(adapter);
	}
	
	public void setItemClickListener(AdapterView.OnItemClickListener listener){
		mList.setOnItemClickListener(listener);
	}

}
