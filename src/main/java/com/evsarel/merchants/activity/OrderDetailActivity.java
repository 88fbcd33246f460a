/*
 * Shows one merchant order fetched from the server, adjusts which sections are visible based on
 * its status and voucher flag, and lets the merchant pay, delete an unpaid order, or attach a
 * transaction voucher photo. The order id comes from the launching intent, and onCreate starts
 * GetOrderDetailTask, whose callback fills every field. A voucher travels in a fixed order: a slot
 * tap creates the target file, onActivityResult recompresses the photo and asks for confirmation,
 * FileUploadTask sends the image, and uploadImgTask then attaches the returned image URL to the
 * order. mCurrentPhotoPath, mSaveStartImgID and the static Screen.mImageUriMap carry state between
 * these steps.
 */
package com.evsarel.merchants.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.adapter.MyBaseAdapter;
import com.evsarel.merchants.bean.FileBean;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.bean.OrderCertificateJsonObject;
import com.evsarel.merchants.bean.OrderInfoResp;
import com.evsarel.merchants.bean.ViewOrderBase;
import com.evsarel.merchants.bean.ViewOrderInfo;
import com.evsarel.merchants.json.HTTPUtils;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.AppManager;
import com.evsarel.merchants.util.HttpResultCode;
import com.evsarel.merchants.util.HttpUtils;
import com.evsarel.merchants.util.LoadImageUtil;
import com.evsarel.merchants.util.MessageHelper;
import com.evsarel.merchants.util.Net;
import com.evsarel.merchants.util.PictureUtil;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.evsarel.merchants.widget.AgainLoginDialog;
import com.evsarel.merchants.widget.PhotoOptionDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends MyActionBarActivity implements Net{

	/**
	 * Order summary from the "order_base" extra; its id is used only when the screen was not
	 * opened with isOrdered.
	 */
	private ViewOrderBase orderBase;
	/**
	 * Detail endpoint for the order; it stays empty when no usable id arrives, and onCreate then
	 * stops before starting any request.
	 */
	private String url = "";
	private JsonDeleteOrder jsonDeleteOrder;
	private TextView mMerchantName;
	private TextView mOrderCode;
	private TextView mRegTime;
	private TextView mProduct;

	private TextView mRemark;
	private TextView mAmount;
	private TextView mPaymentCard;

	private TextView mPaymentTime;
	/**
	 * Parsed detail response, null until GetOrderDetailTask succeeds; the payment and delete
	 * actions read it.
	 */
	private OrderInfoResp mOrderInfo;
	
	private Button mUploadImg;
	private TextView mStatusName;
	private GetOrderDetailTask mTask;
	private View waitMenuLayout;
	private View buttonLayout;
	private TextView mPoundage;
	private TextView mPaymentType;
	private Long orderId;
	private TextView mTrueName;
	
	private View mPoundageLayout;
	private View mPaymentTypeLayout;
	private View mPaymentCardIdLayout;
	private View mPaymentTimeLayout;
	
	private View mUpLoadLayout;
	private static final int REQUEST_TAKE_PHOTO_CAMER = 0;
	private static final int REQUEST_TAKE_PHOTO_NATIVE = 1;
	private View mLayoutOne;
	private View mLayoutTwo;
	private TextView mTxtOne ;
	private TextView mTxtTwo;
	private ImageView mImgOne;
	private ImageView mImgTwo;
	private AlertDialog mSureDialog;
	private Button mSureUpLoadBtn;
	private uploadImgTask mUpImgTask;
	/**
	 * Layout id of the voucher slot the user last tapped; setImageViewBitmap switches on it, so 0
	 * or any other id leaves both slots unchanged.
	 */
	private int mSaveStartImgID;
	/**
	 * Corner radius passed to PictureUtil.toRoundCorner for every slot thumbnail.
	 */
	private int mRadiusSize = 30;
	/**
	 * True when the intent carries the order id directly under "ordered"; it also changes the back
	 * button's destination.
	 */
	private boolean isOrdered = false;
	private long mId = 0;
	private View sourceDocumentsLayout;
	
	/**
	 * Path of the current voucher photo, rewritten step by step: createImageFile sets it, the
	 * gallery branch replaces it, save points it at the recompressed copy, and upload reads it.
	 */
	private String mCurrentPhotoPath;
	private ProgressDialog mProgressDialog;
	private FileUploadTask mFileUploadTask;
	
	//资料图片
	private GridView mSourceDocumentsGrid;
	private BaseAdapter mGridAdapter = new MyBaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
		@Override
		public int getCount() {
			return 2;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		orderBase = (ViewOrderBase) intent.getSerializableExtra("order_base");
		isOrdered = intent.getBooleanExtra("isOrdered", false);
		if(isOrdered ){
			mId = intent.getLongExtra("ordered", 0);
			if(mId != 0){
				orderId = mId;
				url = WEBURL + "/v1/order/"+mId;
			}
		}else{
			if(orderBase != null){
				orderId = orderBase.getOrderId();
				if(orderId != null){
					url = WEBURL + "/v1/order/"+orderId;
				}
			}
		}
		// The layout is set before the url check, so the screen still appears when the order id is
		// missing.
		setContentView(R.layout.activity_order_detail);
		setActionBarTitle(R.string.order_detail);
		setLeftButtonVisible(true);
		setRightButtonVisible(false);
		if("".equals(url) || url == null){
			ToastUtils.showToast(this, "订单异常");
			return;
		}
		mTask = new GetOrderDetailTask(this);
		// On API 11 and above, AsyncTask.execute runs tasks one at a time by default, so the
		// shared pool executor lets this request run alongside other tasks.
		if(!Screen.getIsAboveHoneycomb()){
			mTask.execute(url);
		}else{
			mTask.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, new String[]{url});
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	protected void initView() {
		super.initView();
		mMerchantName = (TextView) findViewById(R.id.merchant_name);
		mOrderCode = (TextView) findViewById(R.id.order_code);
		mRegTime  = (TextView) findViewById(R.id.ident_time);
		mProduct = (TextView) findViewById(R.id.product);
		mRemark = (TextView) findViewById(R.id.remark);
		mAmount = (TextView) findViewById(R.id.amount);
		mStatusName = (TextView)findViewById(R.id.status_name);
		mPoundage = (TextView)findViewById(R.id.poundage);
		mPaymentType = (TextView)findViewById(R.id.payment_type);
		mPaymentCard = (TextView)findViewById(R.id.payment_card_id);
		mPaymentTime = (TextView)findViewById(R.id.payment_time);
		mTrueName = (TextView)findViewById(R.id.ture_name);
		
		//用来控制支付方式和支付卡隐藏跟显示
		mPoundageLayout = findViewById(R.id.poundage_layout);
		mPaymentTypeLayout = findViewById(R.id.payment_type_layout);
		mPaymentCardIdLayout = findViewById(R.id.payment_card_id_layout);
		mPaymentTimeLayout = findViewById(R.id.payment_time_layout);
		
		findViewById(R.id.goto_payment).setOnClickListener(this);
		findViewById(R.id.delete_order).setOnClickListener(this);
		mUploadImg  = (Button) findViewById(R.id.upload_img);
		mUploadImg.setOnClickListener(this);
		waitMenuLayout = findViewById(R.id.wait_menu_layout);
		mUpLoadLayout = findViewById(R.id.upload_flag);
		buttonLayout = findViewById(R.id.button_layout);
		
		sourceDocumentsLayout = mUpLoadLayout.findViewById(R.id.source_documents_layout);
		mSourceDocumentsGrid = (GridView) findViewById(R.id.source_documents_grid);
		mSourceDocumentsGrid.setAdapter(mGridAdapter);
		
		mSureUpLoadBtn = (Button) findViewById(R.id.sure_upload_btn);
		mSureUpLoadBtn.setOnClickListener(this);
		
		mLayoutOne = findViewById(R.id.img_one_layout);
		mLayoutTwo  = findViewById(R.id.img_two_layout);
		mLayoutOne.setOnClickListener(this);
		mLayoutTwo.setOnClickListener(this);
		mImgOne = (ImageView) mLayoutOne.findViewById(R.id.other_img);
		mTxtOne = (TextView) mLayoutOne.findViewById(R.id.img_text);
		mImgTwo = (ImageView) mLayoutTwo.findViewById(R.id.other_img);
		mTxtTwo = (TextView) mLayoutTwo.findViewById(R.id.img_text);
		// INVISIBLE keeps the second slot's space in the layout while hiding it.
		mLayoutTwo.setVisibility(View.INVISIBLE);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTask != null && !mTask.isCancelled()){
			mTask.cancel(true);
			mTask = null;
		}
		if(jsonDeleteOrder != null && !jsonDeleteOrder.isCancelled()){
			jsonDeleteOrder.cancel(true);
			jsonDeleteOrder = null;
		}
		if(mFileUploadTask != null && mFileUploadTask.getStatus()==AsyncTask.Status.RUNNING){
			mFileUploadTask.cancel(true);
		}
		if(mUpImgTask != null && mUpImgTask.getStatus()==AsyncTask.Status.RUNNING){
			mUpImgTask.cancel(true);
		}
		Screen.mImageUriMap.clear();
	}
	/**
	 * Second upload stage: it sends a PUT with this order's id and the server image URL returned
	 * by FileUploadTask. On success it shows the photo and keeps the confirm button disabled so
	 * the same voucher is not sent again. A timeout opens the re-login dialog, any other code
	 * shows the server message, and every failure path re-enables the button.
	 */
	class uploadImgTask extends JsonAsyncTask{
		
		private String mImgUrl;
		
		uploadImgTask(String imgURL){
			super(OrderDetailActivity.this);
			mImgUrl = imgURL;
		}
		
		
		@Override
		protected void onPostExecute(String result){
			if(mProgressDialog != null){
				mProgressDialog.dismiss();
			}
			super.onPostExecute(result);
			if(result !=null && !"".equals(result)){
					try {
						JSONObject jsonObject = new JSONObject(result); 
						String resultCode = jsonObject.getString("result");
						if(resultCode.equals(HttpResultCode.RESULT_OK)){
							ToastUtils.showToast(OrderDetailActivity.this, "凭证上传成功");
							setImageViewBitmap(mImgUrl);
							mSureUpLoadBtn.setEnabled(false);
						}else if(resultCode.equals(HttpResultCode.RESULT_TIMEOUT)){
							new AgainLoginDialog(OrderDetailActivity.this);
							mSureUpLoadBtn.setEnabled(true);
						}else{
							mSureUpLoadBtn.setEnabled(true);
							String message = jsonObject.getString("message");
							ToastUtils.showToast(OrderDetailActivity.this, message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mSureUpLoadBtn.setEnabled(true);
						ToastUtils.showToast(OrderDetailActivity.this, "凭证上传失败");
					}
			}else{
				ToastUtils.showToast(OrderDetailActivity.this, "凭证上传失败");
				mSureUpLoadBtn.setEnabled(true);
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			OrderCertificateJsonObject orderObject = new OrderCertificateJsonObject();
			orderObject.setOrderId(orderId);
			orderObject.setUploadImg(mImgUrl);
			Gson gson = new Gson();
			String data = gson.toJson(orderObject);
			return MessageHelper.sendPUT(data, WEBURL + "/v1/order/");
		}
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.sure_upload_btn:
			// The button is disabled before the upload starts so a double tap cannot launch two
			// uploads. Only the task callbacks enable it again.
			mSureUpLoadBtn.setEnabled(false);
			upload();
			break;
		case R.id.action_bar_back:
			// When the screen was opened by id, back goes to the merchant menu instead of popping
			// this activity from the stack.
			if(isOrdered){
				Intent i = new Intent();
				i.setClass(this, MerchantMenuActivity.class);
				startActivity(i);
				finish();
			}else{
				mAppManager.finishActivity();
			}
			break;
		case R.id.action_bar_close:
			close();
			break;
		case R.id.goto_payment:
			if(mOrderInfo != null){
				Intent intent = new Intent(this,CashierDeskWayActivity.class);
				intent.putExtra("order_info", mOrderInfo);
				startActivity(intent);
			}
			break;
		case R.id.delete_order:
			deleteOrder();
			break;
		case R.id.upload_img:
			addSourceDocuments();
			break;
			
		case R.id.img_one_layout:
			try {
				// createImageFile runs first so mCurrentPhotoPath already names the file a camera
				// capture should fill. The slot's earlier path is passed along, and the slot id is
				// recorded only if creating that file did not throw.
				new PhotoOptionDialog(this,this,createImageFile(),Screen.mImageUriMap.get(R.id.img_one_layout),REQUEST_TAKE_PHOTO_CAMER);
				mSaveStartImgID = R.id.img_one_layout;
			} catch (IOException e) {
				Log.e("PhotoUploadingActivity", e.toString());
				Log.e("PhotoUploadingActivity", "文件出错");
			}
			break;
		case R.id.img_two_layout:
			try {
				new PhotoOptionDialog(this,this,createImageFile(),Screen.mImageUriMap.get(R.id.img_two_layout),REQUEST_TAKE_PHOTO_CAMER);
				mSaveStartImgID = R.id.img_two_layout;
			} catch (IOException e) {
				Log.e("PhotoUploadingActivity", e.toString());
				Log.e("PhotoUploadingActivity", "文件出错");
			}
			break;
		}
		
	}
	/**
	 * Any pending delete is cancelled before a new one starts. The URL uses the id from the loaded
	 * detail response, not the intent id, and falls back to "" when that id is null.
	 */
	private void deleteOrder(){
		if(jsonDeleteOrder != null){
			jsonDeleteOrder.cancel(true);
		}
		jsonDeleteOrder = new JsonDeleteOrder();
		String id = null;
		if(mOrderInfo != null){
			if(mOrderInfo.getOrderInfo().getOrderId() != null){
				id = mOrderInfo.getOrderInfo().getOrderId().toString();
			}else{
				id = "";
			}
		}
		String deleteUrl = WEBURL + "/v1/order/"+id;
		if(!Screen.getIsAboveHoneycomb()){
			jsonDeleteOrder.execute(deleteUrl);
		}else{
			jsonDeleteOrder.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, new String[]{deleteUrl});
		}
	}

	/**
	 * Reveals the voucher section and hides the button that opened it; nothing here reverses this.
	 */
	private void addSourceDocuments() {
		mUpLoadLayout.setVisibility(View.VISIBLE);
		mUploadImg.setVisibility(View.GONE);
	}
	
	@SuppressLint("SimpleDateFormat") 
	private File createImageFile() throws IOException{
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "sheqing" + "_" +timeStamp +".jpg";
		File albumF = new File(PictureUtil.getAlbumDir(),imageFileName);
		mCurrentPhotoPath = albumF.getAbsolutePath();
		return albumF;
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_TAKE_PHOTO_CAMER || requestCode == REQUEST_TAKE_PHOTO_NATIVE){
			if (resultCode == RESULT_OK) {
				if (requestCode == REQUEST_TAKE_PHOTO_CAMER) {
					save();
					PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
				} else if (requestCode == REQUEST_TAKE_PHOTO_NATIVE) {
					if (data == null){
						return;
					}
					Uri originalUri = data.getData(); // 获得图片的uri 
					try { 
						String[] proj = { MediaStore.Images.Media.DATA }; 
						Cursor cursor = managedQuery(originalUri, proj, null, null, null); 
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst(); 
						// After save, mCurrentPhotoPath points to a recompressed copy in the album
						// directory, so the picked original is never uploaded as it is.
						mCurrentPhotoPath = cursor.getString(column_index);
						save();
					} catch (Exception e) { 
						// Any failure while resolving the picked image returns here, so the
						// confirm button and thumbnail stay as they were.
						ToastUtils.showToast(this, "读取照片错误,请重先选择照片");
						return;
					} 
				}
				mSureUpLoadBtn.setEnabled(true);
				setImageViewBitmap(mCurrentPhotoPath);
				intiShowDialog();
			} else {
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
			}
		}
	}
	
	/**
	 * Draws the whole bitmap through a rotation matrix into a new bitmap, with filtering on. For
	 * example, 90 turns a 400x300 image into a 300x400 copy.
	 */
	Bitmap rotateBitMap(Bitmap bm, int orientationDegree) {

		Matrix m = new Matrix();
		m.reset();
		m.postRotate(orientationDegree);
		Bitmap bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
				bm.getHeight(), m, true);
		if (bm.isRecycled())
			bm.recycle();
		return bm1;
	}
	
	/**
	 * Loads a downscaled bitmap, rotates it when EXIF reports an orientation, and writes it as
	 * JPEG quality 40 under the same file name in the album directory. For camera photos that path
	 * is the original file, so the photo is overwritten in place. Any exception is logged and
	 * mCurrentPhotoPath keeps its previous value.
	 */
	private void save() {
		try {
			if (mCurrentPhotoPath != null) {
				File f = new File(mCurrentPhotoPath);
				Bitmap b = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				Bitmap rotateBitmap = null;
				// The orientation is read from the source file, because the decoded bitmap carries
				// no EXIF data.
				int degree = readPictureDegree(mCurrentPhotoPath);
				if (degree != 0) {
					rotateBitmap = rotateBitMap(b, degree);
				}
				FileOutputStream out = new FileOutputStream(new File(
						PictureUtil.getAlbumDir(), f.getName()));
				if (rotateBitmap != null) {
					rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
				} else {
					b.compress(Bitmap.CompressFormat.JPEG, 40, out);
				}
				out.close();
				mCurrentPhotoPath = new File(PictureUtil.getAlbumDir(),
						f.getName()).toString();
			}
		} catch (Exception e) {
			Log.e("PhotoUploadingActivity", "error", e);
		}
	}
	
	/**
	 * Maps the EXIF orientation tag to clockwise degrees: ROTATE_90 gives 90, ROTATE_180 gives
	 * 180, ROTATE_270 gives 270. Every other value, and an unreadable file, gives 0, so such
	 * images are left unrotated.
	 */
	public int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
		 }
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	/**
	 * The confirm button and the dialog's OK button both reach this method. The "0" type makes
	 * FileUploadTask encode the file's contents, while "1" would make it send nothing.
	 */
	private void upload() {
		if (mCurrentPhotoPath != null) {
			mFileUploadTask = new FileUploadTask();
			if(!Screen.getIsAboveHoneycomb()){
				mFileUploadTask.execute(mCurrentPhotoPath, "0");
			}else{
				mFileUploadTask.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, new String[]{mCurrentPhotoPath, "0"});
			}
		} else {
			ToastUtils.showToast(this, "读取照片错误,请重先选择照片");
		}
	}
	
	/**
	 * First upload stage: it encodes the image file with PictureUtil.bitmapToString, wraps it in a
	 * FileBean with upload type "1", and posts it. An empty encoding returns null, which
	 * onPostExecute treats as a failed upload.
	 */
	private class FileUploadTask extends JsonAsyncTask{

		FileUploadTask() {
			super(OrderDetailActivity.this);
		}

		@Override
		protected String doInBackground(
				String... params) {
			String mPath = params[0];
			FileBean fileBean = new FileBean();
			String type = params[1];
			String json = null;
			String outJson = null;
			if(type !=null && "1".equals(type)){
				json = null;
			}else{
				json = PictureUtil.bitmapToString(mPath);
			}
			if(json !=null && !"".equals(json)){
				File f = new File(mPath);
				String outPath = f.getName();
				// The name is cut at its first dot, so "sheqing_x.jpg" becomes "sheqing_x" and
				// "a.b.jpg" becomes "a". The index > 0 check keeps a name that starts with a dot
				// intact.
				int index = outPath.indexOf(".", 0);
				if(index > 0){
					outPath = outPath.subSequence(0, index) + "";
				}
				fileBean.setFileContent(json);
				fileBean.setFileName(outPath);
				fileBean.setUploadType("1");
				Gson gson = new Gson();
				outJson = gson.toJson(fileBean);
				MessageHelper messageHelper = new MessageHelper(OrderDetailActivity.this);
				String result = messageHelper.sendPost(outJson);
				return result;
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result){
			if(mProgressDialog != null){
				mProgressDialog.dismiss();
			}
			super.onPostExecute(result);
			if(result !=null && !"".equals(result)){
				try {
					JSONObject jsonObject = new JSONObject(result);
					String resultCode = jsonObject.getString("result");
					// On success the confirm button stays disabled while the second stage attaches
					// the returned imageUrl to the order.
					if(resultCode.equals(HttpResultCode.RESULT_OK)){
						String imageUrl = jsonObject.getString("imageUrl");
						mUpImgTask = new uploadImgTask(imageUrl);
						if(!Screen.getIsAboveHoneycomb()){
							mUpImgTask.execute();
						}else{
							mUpImgTask.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, new String[]{});
						}
					}else if(resultCode.equals(HttpResultCode.RESULT_TIMEOUT)){
						new AgainLoginDialog(OrderDetailActivity.this);
						mSureUpLoadBtn.setEnabled(true);
					}else{
						mSureUpLoadBtn.setEnabled(true);
						String message = jsonObject.getString("message");
						ToastUtils.showToast(OrderDetailActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mSureUpLoadBtn.setEnabled(true);
					ToastUtils.showToast(OrderDetailActivity.this, "凭证上传失败");
				}
			}else{
				ToastUtils.showToast(OrderDetailActivity.this, "凭证上传失败");
				mSureUpLoadBtn.setEnabled(true);
				// After an empty response the slot id is reset, so a later thumbnail update does
				// nothing until a slot is tapped again.
				mSaveStartImgID = 0;
			}
		}
	}
	
	/**
	 * Decodes a downscaled copy of mCurrentPhotoPath, rounds its corners, and puts it into the
	 * slot chosen by mSaveStartImgID. It records the path in Screen.mImageUriMap, which is the
	 * value the slot's photo dialog receives on the next tap.
	 */
	public void setImageViewBitmap(String path){
		Bitmap bitmap = null;
		bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
		bitmap = PictureUtil.toRoundCorner(bitmap, mRadiusSize);
		switch (mSaveStartImgID) {
		case R.id.img_one_layout:
			mTxtOne.setVisibility(View.GONE);
			setHaveImageStyle(mImgOne);
			mImgOne.setImageBitmap(bitmap);
			Screen.mImageUriMap.put(R.id.img_one_layout, mCurrentPhotoPath);
			break;
		case R.id.img_two_layout:
			mTxtTwo.setVisibility(View.GONE);
			setHaveImageStyle(mImgTwo);
			mImgTwo.setImageBitmap(bitmap);
			Screen.mImageUriMap.put(R.id.img_two_layout, mCurrentPhotoPath);
			break;
		}
	}
	
	/**
	 * Replaces the placeholder sizing with params that fill the parent, with no gravity and no
	 * padding, so the photo covers the whole slot.
	 */
	public void setHaveImageStyle(ImageView mImage){
		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		((FrameLayout.LayoutParams) params).gravity = Gravity.NO_GRAVITY;
		mImage.setLayoutParams(params);
		mImage.setPadding(0, 0, 0, 0);
	}
	
	/**
	 * Asks before uploading. OK dismisses the dialog and uploads. Cancel only toasts, and the
	 * confirm button was already enabled in onActivityResult, so the user can still upload later.
	 * Touches outside the dialog do not dismiss it.
	 */
	private void intiShowDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialog = getLayoutInflater().inflate(R.layout.alert_dialog, null);
		TextView mDialogTitle  = (TextView) dialog.findViewById(R.id.dialog_title);
		mDialogTitle.setText("交易凭证");
		TextView mDialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);
		mDialogMessage.setText("确定上传交易凭证 ？");
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		btnOk.setText(getString(R.string.btn_ok));
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mSureDialog.dismiss();
				upload();
			}
		});
		Button btnCanel = (Button) dialog.findViewById(R.id.dialog_btn_canel);
		btnCanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSureDialog.dismiss();
				ToastUtils.showToast(OrderDetailActivity.this, "交易凭证未上传");
			}
		});
		btnCanel.setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.dialog_line).setVisibility(View.VISIBLE);
		
		builder.setView(dialog);
		mSureDialog = builder.create();
		mSureDialog.setCanceledOnTouchOutside(false);
		mSureDialog.show();
	}
	
	
	/**
	 * Sends an authenticated DELETE to the URL built in deleteOrder. On success it broadcasts
	 * "com.action.deleteOrder" with the intent-derived orderId for any listening screen, then
	 * finishes this activity through AppManager. On failure it adds nothing beyond what the base
	 * task does.
	 */
	class JsonDeleteOrder extends JsonAsyncTask{

		@Override
		protected String doInBackground(String... params) {
			String result = HTTPUtils.HTTPDelete(LoginMerchantsInfo.getAuthToken(), params);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(HTTPUtils.getMessageSuccss(OrderDetailActivity.this,result)){
				ToastUtils.showToast(OrderDetailActivity.this, getString(R.string.delete_ok));
				Intent intent = new Intent("com.action.deleteOrder");
				intent.putExtra("orderId", orderId);
				sendBroadcast(intent);
				AppManager.getAppManager().finishActivity();
			}
		}
	}
	
	/**
	 * Image-loader callback for a voucher already stored on the server; it is tied to one slot id,
	 * its views and the full image URL.
	 */
	class ImageLoadOk implements ImageLoadingListener{

		private TextView mTextOK;
		private View mViewOk;
		private ImageView mImgOK;
		private String mImgUrL;
		private int mImgResId;

		public ImageLoadOk(int id,TextView imgText,
				View imgLayout, ImageView img,
				String url) {
			this.mTextOK = imgText;

			this.mViewOk = imgLayout;

			this.mImgOK = img;

			this.mImgUrL = url;
			
			this.mImgResId = id;
			
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}

		@Override
		public void onLoadingComplete(String url, View view,
				Bitmap loadedImage) {
			AlphaAnimation anima = new AlphaAnimation(0.8f, 1.f);
			anima.setDuration(500);
			view.startAnimation(anima);
			setHaveImageStyle(mImgOK);
			mTextOK.setVisibility(View.GONE);
			String path =LoadImageUtil.getImageLoader().getDiscCache().get(mImgUrL).getPath();
			Screen.mImageUriMap.put(mImgResId, path);
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			bitmap = PictureUtil.toRoundCorner(bitmap, mRadiusSize);
			mImgOK.setImageBitmap(bitmap);
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {

		}

	}
	
	/**
	 * Parses the response into mOrderInfo. A timeout result opens the re-login dialog with
	 * isOrdered and mId, so the same order can be identified again. Otherwise, once the shared
	 * success check passes, the status picks the colour, label and visible sections, and all text
	 * fields are then filled. Any exception, including a missing order info object, ends in the
	 * generic error toast.
	 */
	private class GetOrderDetailTask extends JsonAsyncTask{

		public GetOrderDetailTask(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result !=null && !"".equals(result)){//获得网络数据
				try{
					Gson gson = new Gson();
					mOrderInfo = gson.fromJson(result, OrderInfoResp.class);
					if(HttpResultCode.RESULT_TIMEOUT.equals(mOrderInfo.getResult())){//过期
						new AgainLoginDialog(mContext,false,isOrdered,mId);
					}else if(HttpUtils.getMessageSuccss(OrderDetailActivity.this, result)){
						String status = mOrderInfo.getOrderInfo().getStatus();
						if(ViewOrderBase.order_status_success.equals(status)){//已支付
							mStatusName.setTextColor(getResources().getColor(R.color.blue));
							String upLoadFlag = mOrderInfo.getOrderInfo().getUploadFlag();
							if(upLoadFlag != null){
								// Flags "exist" and "necessary" are handled the same way: the
								// voucher section is shown, and any stored image is loaded into
								// slot one. An unknown flag changes no visibility.
								if(ViewOrderInfo.upload_flag_exist.equals(upLoadFlag)){//若需要上传凭证且已经上传凭证则不需要提交按钮
									mUpLoadLayout.setVisibility(View.VISIBLE);
									buttonLayout.setVisibility(View.GONE);
									if(mOrderInfo.getOrderInfo().getUploadImg() != null && !"".equals(mOrderInfo.getOrderInfo().getUploadImg())){
										LoadImageUtil.getImageLoader().displayImage(IP_ADDRESS+mOrderInfo.getOrderInfo().getUploadImg(), mImgOne,LoadImageUtil.getCacheOptions(),new ImageLoadOk(R.id.img_one_layout,mTxtOne,mLayoutOne,mImgOne,IP_ADDRESS + mOrderInfo.getOrderInfo().getUploadImg()));
									}
								}else if(ViewOrderInfo.upload_flag_necessary.equals(upLoadFlag)){//若需要上传凭证且没有上传凭证
									mUpLoadLayout.setVisibility(View.VISIBLE);
									buttonLayout.setVisibility(View.GONE);
									if(mOrderInfo.getOrderInfo().getUploadImg() != null && !"".equals(mOrderInfo.getOrderInfo().getUploadImg())){
										LoadImageUtil.getImageLoader().displayImage(IP_ADDRESS+mOrderInfo.getOrderInfo().getUploadImg(), mImgOne,LoadImageUtil.getCacheOptions(),new ImageLoadOk(R.id.img_one_layout,mTxtOne,mLayoutOne,mImgOne,IP_ADDRESS + mOrderInfo.getOrderInfo().getUploadImg()));
									}
								}else if(ViewOrderInfo.upload_flag_unnecessary.equals(upLoadFlag)){//若不需要上传凭证,隐藏上传凭证按钮
									mUpLoadLayout.setVisibility(View.GONE);
									buttonLayout.setVisibility(View.GONE);
								}
							}else{
								mUpLoadLayout.setVisibility(View.GONE);
								buttonLayout.setVisibility(View.GONE);
							}
							
							mStatusName.setText(getString(R.string.has_payment));
							waitMenuLayout.setVisibility(View.GONE);
						}else if(ViewOrderBase.order_wait_payment.equals(status)){//待支付
							mStatusName.setTextColor(getResources().getColor(R.color.red));
							mStatusName.setText(getString(R.string.wait_payment));
							waitMenuLayout.setVisibility(View.VISIBLE);
							mUploadImg.setVisibility(View.GONE);
							mUpLoadLayout.setVisibility(View.GONE);
							
							mPoundageLayout.setVisibility(View.GONE);
							mPaymentTypeLayout.setVisibility(View.GONE);
							mPaymentCardIdLayout.setVisibility(View.GONE);
							mPaymentTimeLayout.setVisibility(View.GONE);
							
							findViewById(R.id.poundage_layout_line).setVisibility(View.GONE);
							findViewById(R.id.payment_type_layout_line).setVisibility(View.GONE);
							findViewById(R.id.payment_card_id_layout_line).setVisibility(View.GONE);
							findViewById(R.id.payment_time_layout_line).setVisibility(View.GONE);
							
						}else if(ViewOrderBase.order_status_doing.equals(status)){//支付中
							mStatusName.setTextColor(getResources().getColor(R.color.blue));
							mStatusName.setText("支付中");
							waitMenuLayout.setVisibility(View.VISIBLE);
						}else if(ViewOrderBase.order_status_delete.equals(status)){
							mStatusName.setTextColor(getResources().getColor(R.color.back));
							mStatusName.setText("删除");
							waitMenuLayout.setVisibility(View.VISIBLE);
						}else if(ViewOrderBase.order_status_fail.equals(status)){//支付失败
							mStatusName.setTextColor(getResources().getColor(R.color.red));
							mStatusName.setText("支付失败");
							waitMenuLayout.setVisibility(View.VISIBLE);
						}else if(ViewOrderBase.order_status_cancel.equals(status)){//订单已取消
							mStatusName.setTextColor(getResources().getColor(R.color.back));
							mStatusName.setText("订单已取消");
							waitMenuLayout.setVisibility(View.VISIBLE);
						}else{
							waitMenuLayout.setVisibility(View.VISIBLE);
							waitMenuLayout.setVisibility(View.VISIBLE);
						}
						String str = mOrderInfo.getOrderInfo().getMerchantName();
						mMerchantName.setText(str == null ? "":str);
						
						String orderCode = mOrderInfo.getOrderInfo().getOrderCode();
						mOrderCode.setText(orderCode == null ? "" : orderCode);
						
						String regTime = mOrderInfo.getOrderInfo().getRegTime();
						mRegTime.setText(regTime == null ? "": regTime);
						
						String remark = mOrderInfo.getOrderInfo().getRemark();
						mRemark.setText(remark == null ?"" : remark);
						
						// NumberFormat uses the default locale, so with an English locale an
						// amount of 1234.5 becomes "1,234.5" before it is placed into the
						// format_money pattern. A null amount leaves the amount view unchanged,
						// while a null fee clears the fee view.
						String format = getString(R.string.format_money);
						NumberFormat nf = NumberFormat.getInstance();
						BigDecimal amount = mOrderInfo.getOrderInfo().getAmount();
						if(amount != null){
							String pay = nf.format(amount.doubleValue());
							String payMoney = String.format(format, pay);
							mAmount.setText(payMoney);
						}
						
						mProduct.setText(mOrderInfo.getOrderInfo().getOrderName());
						
						BigDecimal fee = mOrderInfo.getOrderInfo().getFee();
						if(fee != null){
							String face = nf.format(fee.doubleValue());
							String money = String.format(format, face);
							mPoundage.setText(money);
						}else{
							mPoundage.setText("");
						}
						//FromAccount
						String fromAccount =mOrderInfo.getOrderInfo().getFromAccount();
						mPaymentCard.setText(fromAccount == null ? "" : fromAccount);
						
						String transRegTime = mOrderInfo.getOrderInfo().getTransRegTime();
						mPaymentTime.setText(transRegTime ==null? "":  transRegTime);
						
						String payType = mOrderInfo.getOrderInfo().getChannelName();
						mPaymentType.setText(payType == null ? "" : payType);
						
						String trueName = mOrderInfo.getOrderInfo().getTrueName();
						mTrueName.setText(trueName == null? "" : trueName);
						
					} 
				}catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(mContext, getString(R.string.exception_info));
				}
			}else{
				ToastUtils.showToast(mContext, "网络异常");
			}
		}
	}
	
}
