/*
 * Displays one image in a zoomable GestureImageView. The image is decoded from the file path given
 * in the "imageUrl" extra, or the bundled bank drawable is used when that extra is missing or
 * empty. Tapping the image or pressing back closes the screen through mAppManager.
 */
package com.evsarel.merchants.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.evsarel.merchants.R;
import com.polites.android.GestureImageView;

public class MatrixPhotoActivity extends BaseActivity {
	Bitmap bitmap;
	private GestureImageView imageView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matrix_photo);
		imageView = (GestureImageView) findViewById(R.id.imageView);
		// Needed so that taps on the gesture view reach the click listener below.
		imageView.setClickable(true);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAppManager.finishActivity();
			}
		});
		Intent intent = getIntent();
		if(intent!=null){
			String imageUrl = intent.getStringExtra("imageUrl");
			if(imageUrl!=null && !"".equals(imageUrl)){
				// decodeFile reads the whole file at full size, and it returns null if the file
				// cannot be decoded.
				Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
				imageView.setImageBitmap(bitmap);
			}else{
				imageView.setImageResource(R.drawable.bank);
			}
		}
	}

	protected void onResume() {
		super.onResume();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mAppManager.finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
}
