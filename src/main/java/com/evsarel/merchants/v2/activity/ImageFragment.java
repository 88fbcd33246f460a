/*
 * Shows one image over a background, with an optional button. The host sets the image, background
 * and button visibility through changeImg, changeBg and setBtnVisibility before the view is built,
 * because onCreateView reads those fields only once. A button tap stores "isFirst" = 1, opens
 * LoginActivity and finishes the host activity.
 */
package com.evsarel.merchants.v2.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.evsarel.merchants.R;

public class ImageFragment extends Fragment {

	/**
	 * ImageView widget
	 */
	private ImageView mImageView;
	
	/**
	 * Image resource id applied to mImageView in onCreateView; 0 until changeImg is called.
	 */
	private int resId;
	
	private int mBgResId;
	
	/**
	 * Defaults to 0, which equals View.VISIBLE, so the button shows unless setBtnVisibility says
	 * otherwise.
	 */
	private int visibility;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image, container, false);
		Button mButton = (Button) view.findViewById(R.id.button1);
		mButton.setVisibility(visibility);
		mButton.setOnClickListener(new BtnOnClickListenerImpl());
		view.setBackgroundResource(mBgResId);
		mImageView = (ImageView) view.findViewById(R.id.imageView1);
		mImageView.setImageResource(resId);
		return view;
	}
	
	/**
	 * 改变图片资源id
	 * @param resId 图片资源id
	 */
	public void changeImg(int resId){
		// Only stores the id; an already created view keeps its old image until onCreateView runs
		// again.
		this.resId=resId;
	}
	
	/**
	 * 改变背景图资源id
	 * @param resId 背景图资源id
	 */
	public void changeBg(int resId){
		this.mBgResId=resId;
	}
	
	/**
	 * 是否显示按钮
	 * @param v
	 */
	public void setBtnVisibility(int v){
		this.visibility=v;
	}
	
	/**
	 * 按钮点击事件
	 */
	private class BtnOnClickListenerImpl implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			SharedPreferences perPreferences=getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
			// commit writes synchronously, so the flag is saved before the activity switch and
			// finish.
			perPreferences.edit().putInt("isFirst", 1).commit();
			getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
			getActivity().finish();
		}
	
	}
	
}
