/*
 * Offers a list of photo actions and turns the chosen row into an intent: camera capture into the
 * given file, a gallery pick, or MatrixPhotoActivity opened on the current image URL or on an
 * example. initList builds the rows from whether url is empty and whether example is non-zero, and
 * the click handler's positions assume that same order. Camera and gallery results return to the
 * passed activity under the two request codes. The visible window is a separate builder-made
 * dialog held in mDialog.
 */
package com.evsarel.merchants.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.activity.MatrixPhotoActivity;
import com.evsarel.merchants.util.AbstractAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoOptionDialog extends AlertDialog {
	private List<String> mList = new ArrayList<String>();
	private AlertDialog mDialog;

	/**
	 * The calling activity sees these in onActivityResult to tell a camera result from a gallery
	 * pick.
	 */
	private static final int REQUEST_TAKE_PHOTO_CAMER = 0;
	private static final int REQUEST_TAKE_PHOTO_NATIVE = 1;

	public PhotoOptionDialog(final Context context , final Activity activity , final File file, final String url ,final int example ) {
		super(context);
		mList.clear();

		initList(url,example);

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.list_layout, null);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new LevelAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
									final int position, final long id) {
				// Closed before launching, so the list is gone when the next screen or app
				// returns.
				mDialog.dismiss();
				switch (position) {
					case 0:
						Intent photo = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera app writes the full picture to this file instead of returning
						// it in the result intent.
						photo.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(file));
						activity.startActivityForResult(photo,
								REQUEST_TAKE_PHOTO_CAMER);
						break;
					case 1: {
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						activity.startActivityForResult(intent,
								REQUEST_TAKE_PHOTO_NATIVE);
						break;
					}
					case 2: //查看
						// Position 2 is the example row only when url is empty and example is
						// non-zero, a three-row list; otherwise it is the view-current-image row.
						if (example != 0){
							if (url == null || "".equals(url)){
								Intent in = new Intent();
								in.setClass(context, MatrixPhotoActivity.class);
								in.putExtra("example",example);
								activity.startActivity(in);
							}else {
								Intent in = new Intent();
								in.setClass(context, MatrixPhotoActivity.class);
								in.putExtra("imageUrl",url);
								context.startActivity(in);
							}
						}else {
							Intent in = new Intent();
							in.setClass(context, MatrixPhotoActivity.class);
							in.putExtra("imageUrl",url);
							context.startActivity(in);
						}
						break;
					// Reached only with four rows, which needs a non-empty url and a non-zero
					// example.
					case 3:
						Intent in = new Intent();
						in.setClass(context, MatrixPhotoActivity.class);
						in.putExtra("example",example);
						activity.startActivity(in);
						break;
					default:
						break;
				}

			}

		});


		Builder builder = new Builder(context);

		builder.setView(view);

		mDialog = builder.create();
		mDialog.show();

	}

	private void initList(String url,int example) {

		// Example: url empty and example 5 gives three rows ending in the example entry; url set
		// and example 5 gives four.
		if (url == null || "".equals(url)){
			if (example == 0){
				mList.add("拍照上传");
				mList.add("本地图片上传");
			}else{
				mList.add("拍照上传");
				mList.add("本地图片上传");
				mList.add("查看示例照片");
			}
		}else{
			if (example == 0){
				mList.add("拍照上传");
				mList.add("本地图片上传");
				mList.add("查看");
			}else{
				mList.add("拍照上传");
				mList.add("本地图片上传");
				mList.add("查看");
				mList.add("查看示例照片");
			}
		}

	}

	class LevelAdapter extends AbstractAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			ViewHolder holder;
			// 优化
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_text, null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_city);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv.setText(mList.get(position));
			holder.tv.setTextColor(getContext().getResources().getColor(
					R.color.back));
			// Odd positions use item_single and even ones item_double, giving alternating row
			// backgrounds.
			if (position % 2 != 0) {
				holder.tv.setBackgroundDrawable(getContext().getResources()
						.getDrawable(R.drawable.item_single));
			} else {
				holder.tv.setBackgroundDrawable(getContext().getResources()
						.getDrawable(R.drawable.item_double));
			}

			return convertView;

		}
	}

	/**
	 * Nested holder used by this adapter, caching the row's text view between recycles.
	 */
	class ViewHolder {
		TextView tv;
	}
}
