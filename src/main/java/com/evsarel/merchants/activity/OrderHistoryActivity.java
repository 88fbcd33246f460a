/*
 * Shows the merchant's order history as a paged pull-to-refresh list with two tabs: paid orders on
 * the left and orders awaiting payment on the right. A summary header sits above the list. Every
 * fetch goes through GetMerchantOrderTask, which requests one 15-order page for showStatus and
 * mPage, then in onPostExecute parses the totals and orders and refreshes the header and adapter.
 * The tab listener, onRefresh and onLoadMore each cancel the running task before starting another;
 * tab changes and refreshes reset mPage to 1 and clear the list, while load-more appends. A
 * receiver registered in onCreate removes deleted orders.
 */
package com.evsarel.merchants.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evsarel.merchants.DebugTest;
import com.evsarel.merchants.R;
import com.evsarel.merchants.adapter.OrderAdapter;
import com.evsarel.merchants.bean.OrderHistoryHead;
import com.evsarel.merchants.bean.ViewOrderBase;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.HttpUtils;
import com.evsarel.merchants.util.Net;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *         <p>
 *         订单历史页面
 *         </p>
 */
@SuppressLint("SimpleDateFormat")
public class OrderHistoryActivity extends MyActionBarActivity implements Net, DebugTest,
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private String TAG = "OrderHistoryActivity";
    /**
     * 待收款按钮
     */
    private RadioButton mWaitPaymentRadio;

    /**
     * 已收款按钮
     */
    private RadioButton mHasPaymentRadio;

    /**
     * xlistview 控件
     */
    private XListView mOrderList;

    /**
     * 当前显示的订单数据
     */
    private ArrayList<ViewOrderBase> mAllOrderData = new ArrayList<ViewOrderBase>();

    /**
     * 收款历史的收款总额
     */
    private TextView mHisteryIncome;

    /**
     * 收款历史的收款总次数
     */
    private TextView mHisteryCount;

    /**
     * adapter控件
     */
    private OrderAdapter mAdapter;

    /**
     * 显示的订单状态
     */
    private String showStatus = ViewOrderBase.order_status_success;

    /**
     * 获取商家订单处理类
     */
    private GetMerchantOrderTask mTask;

    /**
     * 页码 从1开始
     */
    private long mPage = 1;

    /**
     * 总共的页数
     */
    private long mtotalPage;

    /**
     * 是否是加载更多
     */
    private boolean isLoadMore = false;

    /**
     * 订单历史的头布局数据
     */
    private OrderHistoryHead mOrderHistoryHead = new OrderHistoryHead();

    /**
     * Requests the first page of the paid status with a progress dialog. The Context constructor
     * leaves cleanDate false, so results go into the still-empty list. When
     * Screen.getIsAboveHoneycomb() is false the task runs through execute, otherwise on
     * PoolThread.THREAD_POOL_EXECUTOR; every other place that starts a task uses the same branch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trading_record);
        setActionBarTitle(R.string.order_history);
        setLeftButtonVisible(true);
        setRightButtonVisible(true);

        findViewById(R.id.tab_left_line).setVisibility(View.VISIBLE);
        findViewById(R.id.tab_right_line).setVisibility(View.INVISIBLE);

        ((ImageView) findViewById(R.id.action_bar_close))
                .setImageResource(R.drawable.search_icon);

        if (mTask != null) {
            mTask.cancel(true);
        }
        String netUrl = WEBURL + "/v2/order/?pageNo=" + mPage
                + "&pageSize=15&status=" + showStatus;
        mTask = new GetMerchantOrderTask(this);
        mTask.setShowProgressDialog(true);
        if (!Screen.getIsAboveHoneycomb()) {
            mTask.execute(netUrl);
        } else {
            mTask.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, netUrl);
        }

        // The receiver handles the "com.action.deleteOrder" action. It is kept in mReceiver
        // because onDestroy has to unregister the same instance.
        mReceiver = new DeleteOrderReceiver();
        IntentFilter filter = new IntentFilter("com.action.deleteOrder");
        registerReceiver(mReceiver, filter);
    }

    /**
     * 删除订单的广播接收者
     */
    private DeleteOrderReceiver mReceiver;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Cancels a pending fetch so its onPostExecute does not touch the list after teardown, then
     * unregisters the receiver. Nulling mReceiver keeps a second pass from unregistering it twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
            mTask = null;
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Builds the summary header from its own layout, wires the two tabs and the list, and fills
     * the header with zero totals before any data arrives.
     */
    @Override
    protected void initView() {
        super.initView();
        View headView = getLayoutInflater().inflate(
                R.layout.layout_order_history_head, null);
        mHisteryIncome = (TextView) headView
                .findViewById(R.id.order_histery_income);
        mHisteryCount = (TextView) headView
                .findViewById(R.id.order_histery_count);

        mWaitPaymentRadio = (RadioButton) findViewById(R.id.tab_right);
        mHasPaymentRadio = (RadioButton) findViewById(R.id.tab_left);
        mOrderList = (XListView) findViewById(R.id.tab_content);

        // Pull-to-refresh and pull-to-load-more both start enabled. onPostExecute turns load-more
        // off once the last page is reached or the list is empty.
        mOrderList.setPullRefreshEnable(true);
        mOrderList.setPullLoadEnable(true);
        mOrderList.setXListViewListener(this);

        mWaitPaymentRadio.setText(R.string.wait_payment);
        mHasPaymentRadio.setText(R.string.has_payment);
        // The left (paid) tab is checked before the group listener is attached below, so this does
        // not reach onCheckedChanged or start an extra fetch.
        mHasPaymentRadio.performClick();
        RadioGroup paymentSatus = (RadioGroup) findViewById(R.id.tabs);
        paymentSatus.setOnCheckedChangeListener(this);
        mAdapter = new OrderAdapter(this, mAllOrderData);
        mOrderList.setAdapter(mAdapter);

        mOrderList.addHeaderView(headView);
        mOrderList.setOnItemClickListener(this);
        mOrderList.setXListViewListener(this);

        // refreshHeadView reads mHasPaymentRadio.isChecked(), so it has to run after the tab has
        // been checked above.
        refreshHeadView();
    }

    /**
     * The close button shows a search icon (set in onCreate) and opens SearchActivity instead of
     * closing.
     */
    @Override
    protected void close() {
        startActivity(new Intent(this, SearchActivity.class));
    }

    /**
     * Switching tabs restarts paging at page 1 with a cleaning task that shows no progress dialog.
     * It also sets showStatus, which later refresh and load-more requests reuse, and moves the
     * underline to the chosen tab. Any other checked id leaves the new task unstarted.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mOrderList.setPullLoadEnable(true);
        mPage = 1;
        if (mTask != null) {
            mTask.cancel(true);
        }
        mTask = new GetMerchantOrderTask(true);
        mTask.setShowProgressDialog(false);
        switch (checkedId) {
            case R.id.tab_left:
                showStatus = ViewOrderBase.order_status_success;
                String hasUrl = WEBURL + "/v2/order/"
                        + "?pageNo="
                        + mPage
                        + "&pageSize=15&status="
                        + ViewOrderBase.order_status_success;
                if (!Screen.getIsAboveHoneycomb()) {
                    mTask.execute(hasUrl);
                } else {
                    mTask.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR,
                            hasUrl);
                }
                findViewById(R.id.tab_left_line).setVisibility(View.VISIBLE);
                findViewById(R.id.tab_right_line).setVisibility(View.INVISIBLE);
                break;

            case R.id.tab_right:
                showStatus = ViewOrderBase.order_wait_payment;
                String waitUrl = WEBURL + "/v2/order/"
                        + "?pageNo="
                        + mPage
                        + "&pageSize=15&status="
                        + ViewOrderBase.order_wait_payment;
                if (!Screen.getIsAboveHoneycomb()) {
                    mTask.execute(waitUrl);
                } else {
                    mTask.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR,
                            waitUrl);
                }
                findViewById(R.id.tab_left_line)
                        .setVisibility(View.INVISIBLE);
                findViewById(R.id.tab_right_line).setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * On the paid tab, the income view shows its label plus the total amount with two decimals
     * (12.5 becomes "12.50"), and the count view shows its label plus totalNum. On the waiting
     * tab, the count view is hidden and the income view shows only the order count. Null totals
     * print as "0.00" or "0".
     */
    private void refreshHeadView() {
        if (mHasPaymentRadio.isChecked()) {
            mHisteryCount.setVisibility(View.VISIBLE);
            DecimalFormat df = new DecimalFormat("0.00");
            mHisteryIncome.setText(getString(R.string.order_histery_head_1_income));
            if (mOrderHistoryHead.getTotalAmount() != null) {
                mHisteryIncome.append(df
                        .format(mOrderHistoryHead.getTotalAmount().doubleValue()));
            } else {
                mHisteryIncome.append("0.00");
            }

            mHisteryCount.setText(getString(R.string.order_histery_head_1_count));
            if (mOrderHistoryHead.getTotalNum() != null) {
                mHisteryCount.append(mOrderHistoryHead.getTotalNum() + "");
            } else {
                mHisteryCount.append("0");
            }

        } else {
            mHisteryCount.setVisibility(View.GONE);
            mHisteryIncome.setText(getString(R.string.order_histery_head_0_count));
            if (mOrderHistoryHead.getTotalNum() != null) {
                mHisteryIncome.append(mOrderHistoryHead.getTotalNum() + "");
            } else {
                mHisteryIncome.append("0");
            }
        }
    }

    /**
     * Positions below 2 are skipped as header rows, so the data index is position minus two: a
     * click at position 2 opens mAllOrderData index 0. The order is passed to OrderDetailActivity
     * as the "order_base" extra.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 2) {
            ViewOrderBase orderBase = mAllOrderData.get(position - 1 - 1);
            Intent intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("order_base", orderBase);
            startActivity(intent);
        }
    }

    /**
     * Reloads page 1 of the current status through a cleaning task. Load-more is re-enabled in
     * case the last page had turned it off.
     */
    @Override
    public void onRefresh() {
        mOrderList.setPullLoadEnable(true);
        mPage = 1;
        if (mTask != null) {
            mTask.cancel(true);
        }
        mTask = new GetMerchantOrderTask(true);
        mTask.setShowProgressDialog(false);
        String netUrl = WEBURL + "/v2/order/?pageNo=" + mPage
                + "&pageSize=15&status=" + showStatus;
        if (!Screen.getIsAboveHoneycomb()) {
            mTask.execute(netUrl);
        } else {
            mTask.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, netUrl);
        }
    }

    public void onLoadStop() {
        mOrderList.stopLoadMore();
    }

    /**
     * onPostExecute calls this after every fetch, whichever action started it, so the refresh
     * header always stops.
     */
    public void onStopRefresh() {
        mOrderList.stopRefresh();
        // 在刷新的时候记录一下时间
        mOrderList.setRefreshTime(new SimpleDateFormat("HH:mm")
                .format(new Date()));
    }

    /**
     * Advances mPage before requesting and uses a non-cleaning task, so the new page is appended.
     * If the response is not successful, onPostExecute rolls mPage back. isLoadMore makes
     * onPostExecute stop the load-more footer.
     */
    @Override
    public void onLoadMore() {
        isLoadMore = true;
        mPage += 1;
        if (mTask != null) {
            mTask.cancel(true);
        }
        mTask = new GetMerchantOrderTask();
        mTask.setShowProgressDialog(true);
        String netUrl = WEBURL + "/v2/order/?pageNo=" + mPage
                + "&pageSize=15&status=" + showStatus;
        if (!Screen.getIsAboveHoneycomb()) {
            mTask.execute(netUrl);
        } else {
            mTask.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, netUrl);
        }
    }

    /**
     * 获取商家的订单
     */
    private class GetMerchantOrderTask extends JsonAsyncTask {
        public GetMerchantOrderTask(Context context) {
            super(context);
        }

        /**
         * Bound to the enclosing activity, with cleanDate false; onLoadMore uses this so each page
         * is appended.
         */
        public GetMerchantOrderTask() {
            super(OrderHistoryActivity.this);
        }

        /**
         * Used by tab switches and refreshes: cleanDate true makes onPostExecute empty the list
         * before adding the new page.
         */
        public GetMerchantOrderTask(boolean cleanData) {
            this();
            this.cleanDate = cleanData;
        }

        boolean cleanDate = false;

        /**
         * Runs when the response arrives. It first stops the footer and refresh header, and with
         * cleanDate it clears the list before checking the response. A successful response
         * replaces mOrderHistoryHead with totals parsed from the whole body, stores
         * pageEntity.pageCount in mtotalPage and appends each pageEntity.list item as a
         * ViewOrderBase. A JSONException shows a toast and leaves the list as already changed.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isLoadMore) {
                onLoadStop();
            }
            OrderHistoryActivity.this.onStopRefresh();
            try {
                if (cleanDate) {
                    mAllOrderData.clear();
                    mAdapter.notifyDataSetChanged();
                }
                if (HttpUtils.getMessageSuccss(OrderHistoryActivity.this,
                        result)) {
                    JSONObject object = new JSONObject(result);
                    Gson gsonHead = new Gson();
                    mOrderHistoryHead = gsonHead.fromJson(result,
                            OrderHistoryHead.class);

                    JSONObject pageEntity = (JSONObject) object
                            .get("pageEntity");
                    mtotalPage = pageEntity.getLong("pageCount");

                    JSONArray list = (JSONArray) pageEntity.get("list");
                    for (int i = 0; i < list.length(); i++) {
                        String listItem = list.getString(i);
                        Gson gson = new Gson();
                        ViewOrderBase orderBase = gson.fromJson(listItem,
                                ViewOrderBase.class);
                        mAllOrderData.add(orderBase);
                    }
                    // An empty result disables load-more, since there is no page to continue from.
                    if (mAllOrderData.size() <= 0) {
                        mOrderList.setVisibility(View.VISIBLE);
                        mOrderList.setPullLoadEnable(false);
                    } else {
                        // Example: with pageCount 3, the response for mPage 3 is the last page, so
                        // load-more is disabled and the toast_none message shows. A single-page
                        // result at mPage 1 disables load-more without the toast.
                        if (mtotalPage <= mPage) {
                            // 数据全部加载完成
                            mOrderList.setPullLoadEnable(false);
                            if (mPage > 1) {
                                ToastUtils.showToast(
                                        OrderHistoryActivity.this,
                                        getString(R.string.toast_none));
                            }
                        }
                        mOrderList.setVisibility(View.VISIBLE);
                    }
                    refreshHeadView();
                    mAdapter.notifyDataSetChanged();
                    Log.i(TAG, mOrderHistoryHead.toString());
                } else if (mPage > 1) {
                    mPage -= 1;// 加载更多失败: 下次仍加载这一页
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showToast(OrderHistoryActivity.this, getString(R.string.exception_info));
            }
        }
    }

    /**
     * Removes a deleted order when the broadcast carries its id as a serializable Long "orderId".
     * Only the first match is removed; the loop then breaks, so the index stays valid after
     * remove. The header's totalNum is decremented and written to the income view with the
     * order_histery_head_0_count label.
     */
    private class DeleteOrderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Long orderId = (Long) intent.getSerializableExtra("orderId");
            if (orderId != null) {
                for (int i = 0; i < mAllOrderData.size(); i++) {
                    ViewOrderBase orderBase = mAllOrderData.get(i);
                    if (orderId.equals(orderBase.getOrderId())) {
                        mAllOrderData.remove(i);
                        mAdapter.notifyDataSetChanged();
                        mHisteryIncome
                                .setText(getString(R.string.order_histery_head_0_count));
                        if (mOrderHistoryHead.getTotalNum() != null) {
                            mOrderHistoryHead.setTotalNum(mOrderHistoryHead
                                    .getTotalNum() - 1);
                            mHisteryIncome.append(mOrderHistoryHead
                                    .getTotalNum() + "");
                        } else {
                            mHisteryIncome.append("0");
                        }
                        break;
                    }
                }
            }
        }
    }
}
