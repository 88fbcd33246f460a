/*
 * Image helpers for the photo flow: a public Pictures subfolder for new shots, a media-scan
 * broadcast so the gallery shows them, removal of leftover files, and downsampled decoding.
 * getSmallBitmap decodes the bounds first, takes a sample size from calculateInSampleSize and then
 * decodes the pixels. bitmapToString builds on it to produce a JPEG base64 string, and
 * toRoundCorner masks a bitmap to rounded corners.
 */
package com.evsarel.merchants.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 拍照、压缩、上传凭证用到的图片工具
 */
public class PictureUtil {

	private static final String ALBUM_NAME = "merchants";

	/**
	 * 存放照片的相册目录, 不存在时创建
	 */
	public static File getAlbumDir() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), ALBUM_NAME);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 通知图库有新照片
	 */
	public static void galleryAddPic(Context context, String path) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(mediaScanIntent);
	}

	/**
	 * 删除拍照取消后留下的空文件
	 */
	public static void deleteTempFile(String path) {
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 按 480x800 缩小读入图片
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated. The flag is cleared before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Images within 480x800 decode at full size. Otherwise the smaller of the two rounded
		// ratios is used: 1920x2560 gives heightRatio round(3.2)=3 and widthRatio 4, so the sample
		// size is 3.
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			int heightRatio = Math.round((float) options.outHeight / (float) reqHeight);
			int widthRatio = Math.round((float) options.outWidth / (float) reqWidth);
			// max(1, …) covers a ratio that rounds to 0. For example, 200x900 exceeds the height
			// limit, but its widthRatio is round(0.42)=0.
			inSampleSize = Math.max(1, Math.min(heightRatio, widthRatio));
		}
		return inSampleSize;
	}

	/**
	 * 图片压缩为 JPEG 后的 base64 字符串; 读不出图片时返回 null
	 */
	public static String bitmapToString(String filePath) {
		Bitmap bm = getSmallBitmap(filePath);
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 40 gives a smaller upload at the cost of detail. NO_WRAP keeps line breaks out
		// of the string, so it can go into a JSON body unchanged.
		bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The canvas starts fully transparent, so the corners outside the rounded rectangle stay
		// clear in the ARGB_8888 output.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps the source bitmap only where the rounded rectangle was drawn, which cuts
		// away the corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
