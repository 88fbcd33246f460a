/*
 * Shows a QR code built from the pay URL in the launching intent, along with the amount, and polls
 * a server endpoint with the order code until it reports success. A Handler posts each poll two
 * seconds after the previous response. QueryPayResultTask then either ends the loop by showing the
 * finish dialog or schedules the next poll. The single mDialog field is shared by the help, finish
 * and keep-waiting dialogs, so each one cancels whatever dialog is showing before it opens.
 * onDestroy drops pending polls and cancels the in-flight request so nothing runs after the screen
 * is gone.
 */
package com.evsarel.merchants.v2.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.activity.MyActionBarActivity;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.json.HTTPUtils;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.HttpResultCode;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.Screen;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sitech.oncon.barcode.core.CaptureActivity;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class WXScanCodeActivity extends MyActionBarActivity{
	private ImageView mImg;
	private TextView mText;
	/**
	 * Only the latest poll's task is kept; a new poll cancels the previous one before replacing
	 * it.
	 */
	private QueryPayResultTask mQueryPayResultTask;
	private String mOrderCode;
	/**
	 * Shared by all three dialogs; click handlers read this field at click time, so they cancel
	 * whichever dialog is current.
	 */
	private AlertDialog mDialog;
	private String mAmount;
	/**
	 * Counts polls since the loop last started; it is reset to 0 when the user chooses to keep
	 * waiting.
	 */
	private int mCount = 0;
	/**
	 * Created on the main thread, so poll runnables run there and may touch views.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_scan_code);
		
		setActionBarTitle("微信扫码");
		setLeftButtonVisible(true);
		setRightButtonVisible(false);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // The flag key is the class's simple name in the app's private prefs. A value of 0 means
        // the help dialog has never been shown, so it appears once and then stays off until the
        // prefs are cleared.
        int shown = sp.getInt(WXScanCodeActivity.class.getSimpleName(), 0);
        if (shown == 0) {
	        ShowQuestionWx();
	        // commit() writes synchronously, so the flag is stored before the next onResume reads
	        // it.
	        sp.edit().putInt(WXScanCodeActivity.class.getSimpleName(), 1).commit();
        }
    }
	
	private void ShowPaymentFinish(boolean isOK, String message) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
		
		View view = getLayoutInflater().inflate(R.layout.layout_payment_finish, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		mDialog = builder.create();
		mDialog.show();
		
		// Content is set after show() so the inflated layout replaces the dialog's default
		// content; the window is then stretched to the full screen size.
		mDialog.getWindow().setContentView(view);
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.width = Screen.getScreenWidth(this);
		lp.height = Screen.getScreenHeight(this);
        mDialog.getWindow().setAttributes(lp);
        
        TextView messageTxt = (TextView) view.findViewById(R.id.finish_message);
        // Failure shows the server message, while success hides it and shows the amount and
        // merchant name instead; a null message becomes empty text.
        messageTxt.setVisibility(isOK ? View.GONE : View.VISIBLE);
        messageTxt.setText((message == null) ? "" : message);
        
        TextView finishTxt = (TextView) view.findViewById(R.id.finish_text);
        finishTxt.setText(isOK ? "支付成功！" : "交易失败！");
        finishTxt.setTextColor(isOK ? getResources().getColor(R.color.finish_succeed_color) : getResources().getColor(R.color.action_bar_bgcolor_v1));
        
        TextView finishMoney = (TextView) view.findViewById(R.id.finish_money);
        if (isOK) {
        	finishMoney.setVisibility(View.VISIBLE);
	        finishMoney.setText("交易金额：" + mAmount);
        }
        else {
        	finishMoney.setVisibility(View.GONE);
        }
        
        TextView finishProduct = (TextView) view.findViewById(R.id.finish_product);
        if (isOK) {
        	finishProduct.setVisibility(View.VISIBLE);
        	String productStr = "商户名称：";
    		String merchantName = LoginMerchantsInfo.getMerchantName();
    		// A null merchant name leaves just the label.
    		if (merchantName != null)
    			productStr += merchantName;
	        finishProduct.setText(productStr);
        }
        else {
        	finishProduct.setVisibility(View.GONE);
        }
        
        Button btnSure = (Button) view.findViewById(R.id.btn_sure);
        btnSure.setBackgroundResource(isOK ? R.drawable.btn_finish_selector : R.drawable.btn_selector);
        btnSure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.cancel();
				// The cashier screen is started first, then this screen, the scanner and the
				// cashier are finished, in that order.
				startActivity(new Intent(WXScanCodeActivity.this, SynthesisCashierActivity.class));
				mAppManager.finishActivity();
				mAppManager.finishActivity(CaptureActivity.class);
				mAppManager.finishActivity(SynthesisCashierActivity.class);
			}
		});
        
        ImageView payImg = (ImageView) view.findViewById(R.id.pay_img);
        payImg.setImageResource(isOK ? R.drawable.pay_successful : R.drawable.pay_failure);
	}
	
	@Override
	protected void initView() {
		super.initView();
		findViewById(R.id.question_wx).setOnClickListener(this);
		
		mImg = (ImageView) findViewById(R.id.imageView1);
		mText = (TextView) findViewById(R.id.textView1);
		
		Intent intent = getIntent();
		String payUrl = intent.getStringExtra("payUrl");
		// A missing or empty payUrl leaves the image view unchanged.
		createQRImage(payUrl, mImg);
		
		mAmount = intent.getStringExtra("amount");
		mText.setText(mAmount);
		
		mOrderCode = intent.getStringExtra("orderCode");
		// Polling starts only after mOrderCode is read, since every request URL ends with it.
		QueryPayResult();
	}
	
	// Polls the payment result every two seconds; after 20 attempts asks whether to keep waiting
	private void QueryPayResult() {
		mHandler.postDelayed(new Runnable(){
		    public void run() {
		    	// The count rises before the check. Callbacks 1 to 19 each send a request and the
		    	// 20th shows the dialog instead, so one round is 19 requests spread over 20
		    	// two-second delays plus response times.
		    	++mCount;
		    	if (mCount >= 20) {
		    		showHintQueryDialog();
		    	}
		    	else {
			    	if (mQueryPayResultTask != null) {
						// Cancelling any earlier task keeps at most one request in flight.
						mQueryPayResultTask.cancel(true);
					}
			    	mQueryPayResultTask = new QueryPayResultTask();
			    	mQueryPayResultTask.setShowProgressDialog(false);
			    	// On later platform versions plain execute() runs tasks serially, so the pool
			    	// executor keeps polls from queuing behind other tasks.
			    	if (!Screen.getIsAboveHoneycomb()) {
			    		mQueryPayResultTask.execute(WEBURL + "/v1/order/wechatResultQuery/" + mOrderCode);
			    	} 
			    	else {
			    		mQueryPayResultTask.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, 
			    				WEBURL + "/v1/order/wechatResultQuery/" + mOrderCode);
			    	}
		    	}
		    }
		}, 2000);
	}
	
	private void showHintQueryDialog() {
		// Skipped once the activity is finishing, so no dialog is built for a closing screen.
		if (!isFinishing()) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.cancel();
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = getLayoutInflater().inflate(R.layout.alert_dialog, null);
			
			TextView title = (TextView) view.findViewById(R.id.dialog_title);
			title.setText("提示");
			title.setGravity(Gravity.CENTER);
			
			TextView message = (TextView) view.findViewById(R.id.dialog_message);
			message.setText("您是否继续等待扫码支付");
			message.setGravity(Gravity.CENTER);
			
			Button btnOk = (Button) view.findViewById(R.id.dialog_btn_ok);
			btnOk.setText(getString(R.string.btn_ok));
			btnOk.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.cancel();
					// Resetting the count gives another full round of 19 requests before asking
					// again.
					mCount = 0;
					QueryPayResult();
				}
			});
			
			Button btnCanel = (Button) view.findViewById(R.id.dialog_btn_canel);
			btnCanel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.cancel();
					// Declining closes this screen through the app manager.
					mAppManager.finishActivity();
				}
			});
			builder.setView(view);
			mDialog = builder.create();
			// Not cancelable, so back or an outside tap cannot dismiss it; no poll is pending
			// while it shows, and only a button choice decides what happens next.
			mDialog.setCancelable(false);
			mDialog.show();
		}
	}
	
	private class QueryPayResultTask extends JsonAsyncTask {

		public QueryPayResultTask() {
			super(WXScanCodeActivity.this);
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread; params holds the single query URL built in QueryPayResult.
			return HTTPUtils.HTTPGet(null, false, false, params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Only a result code equal to RESULT_OK stops the loop. Any other code, a missing
			// result key (which raises JSONException), or a null or empty body schedules another
			// poll two seconds later.
			if (result != null && !"".equals(result)) {
				try {
					JSONObject json = new JSONObject(result);
					String resultCode = json.getString("result");
					if (HttpResultCode.RESULT_OK.equals(resultCode)) {//支付成功
						ShowPaymentFinish(true, "ok");
					} 
					else if (HttpResultCode.RESULT_TIMEOUT.equals(resultCode)){
						QueryPayResult();
					} 
					else {
						QueryPayResult();
					}
				} catch (JSONException e) {
					Log.e("getMessageSuccss", "json result:" + e.toString());
					QueryPayResult();
				}
			}
			else {
				QueryPayResult();
				Log.e("getMessageSuccss", "json is null");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending runnable, so no poll fires after destruction.
		mHandler.removeCallbacksAndMessages(null);
		// The field is cleared only when a live task is cancelled; an already-cancelled task stays
		// referenced.
		if (mQueryPayResultTask != null && !mQueryPayResultTask.isCancelled()) {
			mQueryPayResultTask.cancel(true);
			mQueryPayResultTask = null;
		}
	}
	
	private void ShowQuestionWx() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
		
		View view = getLayoutInflater().inflate(R.layout.question_wx_scan_code, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		mDialog = builder.create();
		mDialog.show();
		
		mDialog.getWindow().setContentView(view);
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.width = Screen.getScreenWidth(this);
		lp.height = Screen.getScreenHeight(this);
        mDialog.getWindow().setAttributes(lp);
        
        // Its only button closes the dialog; nothing else waits on it.
        view.findViewById(R.id.btn_sure).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The superclass handles its own clicks first; only the help link is handled here.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.question_wx:
				ShowQuestionWx(); 
				break;

			default:
				break;
		}
	}

	public void createQRImage(String url, ImageView  iv)
    {
        try
        {
            int QR_WIDTH = 200;
            int QR_HEIGHT = 200;
            // Null or empty URLs return before encoding, leaving the view's current image.
            if (url == null || "".equals(url) || url.length() < 1)
                return;
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // UTF-8 lets non-ASCII characters in the URL encode correctly.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++)
            {
                for (int x = 0; x < QR_WIDTH; x++)
                {
                    if (bitMatrix.get(x, y))
                    {
                        // Row-major index: for x=5, y=2 the pixel lands at 2*200+5 = 405 in the
                        // 40000-entry array.
                        pixels[y * QR_WIDTH + x] = Color.BLACK;
                    }
                    else
                    {
                        pixels[y * QR_WIDTH + x] = Color.WHITE;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            iv.setImageBitmap(bitmap);
        }
        catch (WriterException e)
        {
            // An encoding failure is only logged; the image view keeps whatever it showed before.
            e.printStackTrace();
        }
    }
	
	
}
