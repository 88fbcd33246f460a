/*
 * Collects either a phone number or a card number and starts the matching server lookup for the
 * current order. The Next button sends input of exactly 11 characters to a phone lookup and longer
 * input to a card check; each lookup runs as its own async task, and a new lookup cancels the last
 * one of its kind. A successful phone lookup fills mCardList and shows it in a full-screen dialog,
 * and tapping a row runs the card check for that card. A successful card check opens
 * PaymentInterfaceActivity with the card number, the parsed response and the order id.
 */
package com.evsarel.merchants.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.CardCheckJsonObject;
import com.evsarel.merchants.bean.CardCheckResp;
import com.evsarel.merchants.bean.CardInfo;
import com.evsarel.merchants.bean.CardInfoResq;
import com.evsarel.merchants.bean.Order;
import com.evsarel.merchants.bean.OrderInfoResp;
import com.evsarel.merchants.bean.PaychannelV2;
import com.evsarel.merchants.json.HTTPUtils;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.ChannelUtils;
import com.evsarel.merchants.util.LoadImageUtil;
import com.evsarel.merchants.util.MessageHelper;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.evsarel.merchants.widget.MyTextView;
import com.google.gson.Gson;

import java.util.ArrayList;

public class CreditCardNumberActivity extends MyActionBarActivity {
	
	private EditText mCreditcardNumber;

	/**
	 * Cards returned by the last phone lookup; the adapter and the row click listener both index
	 * into it by position.
	 */
	private ArrayList<CardInfo> mCardList;
	private OrderInfoResp mOrderInfo;
	private Order mOrder;
	private PaychannelV2 paychannel;
	private View mLinerlayout;
	private ImageView mChannelIcon;
	private TextView mRemark;
	/**
	 * Cached from the paychannel extra and sent in every card check; it stays null when no
	 * paychannel extra was passed.
	 */
	private String channelCode;

	/**
	 * At most one task of each kind is kept, so a newer request cancels the older one before its
	 * result can open a screen or dialog.
	 */
	private JsonCheckCard mJsonCheckCard;
	private JsonPhoneCheckCard mJsonPhoneCheckCard;
	private AlertDialog mDialog;

	/**
	 * The card number that the card-check result forwards as "cardId"; toCardNumber overwrites it,
	 * so it also holds card numbers picked from the phone-lookup list.
	 */
	private String creditcardNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		mOrder = (Order) intent.getSerializableExtra("order");
		mOrderInfo = (OrderInfoResp) intent.getSerializableExtra("order_info");
		paychannel = (PaychannelV2) intent.getSerializableExtra("paychannel");
		if (paychannel != null) {
			channelCode = paychannel.getChannelCode();
		}

		setContentView(R.layout.activity_credit_card_number);

