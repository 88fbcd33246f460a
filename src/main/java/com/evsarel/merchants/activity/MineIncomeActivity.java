/*
 * Shows a merchant's income screen. At the top is a header with one withdrawal channel's balance
 * and yesterday's amount, and below it is a paged, pull-to-refresh list of withdrawal records. The
 * channel code and balance arrive through the starting Intent; otherwise the channel falls back to
 * a default and the balance is fetched from /v1/withdraw/channelBalance. Every list request runs
 * through JsonWithdrawRecord, which appends parsed records to the shared withDraws list that
 * WithdrawAdapter reads, with mPage, isOnRefresh and isLoadMore telling it how to treat each
 * response. Pending records can be swiped open and deleted through JsonDeleteWithdraw, and a
 * WithdrawSuccess broadcast reloads both balance and list from page one.
 */
package com.evsarel.merchants.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.AccountBalanceResp;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.bean.ViewAccountBalance;
import com.evsarel.merchants.bean.ViewWithDraw;
import com.evsarel.merchants.json.HTTPUtils;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.Net;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;
import com.socks.zlistview.adapter.BaseSwipeAdapter;
import com.socks.zlistview.enums.DragEdge;
import com.socks.zlistview.enums.ShowMode;
import com.socks.zlistview.widget.ZSwipeItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineIncomeActivity extends MyActionBarActivity 
                      implements Net, AdapterView.OnItemClickListener, XListView.IXListViewListener {
     
    private XListView mTList;
    private AlertDialog mDaiLog;
    private WithdrawAdapter mAdapter;
    /**
     * Records shown by the adapter, in server order; the list tasks append to it, the delete task
     * removes from it, and initData swaps in a fresh list.
     */
    private ArrayList<ViewWithDraw> withDraws;
    /**
     * Only the most recent delete request is held here, so onDestroy can cancel only that one.
     */
    private JsonDeleteWithdraw mJsonDeleteWithdraw;
    private JsonWithdrawRecord jsonWithdrawRecord;
    private JsonWithdrawChannelBalance jsonWithdrawChannelBalance;
    /**
     * Channel whose balance and records are shown; it is sent as the channelCode query parameter
     * and matched in getSelectedChannelCodeBalance.
     */
    String mChannelCode;
    
    private TextView  mAccountAmount; //账户金额
    private TextView  mWithdrawAmount;
    
    private ImageView mUnfoldUp;
    private ImageView mUnfoldDown;
    private TextView  mBottomText1;
    private TextView  mBottomText2;
    
    /**
     * Page count from the last list response; once it is no greater than mPage, load-more is
     * turned off.
     */
    private long    mtotalPage;
    private String  url;
    /**
     * Two-decimal money format that truncates rather than rounds, set up in onCreate.
     */
    private DecimalFormat mDf;
    private String  moneyFormat;
    
    private int     withdrawType = 1;
    /**
     * One-based page number of the next or current list request; load-more bumps it before sending
     * and a failed response steps it back.
     */
    private int 	mPage = 1;
    private boolean isLoadMore = false;
    private boolean isOnRefresh = false;
    private boolean mIsWithDraw = false;
    /**
     * Whether the two extra header text lines are expanded; bottomView turns it into the
     * visibility of the arrows and texts.
     */
    private boolean mBottomVisible = false;
    
    private ViewAccountBalance mAccountBalance;
    private BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// Only the withdraw-success action registered in onCreate is handled; any other action
			// is ignored.
			if("com.evsarel.merchants.action.WithdrawSuccess".equals(action)){
				// Without a balance already shown there is nothing to refresh, so the broadcast is
				// dropped.
				if(mAccountBalance == null){
					return;
				}
				// Cancels any balance request still pending, so that an older response cannot
				// overwrite the newer one.
				if (jsonWithdrawChannelBalance != null && !jsonWithdrawChannelBalance.isCancelled()) {
					jsonWithdrawChannelBalance.cancel(true);
					jsonWithdrawChannelBalance = null;
				}
				
				jsonWithdrawChannelBalance = new JsonWithdrawChannelBalance();
				// Before Honeycomb the plain execute is used; later versions run the task on
				// PoolThread's executor.
				if (!Screen.getIsAboveHoneycomb()) 
					jsonWithdrawChannelBalance.execute(WEBURL + "/v1/withdraw/channelBalance");
				else
					jsonWithdrawChannelBalance.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, WEBURL + "/v1/withdraw/channelBalance");
				// The list restarts at page one, and initData replaces the list instead of
				// appending to the old one.
				mPage = 1;
				initData();
			}
		}
	};
    
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_income);
        setActionBarTitle(R.string.mine_income);
        setLeftButtonVisible(true);
        setRightButtonVisible(false);
        
        
        // RoundingMode.DOWN truncates, so 12.349 shows as 12.34 and -1.239 as -1.23.
        mDf = new DecimalFormat("0.00");
        mDf.setRoundingMode(RoundingMode.DOWN);
        moneyFormat = getString(R.string.format_money);
        
        Intent intent = getIntent();
        mChannelCode = intent.getStringExtra("channelCode");
        // With a channel code in the Intent the caller also supplies the balance, so no balance
        // request is sent.
        if (mChannelCode != null) 
        	mAccountBalance = (ViewAccountBalance) intent.getSerializableExtra("accountBalance");
        else {
        	// No channel was passed, so the default code is used and its balance is fetched; the
        	// result fills the header later through setAccountBalanceView.
        	mChannelCode="YB";
        	jsonWithdrawChannelBalance = new JsonWithdrawChannelBalance();
        	if (!Screen.getIsAboveHoneycomb()) 
        		jsonWithdrawChannelBalance.execute(WEBURL + "/v1/withdraw/channelBalance");
        	else 
        		jsonWithdrawChannelBalance.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, WEBURL + "/v1/withdraw/channelBalance");
        }
        
        // initData needs mTList, so initView must already have run by this point.
        initData();
        findViewById(R.id.action_bar_message).setVisibility(View.INVISIBLE);
        //注册一个BroadcastReceiver
        IntentFilter filter=new IntentFilter("com.evsarel.merchants.action.WithdrawSuccess");
        registerReceiver(receiver,filter);
	}
	
	private void initData(){
		// A new list object is created instead of clearing the old one; the adapter reads the
		// field, so it sees the new list on its next refresh.
		withDraws = new ArrayList<ViewWithDraw>();
		mTList.setPullLoadEnable(true);
    	if (jsonWithdrawRecord != null)
    		jsonWithdrawRecord.cancel(true);
               
        jsonWithdrawRecord = new JsonWithdrawRecord(this);
        // Every page holds 15 records, so pageNo=2 asks the server for records 16 to 30.
        url = WEBURL + "/v1/withdraw/?pageNo=" + mPage + "&pageSize=15&channelCode="+mChannelCode;
        if (!Screen.getIsAboveHoneycomb()) 
        	jsonWithdrawRecord.execute(url);
        else 
        	jsonWithdrawRecord.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, url);
        
        // Fills the header at once from whatever balance is already known; this does nothing while
        // the balance is still loading.
        setAccountBalanceView();
	}
	
	/**
	 * Writes the balance and yesterday's amount into the header through mDf, and shows "0.00" when
	 * an amount is null; with no balance object the header text is left as it is.
	 */
	private void setAccountBalanceView(){
		if (mAccountBalance != null) {
			BigDecimal balance = mAccountBalance.getBalance();
			if (balance != null) {
				mAccountAmount.setText(mDf.format(balance.doubleValue()));
			}else 
				mAccountAmount.setText("0.00");
			BigDecimal withdrawAmmount = mAccountBalance.getYesterdayAmount();
			if (withdrawAmmount != null) {
				mWithdrawAmount.setText(mDf.format(withdrawAmmount.doubleValue()));
			}else 
				mWithdrawAmount.setText("0.00");
        }
	}
	
	/**
	 * Returns balance minus the withdraw lock minus the transaction lock, for example 100 - 20 - 5
	 * = 75, or null if the balance object or any of the three amounts is null.
	 */
	private BigDecimal getAmount(ViewAccountBalance accountBalance){
		BigDecimal decimal = null;
		if (accountBalance != null) {
			BigDecimal balance = accountBalance.getBalance();
			BigDecimal withDrawLockAmount = accountBalance.getWithDrawLockAmount();
			BigDecimal transLockAmount = accountBalance.getTransLockAmount();
			if (balance != null && withDrawLockAmount != null && transLockAmount != null) 
				decimal = balance.subtract(withDrawLockAmount).subtract(transLockAmount);//可提现金额
            
		}
		return decimal;
	}
	
	@Override
	protected void initView() {
		super.initView();
		// The header is inflated here and added to the list before the adapter is set, so it shows
		// as the first row above the records.
		View headView = getLayoutInflater().inflate(R.layout.mine_incaome_head, null);
		initHeadView(headView);
		
		// Repurposes the shared action-bar layout: the tab row is hidden and the title text
		// becomes the tap target that opens the withdraw-type dialog.
		findViewById(R.id.tab_v2_layout).setVisibility(View.GONE);
		TextView actionbarText = (TextView) findViewById(R.id.action_bar_text);
		actionbarText.setVisibility(View.VISIBLE);
		actionbarText.setOnClickListener(this);
		RadioButton T1 = (RadioButton) findViewById(R.id.tab_left);
		RadioButton T0 = (RadioButton) findViewById(R.id.tab_right);
		mTList = (XListView) findViewById(R.id.tab_content);
		
		mTList.setPullRefreshEnable(true);
        mTList.setPullLoadEnable(true);
        mTList.setXListViewListener(this);
        mTList.setOnItemClickListener(this);
        // Initial refresh-time label; onPostExecute replaces it with the current HH:mm after each
        // successful refresh.
        mTList.setRefreshTime("刚刚");
        
		T1.setText(R.string.T1_withdraw);
		T1.setOnClickListener(this);
		T0.setOnClickListener(this);
		T0.setText(R.string.T0_withdraw);
		mAdapter = new WithdrawAdapter();
		mTList.addHeaderView(headView);
		mTList.setAdapter(mAdapter);
	}
	
	private void initHeadView(View headView){
		mAccountAmount = (TextView) headView.findViewById(R.id.account_amount);
		mWithdrawAmount = (TextView) headView.findViewById(R.id.withdraw_amount);
		mUnfoldUp = (ImageView) headView.findViewById(R.id.unfold_up_img);
		mUnfoldDown = (ImageView) headView.findViewById(R.id.unfold_down_img);
		// Both arrows and both extra lines start hidden; onWindowFocusChanged then calls
		// bottomView, which shows the right ones.
		mUnfoldUp.setVisibility(View.GONE);
		mUnfoldUp.setOnClickListener(this);
		mUnfoldDown.setVisibility(View.GONE);
		mUnfoldDown.setOnClickListener(this);
		mBottomText1 = (TextView) headView.findViewById(R.id.bottom_text1);
		mBottomText2 = (TextView) headView.findViewById(R.id.bottom_text2);
		mBottomText1.setVisibility(View.GONE);
		mBottomText2.setVisibility(View.GONE);
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Positions are set only once the window has focus, because view widths are not measured
		// before then.
		if(hasFocus)
		{
			// The arrow sits five eighths of the way across the screen width less an 18 margin;
			// for example, (1080 - 36) / 8 * 5 = 652.5 pixels.
			ViewHelper.setTranslationX(mUnfoldUp, (Screen.getScreenWidth(this)-(getResources().getDimension(R.dimen.dimen_margin_18)))/8f*5f);
			ViewHelper.setTranslationY(mUnfoldUp, getResources().getDimension(R.dimen.activity_horizontal_margin));
			
			ViewHelper.setTranslationX(mUnfoldDown, (Screen.getScreenWidth(this)-(getResources().getDimension(R.dimen.dimen_margin_18)))/8f*5f);
			// The down arrow is lifted by twice the gap width, while the up arrow is pushed down
			// by one horizontal margin.
			ViewHelper.setTranslationY(mUnfoldDown, -getResources().getDimension(R.dimen.item_bg_gapwidth)*2f);
			
			bottomView();
			int width = findViewById(R.id.action_bar_text).getWidth();
			// The message view is shifted to the right end of the title text, less the action
			// bar's maximum height plus one margin.
			float width1 = width-getResources().getDimension(R.dimen.action_bar_max_height);
			ViewHelper.setTranslationX(findViewById(R.id.action_bar_message),width1+getResources().getDimension(R.dimen.activity_horizontal_margin));
			findViewById(R.id.action_bar_message).setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Shows exactly one of the two arrows: the up arrow together with the extra lines when
	 * expanded, the down arrow alone when collapsed.
	 */
	private void bottomView(){
		if (mBottomVisible) {
			mUnfoldUp.setVisibility(View.VISIBLE);
			mUnfoldDown.setVisibility(View.GONE);
			mBottomText1.setVisibility(View.VISIBLE);
			mBottomText2.setVisibility(View.VISIBLE);
		} else {
			mUnfoldDown.setVisibility(View.VISIBLE);
			mUnfoldUp.setVisibility(View.GONE);
			mBottomText1.setVisibility(View.GONE);
			mBottomText2.setVisibility(View.GONE);
		}
	}
	
	private void setBottomVisible(boolean visible){
		mBottomVisible = visible;
		bottomView();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		
		case R.id.action_bar_text:  //选择提现类型
			showSelectWithDrawType();
			break;
		// The two buttons are inside the dialog from showSelectWithDrawType, which routes their
		// clicks here; each click closes that dialog after starting the withdraw screen.
		case R.id.top_btn:  //点击申请T1
			Intent intent = new Intent(this, WithdrawActivity.class);
			withdrawType = 1;
			intent.putExtra("withdrawType", withdrawType);
			intent.putExtra("accountBalance", mAccountBalance);
			// The request code equals the withdraw type: 1 for T1 and 0 for T0.
			startActivityForResult(intent,withdrawType);
			mDaiLog.dismiss();
            break;
		case R.id.bottom_btn:  //点击申请T0
			Intent intent1 = new Intent(this, WithdrawActivity.class);
			withdrawType = 0;
			intent1.putExtra("withdrawType", withdrawType);
			intent1.putExtra("accountBalance", mAccountBalance);
			startActivityForResult(intent1, withdrawType);
			mDaiLog.dismiss();
            break;
		case R.id.unfold_down_img:  
			setBottomVisible(true);
			break;
		case R.id.unfold_up_img:
			setBottomVisible(false);
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds a dialog whose window content is a view with its two buttons wired to this activity's
	 * onClick.
	 */
	private void showSelectWithDrawType(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.layout_mine_income, null);
		view.findViewById(R.id.top_btn).setOnClickListener(this);
		view.findViewById(R.id.bottom_btn).setOnClickListener(this);
		mDaiLog = builder.create();
		// A second inflated copy is passed to setView, then replaced by the wired view once the
		// dialog is showing, because a window's content can only be set after show().
		mDaiLog.setView(getLayoutInflater().inflate(R.layout.layout_mine_income, null));
		mDaiLog.show();
		mDaiLog.getWindow().setContentView(view);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0 and 1 are rows before the first record, so position 2 maps to withDraws
		// index 0.
		if(position < 2){
			return;
		}
		ViewWithDraw withDraw = withDraws.get(position-1-1);
		Long orderId = withDraw.getId();
		// A record with no id has no detail screen to open, so the tap is ignored.
		if(orderId == null)
			return;
		Intent intent = new Intent(this, WithdrawDetailActivity.class);
		intent.putExtra("viewWithDraw", withDraw);
		startActivity(intent);
	}
	
	
    @Override
	public void onRefresh() {
    	// Cancels any pending list request so only the page-one reload answers; the old records
    	// stay on screen until it succeeds, and only then are they cleared.
    	if (jsonWithdrawRecord != null)
    		jsonWithdrawRecord.cancel(true);
    	isOnRefresh = true;
    	mPage = 1;
    	mTList.setPullLoadEnable(true);
    	jsonWithdrawRecord = new JsonWithdrawRecord();
    	url = WEBURL + "/v1/withdraw/?pageNo=" + mPage + "&pageSize=15&channelCode="+mChannelCode;
    	if (!Screen.getIsAboveHoneycomb()) 
        	jsonWithdrawRecord.execute(url);
        else 
        	jsonWithdrawRecord.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, url);
	}
    
    public void onLoadStop(){
    	mTList.stopLoadMore();
    }
    
	@Override
	public void onLoadMore() {
		// The page number is raised before sending, for example from 2 to 3; if the request fails,
		// onPostExecute puts it back to 2.
		isLoadMore = true;
    	mPage++;
    	if (jsonWithdrawRecord != null)
    		jsonWithdrawRecord.cancel(true);
        jsonWithdrawRecord = new JsonWithdrawRecord(this);
        url = WEBURL + "/v1/withdraw/?pageNo=" + mPage + "&pageSize=15&channelCode="+mChannelCode;
        if (!Screen.getIsAboveHoneycomb()) 
        	jsonWithdrawRecord.execute(url);
        else 
        	jsonWithdrawRecord.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page one with an empty list and shows a toast whenever the flag is set; the flag
		// is then reset so this runs once per set.
		if (mIsWithDraw) {
			ToastUtils.showToast(this, "提现申请成功");
			mIsWithDraw = false;
			mPage = 1;
			withDraws.clear();
			if (jsonWithdrawRecord != null)
	    		jsonWithdrawRecord.cancel(true);
	        jsonWithdrawRecord = new JsonWithdrawRecord(this);
	        url = WEBURL + "/v1/withdraw/?pageNo=" + mPage + "&pageSize=15&channelCode="+mChannelCode;
	        if (!Screen.getIsAboveHoneycomb()) 
	        	jsonWithdrawRecord.execute(url);
	        else 
	        	jsonWithdrawRecord.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, url);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is set to null after unregistering, so a repeated onDestroy does not
		// unregister again.
		if(receiver!=null){
			unregisterReceiver(receiver);
			receiver=null;
		}
		// The list and delete tasks are cancelled only while running; the balance task is
		// cancelled unless it was cancelled already.
		if (jsonWithdrawRecord != null && jsonWithdrawRecord.getStatus() == AsyncTask.Status.RUNNING) { 
			jsonWithdrawRecord.cancel(true);
        }
		if (mJsonDeleteWithdraw != null && mJsonDeleteWithdraw.getStatus() == AsyncTask.Status.RUNNING) { 
			mJsonDeleteWithdraw.cancel(true);
        }
		
		if (jsonWithdrawChannelBalance != null && !jsonWithdrawChannelBalance.isCancelled()) {
			jsonWithdrawChannelBalance.cancel(true);
			jsonWithdrawChannelBalance = null;
		}
	}
    
	/**
	 * Adapter over withDraws; each row is a swipe item whose hidden panel deletes a pending
	 * record.
	 */
	private class WithdrawAdapter extends BaseSwipeAdapter{

		@Override
		public int getCount() {
			// A null list counts as empty.
			if (withDraws != null)
				return withDraws.size();
			else 
				return 0;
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
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe_item_withdraw;
		}
		
		/**
		 * Holder most recently created or filled; every fillValues call reads the row's own holder
		 * again from its tag.
		 */
		ViewHolder holder = null;
		@Override
		public View generateView(int position, ViewGroup parent) {
			View view = LayoutInflater.from(MineIncomeActivity.this).inflate(R.layout.withdraw_item, null);
			holder = new ViewHolder();
			holder.amount = (TextView) view.findViewById(R.id.amount);
			holder.status = (TextView) view.findViewById(R.id.status);
			holder.date = (TextView) view.findViewById(R.id.date);
			holder.type = (TextView) view.findViewById(R.id.type);
			view.setTag(holder);
			return view;
		}

		@Override
		public void fillValues(final int position, View convertView) {
			
			holder = (ViewHolder) convertView.getTag();
			ViewWithDraw withDraw = withDraws.get(position);
			
			//提现金额
			BigDecimal withdrawAmount = withDraw.getWithdrawAmount();
			// moneyFormat receives the already truncated amount text, or an empty string when the
			// amount is null.
			String sWithdrawAmount = String.format(moneyFormat, (withdrawAmount != null) ? mDf.format(withdrawAmount.doubleValue()) : "");
			holder.amount.setText(sWithdrawAmount);
			
			//提现状态 0 提现中,1 提现成功 ，2 提现失败，3 结算中
			final String status = withDraw.getStatus();
			// Status codes: 1 succeeded (black text), 3 settling, 2 failed, 0 in progress (the
			// last three in red); any other code leaves the text unchanged.
			if("1".equals(status)){
				holder.status.setText("提现成功");
				holder.status.setTextColor(getResources().getColor(android.R.color.black));
			}else if("3".equals(status)){
				holder.status.setText("结算中");
				holder.status.setTextColor(getResources().getColor(R.color.red));
			}else if("2".equals(status)){
				holder.status.setText("提现失败");
				holder.status.setTextColor(getResources().getColor(R.color.red));
			}else if("0".equals(status)){
				holder.status.setText("提现中");
				holder.status.setTextColor(getResources().getColor(R.color.red));
			}
			
			//提现时间
			String creTime = withDraw.getCreTime();
			if(creTime != null){
				// The create time is split at the space; the first five characters of the date
				// part are dropped, and the rest is joined to the time part with "/".
				String[] creTimes = creTime.split(" ");
				holder.date.setText(creTimes[0].subSequence(5, creTimes[0].length()) + "/" + creTimes[1]);
			}
			
			//type对应的withdrawType 类型0 T+0;1 T+1
			String withdrawType = withDraw.getWithdrawType();
			if("0".equals(withdrawType)){
				holder.type.setText("T+0");
			}else if("1".equals(withdrawType)){
				holder.type.setText("T+1");
			}
			
			//设置能否侧向删除
			final ZSwipeItem swipeItem = (ZSwipeItem)convertView.findViewById(R.id.swipe_item_withdraw);
			// Only status 0 rows can be swiped from the right edge to show the delete panel;
			// swiping is off for all other rows.
			if ("0".equals(status)) {
				swipeItem.setShowMode(ShowMode.PullOut);
				swipeItem.setDragEdge(DragEdge.Right);
				swipeItem.setSwipeEnabled(true);
			} else {
				swipeItem.setSwipeEnabled(false);
			}
			
			LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);
			ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Closes the swipe panel before deleting, so the row is not left open if the
					// delete fails.
					swipeItem.close();
					Long id = withDraws.get(position).getId(); 
					if (id == null) {
						ToastUtils.showToast(MineIncomeActivity.this, "记录有误,不能删除");
						return;
					}
					// The task takes the record object at this position now, so removing it later
					// still finds the right record even if the list changes.
					mJsonDeleteWithdraw = new JsonDeleteWithdraw(position);
					String deleteUrl = WEBURL + "/v1/withdraw/" + id;
					if (!Screen.getIsAboveHoneycomb()) 
						mJsonDeleteWithdraw.execute(deleteUrl);
					else 
						mJsonDeleteWithdraw.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR,deleteUrl);
				}
			});
		}
		
	}
	
	//提现列表
	private class JsonWithdrawRecord extends JsonAsyncTask{
		
		public JsonWithdrawRecord(Context context){
			super(context);
		}

		public JsonWithdrawRecord() {
		}
		
		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Stops the load-more spinner whenever this flag is set, on success and on failure.
			if (isLoadMore) {
				onLoadStop();
			}
			if(HTTPUtils.getMessageSuccss(MineIncomeActivity.this, result)){
				try {
					// A successful refresh clears the old records only at this point, just before
					// the page-one records are appended.
					if (isOnRefresh) {
						isOnRefresh = false;
						withDraws.clear();
						mTList.stopRefresh();
						mTList.setRefreshTime(" "+new SimpleDateFormat("HH:mm").format(new Date ()));
					}
					JSONObject jsonObject = new JSONObject(result);
					JSONObject pageEntity = jsonObject.getJSONObject("pageEntity");
					mtotalPage = pageEntity.getLong("pageCount");
					JSONArray jsonArray = pageEntity.getJSONArray("list");
					// Each list element is turned into a ViewWithDraw by Gson and appended, so
					// load-more pages add to the records already shown.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						Gson gson = new Gson();
						ViewWithDraw withDraw = gson.fromJson(object.toString(), ViewWithDraw.class);
						withDraws.add(withDraw);
					}
					// With no records at all the whole list is hidden, and since the balance
					// header is a row of the list, it is hidden too.
					if(withDraws.size() <= 0){
						mTList.setVisibility(View.GONE);
						return;
					}
					// On the last page load-more is turned off, for example when pageCount is 3
					// and mPage is 3; the no-more toast appears only after at least one load-more.
					if (mtotalPage <= mPage) {
						mTList.setPullLoadEnable(false);
						if (mPage > 1) {
							ToastUtils.showToast(MineIncomeActivity.this, getString(R.string.toast_none));
						}
					}
					mTList.setVisibility(View.VISIBLE);
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				if (isOnRefresh) {
					isOnRefresh = false;
					mTList.stopRefresh();
				} else if (mPage > 1) {
					mPage -= 1;// 加载更多失败: 下次仍加载这一页
				}
			}
		}
	}
	
	//删除申请
	class JsonDeleteWithdraw extends JsonAsyncTask{
		/**
		 * Record captured at construction; on success it is removed by identity rather than by
		 * position.
		 */
		ViewWithDraw withDraw;
		
		JsonDeleteWithdraw(int position){
			super(MineIncomeActivity.this);
			this.withDraw = withDraws.get(position);
		}
		@Override
		protected String doInBackground(String... params) { 
			// Sends an HTTP DELETE to the record URL with the logged-in merchant's auth token.
			return HTTPUtils.HTTPDelete(LoginMerchantsInfo.getAuthToken(), params);
		}

		@Override
		protected void onPostExecute(String result) { 
			super.onPostExecute(result);
			// The list changes only when HTTPUtils judges the response successful; otherwise the
			// record stays.
			if(HTTPUtils.getMessageSuccss(mContext, result)){ //删除成功
				ToastUtils.showToast(MineIncomeActivity.this, getString(R.string.delete_ok));
				withDraws.remove(withDraw);
				mAdapter.notifyDataSetChanged();
			}
		
		}
	}
	
	private class ViewHolder {
		TextView  amount; //提现金额
		TextView  status; //结算状态 0提现中,1提现成功，2提现失败，3结算中
		TextView  date; //提现时间
		/**
		 * No row layout sets this field; the row's date and time both go into date.
		 */
		TextView  time;
		TextView  type;//提现类型 0T0，1T1
	}
	
	//账户余额
	private class JsonWithdrawChannelBalance extends JsonAsyncTask{
		
		public JsonWithdrawChannelBalance() {
			super(MineIncomeActivity.this);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(HTTPUtils.getMessageSuccss(mContext, result)){
				Gson gson = new Gson();
				// The whole response is parsed as one AccountBalanceResp, and the balance for the
				// current channel is picked from its list.
				AccountBalanceResp balanceResp = gson.fromJson(result, AccountBalanceResp.class);
				List<ViewAccountBalance> balanceList = balanceResp.getAccountBalance();
	            mAccountBalance = getSelectedChannelCodeBalance(balanceList);
	            // If no entry matches the channel, mAccountBalance becomes null and the header
	            // keeps its previous text.
	            setAccountBalanceView();
			}
		}
	}
	
	/**
	 * Returns the first entry whose channel code equals mChannelCode, or null if the list is null
	 * or nothing matches.
	 */
	private ViewAccountBalance getSelectedChannelCodeBalance(List<ViewAccountBalance> balance){
		//所需要的渠道余额
		ViewAccountBalance cb = null;
		if(balance != null){
			for (int i = 0; i < balance.size(); i++) {
				ViewAccountBalance accountBalance = balance.get(i);
				String code = accountBalance.getChannelCode();
				if(code.equals(mChannelCode)){
					cb = accountBalance;
					break;
				}
			}
		}
		return cb;
	}

	
}
