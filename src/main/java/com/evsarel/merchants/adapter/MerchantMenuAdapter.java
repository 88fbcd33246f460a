/*
 * Supplies grid cells for a menu of MerchantMenu entries, each showing the entry's icon,
 * background resource and name. Every cell is sized so that four rows fill the height left after
 * the action bar and the top inset of the window's visible frame. getView reads that frame from
 * the Activity's window, so the adapter needs an Activity and not just a Context.
 */
package com.evsarel.merchants.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.MerchantMenu;
import com.evsarel.merchants.util.Screen;

import java.util.ArrayList;

public class MerchantMenuAdapter extends BaseAdapter {
	ArrayList<MerchantMenu> data;
	Activity context;

	public MerchantMenuAdapter(ArrayList<MerchantMenu> menuData, Activity context) {
		this.data = menuData;
		this.context = context;

	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View menuView = LayoutInflater.from(context).inflate(R.layout.merchant_menu_item, null);
		ImageView menuIcon = (ImageView) menuView.findViewById(R.id.img_item_icon);
		TextView menuName = (TextView) menuView.findViewById(R.id.tv_item_name);
		MerchantMenu menu = data.get(position);
		menuIcon.setImageResource(menu.drawable);
		menuView.setBackgroundResource(android.R.color.white);
		menuView.setBackgroundResource(menu.menuBg);
		menuName.setText(menu.menuName);

		// rect.top is the top edge of the window's visible display frame, subtracted with the
		// action bar height to get the usable height.
		Rect rect= new Rect();
		Window window = context.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		int extra =0;

		//当屏幕高度不能被4除尽时，在后两个元素中添加余数，防止因整除丢失第三个元素的高度
		if(data.size()-1 == position || data.size()-2 == position){
			extra = (Screen.getScreenHeight(context) - context.getResources().getDimensionPixelSize(R.dimen.action_bar_max_height)- rect.top)%4;
		}
		
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(Screen.getScreenHeight(context) - context.getResources()
				.getDimensionPixelSize(R.dimen.action_bar_max_height)-rect.top) / 4+extra); 
         //上面的Width和height是自己定义的宽和高，可以动态获取比如屏幕的宽度和高度然后计算gridview每个item的宽高  
         //此处是按照屏幕宽高四等分gridview以达到有四个item填充整个gridview  
		menuView.setLayoutParams(param);
		return menuView;
	}

	@Override
	public int getCount() {
		// data must not be null, since size() is called on it; an empty list yields 0.
		return data.size() > 0 ? data.size() : 0;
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