		setActionBarTitle(R.string.cashier_desk);
		setRightButtonVisible(false);
		setLeftButtonVisible(true);

	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * 初始化view
	 */
	@Override
	protected void initView() {
		super.initView();
		mCreditcardNumber = (EditText) findViewById(R.id.et_credit_card);
		mChannelIcon = (ImageView) findViewById(R.id.channel_icon);
		mRemark = (TextView) findViewById(R.id.remark);

		findViewById(R.id.next).setOnClickListener(this);

		
		ImageView spaceImg = (ImageView)findViewById(R.id.space_img);
		// Loads the channel's bank image from the server path built from the channel code into the
		// layout's image view through the shared loader with its cache options.
		LoadImageUtil.getImageLoader().displayImage(PAY_ADDRESS + "/ws/images/"+paychannel.getChannelCode()+"_bank.jpg", spaceImg, LoadImageUtil.getCacheOptions());
		MyTextView supportBank = (MyTextView)findViewById(R.id.support_bank_card);
		supportBank.setisDrawableLeftNeed(false);
		supportBank.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreditCardNumberActivity.this, MatrixPhotoActivity.class);
				// Passes the local file path of the disc-cache entry for the same URL loaded
				// above, so the photo screen opens the cached copy instead of downloading it
				// again.
				String path = LoadImageUtil.getImageLoader().getDiscCache().get(PAY_ADDRESS + "/ws/images/"+paychannel.getChannelCode()+"_bank.jpg").getPath();
				intent.putExtra("imageUrl",path);
				startActivity(intent);
			}
		});
		MyTextView astrict = (MyTextView)findViewById(R.id.support_bank_astrict);
		astrict.setisDrawableLeftNeed(false);
		astrict.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAstrictDialog();
			}
		});
		
	}
	
	/**
	 * 支付限额显示弹框
	 */
	private void showAstrictDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.alert_dialog, null);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		TextView tvTitle = (TextView) view.findViewById(R.id.dialog_title);
		tvTitle.setText("查看支付限额");
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setGravity(Gravity.CENTER);
		TextView tvMessage = (TextView) view.findViewById(R.id.dialog_message);
		// The dialog text comes from ChannelUtils.getRemark for the channel_yb string resource.
		tvMessage.setText(ChannelUtils.getRemark(this, getString(R.string.channel_yb)));
		tvMessage.setGravity(Gravity.CENTER);

		Button btnOk = (Button) view.findViewById(R.id.dialog_btn_ok);
		btnOk.setTextColor(getResources().getColor(R.color.action_bar_bgcolor_v1));
		btnOk.setText(getString(R.string.btn_ok));
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		Button btnCanel = (Button) view.findViewById(R.id.dialog_btn_canel);
		btnCanel.setVisibility(View.GONE);
		view.findViewById(R.id.dialog_line).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Closing the action bar ends this screen and also IdentConfirmActivity through
		// mAppManager.
		case R.id.action_bar_close:
			mAppManager.finishActivity();
			mAppManager.finishActivity(IdentConfirmActivity.class);
			break;
		case R.id.next:
			creditcardNumber = mCreditcardNumber.getText().toString().trim();
			// Input length picks the route after trimming: empty or under 11 characters shows a
			// toast, exactly 11 goes to the phone lookup, and 12 or more goes to the card check;
			// for example a 16-digit entry goes to toCardNumber.
			if (creditcardNumber.equals("") || creditcardNumber.length() < 11) {
				ToastUtils.showToast(this, "请输入正确的查询号码");
			} else if (creditcardNumber.length() == 11) {
				toPhoneNumberCard(creditcardNumber);
			} else {
				toCardNumber(creditcardNumber);
			}

			break;


		}
	}
	/**
	 * 手机号查询银行卡
	 * 
	 * @param phone
	 *            手机号码
	 */
	private void toPhoneNumberCard(String phone) {
		String url = PAY_ADDRESS + "/ws/service/v1/order/queryCardNo?";
		String orderTransCode = "";
		Long orderId = 0L;
		// Order data comes from the "order" extra first and from "order_info" only when that is
		// absent; with neither, the request is sent with an empty transaction code and order id 0.
		if (mOrder != null) {
			orderTransCode = mOrder.getOrderTransCode();
			orderId = mOrder.getOrderId();
		} else if (mOrderInfo != null) {
			orderTransCode = mOrderInfo.getOrderInfo().getOrderTransCode();
			orderId = mOrderInfo.getOrderInfo().getOrderId();
		}
		url += "telephone=" + phone;
		url += "&orderId=" + orderId;
		url += "&orderTransCode=" + orderTransCode;

		// Cancelling the previous phone task keeps an earlier, slower reply from opening a second
		// card-list dialog.
		if (mJsonPhoneCheckCard != null)
			mJsonPhoneCheckCard.cancel(true);
		mJsonPhoneCheckCard = new JsonPhoneCheckCard();
		// Before Honeycomb execute() already runs tasks in parallel; from Honeycomb on it runs
		// them one by one, so the pool executor is used explicitly.
		if (!Screen.getIsAboveHoneycomb()) {
			mJsonPhoneCheckCard.execute(url);
		} else {
			mJsonPhoneCheckCard.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, url);
		}
	}

	/**
	 * 根据卡号查询渠道
	 * 
	 * @param cardNumber
	 *            卡号
	 */
	private void toCardNumber(String cardNumber) {
		// Stored again here because this method is also called from the card list, where the
		// number comes from the tapped row and not from the text field.
		creditcardNumber = cardNumber;
		CardCheckJsonObject jsonObject = new CardCheckJsonObject();
		jsonObject.setCardNo(creditcardNumber);
		jsonObject.setChannelCode(channelCode);
		// The request always carries the fixed fromType "3" along with the card number, channel
		// code and the merchant, transaction code and order id of whichever order extra is
		// present.
		jsonObject.setFromType("3");
		if (mOrder != null) {
			jsonObject.setMerchantId(mOrder.getMerchantId());
			jsonObject.setOrderTransCode(mOrder.getOrderTransCode());
			jsonObject.setOrderId(mOrder.getOrderId());
		} else if (mOrderInfo != null) {
			jsonObject.setMerchantId(mOrderInfo.getOrderInfo().getMerchantId());
			jsonObject.setOrderTransCode(mOrderInfo.getOrderInfo().getOrderTransCode());
			jsonObject.setOrderId(mOrderInfo.getOrderInfo().getOrderId());
		}
		Gson gson = new Gson();
		String json = gson.toJson(jsonObject);

		if (mJsonCheckCard != null)
			mJsonCheckCard.cancel(true);
		mJsonCheckCard = new JsonCheckCard(json);
		String url = PAY_ADDRESS + "/ws/service/v1/order/checkCard";
		if (!Screen.getIsAboveHoneycomb()) {
			mJsonCheckCard.execute(url);
		} else {
			mJsonCheckCard.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, url);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling on destroy stops a late result from starting an activity or showing a dialog
		// for a screen that is gone.
		if (mJsonCheckCard != null && !mJsonCheckCard.isCancelled()) {
			mJsonCheckCard.cancel(true);
			mJsonCheckCard = null;
		}
		if (mJsonPhoneCheckCard != null && !mJsonPhoneCheckCard.isCancelled()) {
			mJsonPhoneCheckCard.cancel(true);
			mJsonPhoneCheckCard = null;
		}
	}

	/**
	 * 通过手机号查询到的卡列表
	 */
	private void showNumberCardList() {
		// Repeats the phone task's empty-list check so the method is safe to call on its own.
		if (mCardList == null || mCardList.size() == 0) {
			ToastUtils.showToast(this, "您填写的手机号暂没有绑定的银行,\n     请重新填写");
			return;
		}
		// Showing a dialog on a finishing activity fails, so a result that arrives while the
		// screen is closing is dropped.
		if (isFinishing())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		mDialog = builder.create();
		mDialog.show();

		View view = getLayoutInflater().inflate(R.layout.list_layout, null);
		mLinerlayout = view.findViewById(R.id.linerlayout);
		mLinerlayout.setBackgroundColor(getResources().getColor(R.color.color_bg_darkly));
		// The window content and its full-screen size are set after show(), replacing the
		// builder's default look with the list layout.
		mDialog.getWindow().setContentView(view);
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.height = Screen.getScreenHeight(this);
		lp.width = Screen.getScreenWidth(this);
		mDialog.getWindow().setAttributes(lp);
		view.findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
		view.findViewById(R.id.top_bar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
		ListView mListView = (ListView) view.findViewById(R.id.listView);
		mListView.setDividerHeight(0);

		// The adapter reads mCardList on every call, so the list always reflects the latest phone
		// lookup.
		mListView.setAdapter(new CradAdapetr());

		mListView.setOnItemClickListener(new ListOnItemClickListener());

	}

	/**
	 * listview adapter
	 */
	private class CradAdapetr extends BaseAdapter {

		@Override
		public int getCount() {
			return mCardList == null ? 0 : mCardList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated each time and convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.layout_crad_info, parent, false);

			ImageView cardImg = (ImageView) view.findViewById(R.id.card_img);
			TextView cardNo = (TextView) view.findViewById(R.id.card_no);
			cardNo.setText(Screen.hideCardNoV2(mCardList.get(position).getCardNo()));
			switchCardImg(mCardList.get(position).getBankName(), cardImg);

			// Bottom padding grows with the number of cards; with 3 cards it is three times
			// dimen_height_4, and each row sets the same value again.
			mLinerlayout.setPadding(0, 0, 0,
					(int) (CreditCardNumberActivity.this.getResources().getDimension(R.dimen.dimen_height_4) * mCardList.size()));

			return view;
		}

	}

	/**
	 * json解析类 根据卡号查询渠道
	 */
	private class JsonCheckCard extends JsonAsyncTask {

		private String json;

		public JsonCheckCard(String json) {
			super(CreditCardNumberActivity.this);
			this.json = json;
		}

		@Override
		protected String doInBackground(String... params) {

			// Posts the JSON body built in toCardNumber to the URL given as the only task
			// parameter.
			return MessageHelper.sendPOST(json, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Only a response that HTTPUtils.getMessageSuccss accepts is parsed and moves on to
			// the payment screen.
			if (HTTPUtils.getMessageSuccss(CreditCardNumberActivity.this, result)) {
				Gson gson = new Gson();
				CardCheckResp checkResp = gson.fromJson(result, CardCheckResp.class);
				Intent intent = new Intent(CreditCardNumberActivity.this, PaymentInterfaceActivity.class);
				intent.putExtra("cardId", creditcardNumber);

				intent.putExtra("checkResp", checkResp);
				// Stays null when neither order extra was given, so "order_id" is then sent as a
				// null Long.
				Long orderId = null;

				if (mOrder != null) {
					orderId = mOrder.getOrderId();
				} else if (mOrderInfo != null) {
					orderId = mOrderInfo.getOrderInfo().getOrderId();
				}
				intent.putExtra("order_id", orderId);
				startActivity(intent);
			}
		}
	}

	/**
	 * json解析类 手机号查询银行卡
	 */
	private class JsonPhoneCheckCard extends JsonAsyncTask {

		public JsonPhoneCheckCard() {
			super(CreditCardNumberActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {

			// The request is a GET whose query string was already built in toPhoneNumberCard.
			return HTTPUtils.HTTPGet(null, false, false, params);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (HTTPUtils.getMessageSuccss(CreditCardNumberActivity.this, result)) {
				Gson gson = new Gson();
				CardInfoResq cardInfoResp = gson.fromJson(result, CardInfoResq.class);

				// Written to the activity field so the dialog adapter and row click listener can
				// read it later.
				mCardList = cardInfoResp.getCardList();
				// 判断集合是否有数据 如果没有 提示输入手机号
				if (mCardList == null || mCardList.size() == 0) {
					ToastUtils.showToast(mContext, "您填写的手机号暂没有绑定的银行,\n     请重新填写");
					return;
				} else
					showNumberCardList();

			}
		}
	}

	/**
	 * 通过手机号查询银行卡获得的卡列表数据 点击条目的监听事件
	 */
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The clicked position maps straight into mCardList because the adapter shows the list
			// in the same order.
			toCardNumber(mCardList.get(position).getCardNo());

		}

	}

	/**
	 * 通过银行名称 切换不同的银行图片
	 */
	private void switchCardImg(String bankName, ImageView iv) {

		// Bank names must match exactly; a name not listed leaves the row image as the layout
		// defines it, and both spellings of one bank map to the same drawable.
		if (bankName.equals("北京银行"))
			iv.setImageResource(R.drawable.bj_bank);
		else if (bankName.equals("光大银行"))
			iv.setImageResource(R.drawable.gd_bank);
		else if (bankName.equals("广发银行"))
			iv.setImageResource(R.drawable.gf_bank);
		else if (bankName.equals("工商银行"))
			iv.setImageResource(R.drawable.gs_bank);

		else if (bankName.equals("华夏银行"))
			iv.setImageResource(R.drawable.hx_bank);
		else if (bankName.equals("建设银行"))
			iv.setImageResource(R.drawable.js_bank);
		else if (bankName.equals("民生银行"))
			iv.setImageResource(R.drawable.ms_bank);

		else if (bankName.equals("农业银行"))
			iv.setImageResource(R.drawable.ny_bank);

		else if (bankName.equals("平安银行"))
			iv.setImageResource(R.drawable.pa_bank);

		else if (bankName.equals("浦发银行"))
			iv.setImageResource(R.drawable.pf_bank);

		else if (bankName.equals("上海银行"))
			iv.setImageResource(R.drawable.sh_bank);

		else if (bankName.equals("深圳发展") || bankName.equals("深圳发展银行"))
			iv.setImageResource(R.drawable.sz_bank);

		else if (bankName.equals("兴业银行"))
			iv.setImageResource(R.drawable.xy_bank);

		else if (bankName.equals("邮政储蓄"))
			iv.setImageResource(R.drawable.yz_bank);

		else if (bankName.equals("中国银行"))
			iv.setImageResource(R.drawable.zg_bank);

		else if (bankName.equals("招商银行"))
			iv.setImageResource(R.drawable.zs_bank);

		else if (bankName.equals("中信银行"))
			iv.setImageResource(R.drawable.zx_bank);

	}
}
