/*
 * Cashier screen where a merchant types an amount on an on-screen keypad and registers it as an
 * order, either as a WeChat payment or through an "other" channel. The amount text in mMoneyText
 * is the shared state: the keypad handler builds it, onResume resets it, and both checkout paths
 * read it. The WeChat path posts at once, while the other path first opens a dialog for a product
 * name and remark whose OK button routes back into onClick. Each order is sent by a
 * JsonRegisterOrder task, and a successful response opens CaptureActivity for WeChat or
 * CashierDeskWayActivity otherwise.
 */
package com.evsarel.merchants.v2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.activity.CashierDeskWayActivity;
import com.evsarel.merchants.activity.MyActionBarActivity;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.bean.OrderRegistJsonObject;
import com.evsarel.merchants.bean.OrderRegistResp;
import com.evsarel.merchants.json.HTTPUtils;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.ChannelUtils;
import com.evsarel.merchants.util.MessageHelper;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.evsarel.merchants.widget.ClearEditText;
import com.evsarel.merchants.widget.MyTextView;
import com.google.gson.Gson;
import com.sitech.oncon.barcode.core.CaptureActivity;

import java.math.BigDecimal;

public class SynthesisCashierActivity extends MyActionBarActivity implements OnClickListener {
	/**
	 * Latest order task; a new submit cancels it before replacing it, and onDestroy cancels it
	 * too.
	 */
	private JsonRegisterOrder mRegisterOrder;
	private TextView mMoneyText;
	/**
	 * Holds whichever dialog was shown last, since each show method overwrites it, so the cancel
	 * handlers and onDestroy only act on the newest one.
	 */
	private AlertDialog mDialog;
	/**
	 * Set only once the other-checkstand dialog has been shown; otherCheckstandOK reads both edits
	 * and is reached only from that dialog's OK button.
	 */
	private ClearEditText mProductEdit;
	private ClearEditText mRemarkEdit;
	private boolean isSupportWx = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_synthesis_cashier);
		setActionBarTitle(getString(R.string.cashier_desk));
		setLeftButtonVisible(true);
		setRightButtonVisible(false);
	}

	@Override
	protected void initView() {
		super.initView();
		String support = LoginMerchantsInfo.getSupportWechat();
		// Comparing from the literal side gives false rather than an exception when the stored
		// value is null.
		isSupportWx = "1".equals(support);

		TextView date = (TextView) findViewById(R.id.date);
		// Appends the current time after whatever text the layout already puts in the label.
		date.append(Screen.getSystemTimeStr());

		findViewById(R.id.warn_text).setOnClickListener(this);

		MyTextView wxWran = (MyTextView) findViewById(R.id.wx_wran);
		wxWran.setisDrawableLeftNeed(false);
		View wxHint = findViewById(R.id.wx_hint);
		wxWran.setOnClickListener(this);
		// Exactly one of the WeChat hint and the WeChat warning is visible, chosen by the merchant
		// flag.
		if (isSupportWx) {
			wxWran.setVisibility(View.GONE);
			wxHint.setVisibility(View.VISIBLE);
		} else {
			wxHint.setVisibility(View.GONE);
			wxWran.setVisibility(View.VISIBLE);
		}

		findViewById(R.id.other_checkstand).setOnClickListener(this);
		findViewById(R.id.wx_checkstand).setOnClickListener(this);

		mMoneyText = (TextView) findViewById(R.id.money_text);
		// Long-pressing back clears the whole amount; returning true consumes the event so the
		// ordinary click does not also fire.
		findViewById(R.id.checkstand_button_back).setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mMoneyText.setText("");
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the amount each time the screen comes back, for example after returning from a
		// payment screen.
		mMoneyText.setText("0.00");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the pending task here stops its result from reaching onPostExecute and
		// starting a new screen after this one is gone.
		if (mRegisterOrder != null && !mRegisterOrder.isCancelled()) {
			mRegisterOrder.cancel(true);
			mRegisterOrder = null;
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// The base activity gets the click first, so it can handle its own ids before this switch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.warn_text:
			showWranAlertDialog();
			break;
		case R.id.wx_wran:
			showWXWranAlertDialog();
			break;
		case R.id.wx_checkstand:
			// WeChat needs both the merchant flag and channel support; without the flag the
			// warning dialog is shown instead.
			if (isSupportWx) {
				if(ChannelUtils.isSupport(SynthesisCashierActivity.this, getString(R.string.channel_wx))){
					WXCheckstandOK();
				}else{
					ToastUtils.showToast(this, "微信支付未开通");
				}
			} else {
				showWXWranAlertDialog();
			}
			break;
		case R.id.other_checkstand:
			if(ChannelUtils.isSupport(SynthesisCashierActivity.this, getString(R.string.channel_yb))){
				showOtherAlertDialog();
			}else{
				ToastUtils.showToast(this, "易宝支付未开通");
			}
			break;
		// OK button inside the other-checkstand dialog, whose listener is this activity.
		case R.id.btn_ok:
			otherCheckstandOK();
			break;
		default:
			break;
		}
	}

	/**
	 * Keypad handler that rebuilds the amount string. From "0.00", pressing 5 gives "5". From
	 * "12.3", pressing 4 gives "12.34" because the point is two characters from the end, and a
	 * further digit is ignored. Without a point, at most five integer digits are accepted, so
	 * "12345" stops growing.
	 */
	public void onCheckstandButtonListener(View view) {
		String defalut = mMoneyText.getText().toString();
		switch (view.getId()) {
		case R.id.checkstand_button_1:
		case R.id.checkstand_button_2:
		case R.id.checkstand_button_3:
		case R.id.checkstand_button_4:
		case R.id.checkstand_button_5:
		case R.id.checkstand_button_6:
		case R.id.checkstand_button_7:
		case R.id.checkstand_button_8:
		case R.id.checkstand_button_9:
		case R.id.checkstand_button_0:
			// A zero placeholder is replaced rather than extended, so pressing 0 on "0" still
			// leaves "0".
			if ("0".equals(defalut) || "0.00".equals(defalut))
				defalut = "";
			if (defalut.contains(".")) {
				if (defalut.length() - defalut.indexOf(".") <= 2) {
					defalut += ((TextView) view).getText().toString();
				}
			} else {
				if (defalut.length() <= 4)
					defalut += ((TextView) view).getText().toString();
			}
			break;
		case R.id.checkstand_button_point:
			// Allows only one point and adds a leading zero when empty, so the point on an empty
			// amount gives "0.".
			if (!defalut.contains(".")) {
				if ("".equals(defalut))
					defalut += "0";
				defalut += ".";
			}
			break;
		case R.id.checkstand_button_back:
			// Removes the last character, turning "0.00" into "0.0"; with one character or none
			// the amount becomes empty.
			if (!"".equals(defalut) && defalut.length() > 1)
				defalut = (String) defalut.subSequence(0, defalut.length() - 1);
			else
				defalut = "";
			break;
		}
		mMoneyText.setText(defalut);
	}

	private void showWranAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View view = getLayoutInflater().inflate(R.layout.layout_synthesis_warn, null);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.cancel();
				}
			}
		});
		mDialog = builder.create();
		mDialog.show();
		// Content is set after show() so it replaces the builder's own layout instead of being
		// replaced by it.
		mDialog.getWindow().setContentView(view);
	}

	private void showWXWranAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View view = getLayoutInflater().inflate(R.layout.layout_synthesis_wx_warn, null);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.cancel();
				}
			}
		});
		mDialog = builder.create();
		mDialog.show();
		LayoutParams lp = mDialog.getWindow().getAttributes();
		// Dialog width is three quarters of the screen, e.g. 810 pixels on a 1080-pixel-wide
		// screen.
		lp.width = Screen.getScreenWidth(this) * 3 / 4;
		lp.height = LayoutParams.WRAP_CONTENT;
		mDialog.getWindow().setAttributes(lp);
		mDialog.getWindow().setContentView(view);
	}

	private void showOtherAlertDialog() {
		String money = mMoneyText.getText().toString();
		// The keypad can produce "0." and "0.0", so every zero form counts as no amount entered.
		if ("".equals(money) || "0".equals(money) || "0.".equals(money) || "0.0".equals(money)
				|| "0.00".equals(money)) {
			ToastUtils.showToast(this, "请输入金额");
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final View view = getLayoutInflater().inflate(R.layout.layout_other_checkstand, null);
			mDialog = builder.create();
			mDialog.setView(getLayoutInflater().inflate(R.layout.layout_other_checkstand, null));
			// Touching outside does not dismiss the dialog; only the cancel button or back closes
			// it.
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
			mDialog.getWindow().setContentView(view);

			// The edits are looked up in the view set as the window content, the one the user
			// actually types into.
			mProductEdit = (ClearEditText) view.findViewById(R.id.product);
			mRemarkEdit = (ClearEditText) view.findViewById(R.id.remark);

			view.findViewById(R.id.btn_ok).setOnClickListener(this);
			view.findViewById(R.id.btn_canel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDialog != null) {
						mDialog.cancel();
					}
				}
			});
			mDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// 对话框取消后隐藏软键盘
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			});
			mProductEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// 商品名输入框获得焦点时，弹出软键盘
						mDialog.getWindow()
								.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
			mProductEdit.setFocusable(true);
		}
	}

	/**
	 * WeChat order with a fixed product name, an empty remark and type "WX", sent without any
	 * input dialog.
	 */
	private void WXCheckstandOK() {
		final String product = "微信支付";
		String money = mMoneyText.getText().toString().trim();
		if ("".equals(money) || "0".equals(money) || "0.".equals(money) || "0.0".equals(money)
				|| "0.00".equals(money)) {
			ToastUtils.showToast(this, "请输入金额");
		} else {
			OrderRegistJsonObject jsonObject = new OrderRegistJsonObject();
			// Builds the amount from the keypad text, e.g. "12.5" becomes 12.5; zero forms were
			// rejected just above.
			jsonObject.setAmount(new BigDecimal(money));
			jsonObject.setRemark("");
			jsonObject.setOrderName(product);

			jsonObject.setOrderType("WX");//Hard code for WX Message.

			Gson gson = new Gson();
			String json = gson.toJson(jsonObject);
			// Any earlier request is cancelled so only the newest order's response can open the
			// next screen.
			if (mRegisterOrder != null) {
				mRegisterOrder.cancel(true);
			}
			mRegisterOrder = new JsonRegisterOrder(json, true);
			// Older platforms use plain execute; newer ones run the task on the shared pool
			// executor.
			if (!Screen.getIsAboveHoneycomb()) {
				mRegisterOrder.execute(WEBURL + "/v2/order/");
			} else {
				mRegisterOrder.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, WEBURL + "/v2/order/");
			}
		}
	}

	/**
	 * Requires a product name; the amount was already checked when the dialog opened, and the
	 * remark may be empty.
	 */
	private void otherCheckstandOK() {
		String product = mProductEdit.getText().toString().trim();
		String remark = mRemarkEdit.getText().toString().trim();

		String money = mMoneyText.getText().toString().trim();

		if (product.equals("")) {
			ToastUtils.showToast(this, getString(R.string.toast_merchant_name_empty));
		} else {
			if (mDialog != null) {
				// Closing the dialog first fires its cancel listener, which hides the soft
				// keyboard.
				mDialog.cancel();
			}
			OrderRegistJsonObject jsonObject = new OrderRegistJsonObject();
			jsonObject.setAmount(new BigDecimal(money));
			jsonObject.setRemark(remark);
			jsonObject.setOrderName(product);
			jsonObject.setOrderType("QT");//Hard code for QT Message.

			Gson gson = new Gson();
			String json = gson.toJson(jsonObject);
			if (mRegisterOrder != null) {
				mRegisterOrder.cancel(true);
			}
			mRegisterOrder = new JsonRegisterOrder(json, false);
			if (!Screen.getIsAboveHoneycomb()) {
				mRegisterOrder.execute(WEBURL + "/v2/order/");
			} else {
				mRegisterOrder.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, WEBURL + "/v2/order/");
			}
		}
	}

	private class JsonRegisterOrder extends JsonAsyncTask {
		String json;
		/**
		 * Chooses the screen opened on success: CaptureActivity when true, CashierDeskWayActivity
		 * otherwise.
		 */
		boolean isWX = false;

		public JsonRegisterOrder() {
			super(SynthesisCashierActivity.this);
		}

		public JsonRegisterOrder(String json, boolean isWX) {
			this();
			this.json = json;
			this.isWX = isWX;
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the order URL; the serialized order JSON is posted as the body.
			return MessageHelper.sendPOST(json, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The response is parsed and a screen opened only when the helper reports success.
			if(HTTPUtils.getMessageSuccss(SynthesisCashierActivity.this,result)) {
				Gson gson = new Gson();
				OrderRegistResp registResp = gson.fromJson(result, OrderRegistResp.class);

				Intent intent = new Intent(SynthesisCashierActivity.this,
						isWX ? CaptureActivity.class : CashierDeskWayActivity.class);
				// Passing the parsed response as an extra requires OrderRegistResp to be
				// Serializable or Parcelable.
				intent.putExtra("regist_resp", registResp);
				startActivity(intent);
			}
		}
	}
}
