/*
 * The home menu after login: a grid of eight feature tiles built in init, plus an account button
 * and a message-centre entry. Each onResume starts a JsonMessageCountInfo task and hands it the
 * count label, which starts hidden. Tile clicks open the tile's destination with two exceptions. A
 * tile pointing at MainActivity means the feature is not yet available. The wallet tile is refused
 * for clerk logins. Back must be pressed twice within two seconds to exit.
 */
package com.evsarel.merchants.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.adapter.MerchantMenuAdapter;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.bean.MerchantMenu;
import com.evsarel.merchants.json.JsonMessageCountInfo;
import com.evsarel.merchants.util.HttpRequestInfo;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.evsarel.merchants.v2.activity.SynthesisCashierActivity;

import java.util.ArrayList;

public class MerchantMenuActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private GridView mMenuList;
	private ImageView mAccount;
	private TextView mMessageTxt;
	
	private ArrayList<MerchantMenu> mMenuData;
	
	private JsonMessageCountInfo mJsonMessageCountInfo;
	
	/** 是否退出 */
	private boolean isExit = false;
	/**
	 * Runs the delayed reset of isExit for the double-back exit.
	 */
	private Handler mHandler = new Handler();
	private Runnable mRun;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_merchant_menu);
		// init must run first, because initView builds the adapter from mMenuData.
		init();
		initView();
	}
	
	private void initView(){
		mAccount = (ImageView) findViewById(R.id.img_accountCenter);
		mAccount.setOnClickListener(this);
		//消息中心
		View message = findViewById(R.id.message_layout);
		message.setOnClickListener(this);
		
		mMenuList = (GridView) findViewById(R.id.grid_menu);
		
		mMessageTxt = (TextView) findViewById(R.id.message_txt);
		mMessageTxt.setVisibility(View.GONE);

		// Grid positions map one-to-one to mMenuData indexes, which onItemClick relies on.
		MerchantMenuAdapter menuAdapter = new MerchantMenuAdapter(mMenuData, this);
		mMenuList.setAdapter(menuAdapter);
		mMenuList.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new task is made on every resume because an AsyncTask can run only once. Only the last
		// one is kept, and that is the one onDestroy cancels.
		mJsonMessageCountInfo = new JsonMessageCountInfo(this, mMessageTxt);
		String baseUrl = getString(R.string.merchant_list_query);
		// Fills the query format with the message base URL and the literal "1".
		String url = String.format(baseUrl, HttpRequestInfo.MESSAGE_URL, String.valueOf(1));
		if (!Screen.getIsAboveHoneycomb()) {
			mJsonMessageCountInfo.execute(url);
		} else {
			mJsonMessageCountInfo.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, url);
		}
	}
	
	private void init(){
		mMenuData = new ArrayList<MerchantMenu>();
		// List order is grid order. Tiles whose destination is MainActivity are placeholders that
		// onItemClick answers with a toast.
		mMenuData.add(new MerchantMenu(R.drawable.mine_receivables, SynthesisCashierActivity.class, R.drawable.mine_bg_receivables_selector, "我要收款"));
		mMenuData.add(new MerchantMenu(R.drawable.mine_store, MainActivity.class, R.drawable.mine_bg_store_selector, "我的店铺"));
		mMenuData.add(new MerchantMenu(R.drawable.mine_ransaction_records, OrderHistoryActivity.class, R.drawable.mine_bg_ransaction_records_selector, "交易记录"));
		mMenuData.add(new MerchantMenu(R.drawable.mine_card_voucher_management, MainActivity.class, R.drawable.mine_bg_card_voucher_management_selector, "卡券管理"));
		mMenuData.add(new MerchantMenu(R.drawable.mine_burse, MineIncomeActivity.class, R.drawable.mine_bg_burse_selector, "我的钱包"));
		mMenuData.add(new MerchantMenu(R.drawable.mine_member_management, MainActivity.class, R.drawable.mine_bg_member_management_selector, "会员管理"));
		mMenuData.add(new MerchantMenu(R.drawable.mine_data_analysis, MainActivity.class, R.drawable.mine_bg_data_analysis_selector, "数据分析"));
		mMenuData.add(new MerchantMenu(R.drawable.mine_district, MainActivity.class, R.drawable.mine_bg_district_selector, "周边商圈"));
	}
	
	@Override
	public void onClick(View v) {
		Intent startIntent;
		switch (v.getId()) {
		case R.id.message_layout:
			startIntent = new Intent();
			startIntent.setClass(this, MessageInfoActivity.class);
			startActivity(startIntent);
			break;
		case R.id.img_accountCenter:
			startIntent = new Intent(this, AccountManagerActivity.class);
			startActivity(startIntent);
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		MerchantMenu menu = mMenuData.get(position);
		// Class objects are compared by identity, which is enough since each class has one Class
		// instance.
		if(menu.destinationClass == MainActivity.class){
			ToastUtils.showToast(this, "正在开发中");
		}else{
			//判断是否为店员
			String clerkName = LoginMerchantsInfo.getClerkName();
			// A clerk name that is null, the text "null" or empty counts as an owner login. Any
			// other value, e.g. "Li", blocks only the wallet tile and shows the permission hint.
			if(menu.destinationClass==MineIncomeActivity.class && clerkName!=null && !"null".equals(clerkName) && !"".equals(clerkName)){
				ToastUtils.showToast(this, getString(R.string.clerk_permission_hint));
			}else{
				startActivity(new Intent(this, menu.destinationClass));
			}
		}
	}

	/*
	 * 返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press sets isExit, shows a toast and schedules a reset after 2000 ms.
			// A second press inside that window exits the app. Back is always consumed, so the
			// activity is never finished by default handling.
			if(isExit){
				mAppManager.AppExit(MerchantMenuActivity.this);
			}else {
				isExit = true;
				ToastUtils.showToast(this, "在按一次退出程序");
				mHandler.postDelayed(mRun = new Runnable() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			}
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After cancelling, the field is cleared so the task is not kept past destruction.
		if(mJsonMessageCountInfo!=null && !mJsonMessageCountInfo.isCancelled()){
			mJsonMessageCountInfo.cancel(true);
			mJsonMessageCountInfo = null;
		}
	}
}
