/*
 * Shows the order to be paid and lets the user pick a payment channel before moving on to card
 * entry. The order comes from either an Order or an OrderInfoResp intent extra. onCreate starts
 * two background requests: one fills the shared channel list and refreshes the ListView, the other
 * fills in the counterparty name. The adapter draws one radio row per channel and tracks the
 * selected row, and RadioListeber records the tapped channel in paychannel. The next button passes
 * order, order info and the chosen channel to CreditCardNumberActivity, and onDestroy cancels both
 * requests.
 */
package com.evsarel.merchants.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.adapter.MyBaseAdapter;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.bean.Order;
import com.evsarel.merchants.bean.OrderInfoResp;
import com.evsarel.merchants.bean.Paychannel;
import com.evsarel.merchants.bean.PaychannelResp;
import com.evsarel.merchants.json.HTTPUtils;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.LoadImageUtil;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.Screen;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *         支付流程的确认订单页面
 */
public class IdentConfirmActivity extends MyActionBarActivity
{
    /** 封装订单信息的javabean */
    private Order mOrder;
    /** 封装订单信息的javabean */
    private OrderInfoResp mOrderInfo;
    /** 封装交易对方的TextView */
    private TextView counterParty;
    /** 银行列表展示控件 */
    private ListView mPaychannelList;
    /** adapter对象 */
    private PaychannelAdapter mAdapter;
    /** json文件解析集合 */
    private List<Paychannel> list ;
    /** 选择出来的银行对象 */
    private Paychannel paychannel;
    /**
     * Kept as fields so onDestroy can cancel them.
     */
    private JsonPaychannelList jsonPaychannelList;
    private JsonMerchantName jsonMerchantName;
    public static final String TAG = "IdentConfirmActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Either extra may be absent; initView shows mOrder when present and otherwise mOrderInfo.
        mOrder = (Order) intent.getSerializableExtra("order");
        mOrderInfo = (OrderInfoResp) intent.getSerializableExtra("order_info");

        setContentView(R.layout.activity_ident_confirm);
        setActionBarTitle(R.string.confirm_order);
        setLeftButtonVisible(true);
        setRightButtonVisible(true);
        jsonPaychannelList = new JsonPaychannelList();
        jsonMerchantName = new JsonMerchantName(this);
        // Before Honeycomb plain execute is used; otherwise the PoolThread executor runs both
        // requests at once.
        if (!Screen.getIsAboveHoneycomb())
        {
            jsonPaychannelList.execute(new String[] { WEBURL + "/v1/base/payChannel" });
            jsonMerchantName.execute(new String[] { WEBURL + "/v1/authorization/merchantInfo" });

        }
        else
        {
            jsonPaychannelList.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, new String[] { WEBURL + "/v1/base/payChannel" });
            jsonMerchantName.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, new String[] { WEBURL + "/v1/authorization/merchantInfo" });

        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Each task is cancelled only if it is not already cancelled, then the reference is
        // dropped.
        if (jsonPaychannelList != null && !jsonPaychannelList.isCancelled()){
            jsonPaychannelList.cancel(true);
            jsonPaychannelList = null;
        }
        if (jsonMerchantName != null && !jsonMerchantName.isCancelled()){
            jsonMerchantName.cancel(true);
            jsonMerchantName = null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * 获取交易对象
     *
     */

    private class JsonMerchantName extends JsonAsyncTask{
        /**
         * Passes false and the auth token to the JsonAsyncTask constructor; the Context form calls
         * this one and then stores the context in mContext.
         */
        public JsonMerchantName(){
            super(false,LoginMerchantsInfo.getAuthToken());
        }
        public JsonMerchantName(Context context){
            this();
            this.mContext= context;
        }

        @Override
        protected String doInBackground(String... params) {
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // Only a response that HTTPUtils reports as successful is parsed.
            boolean succss = HTTPUtils.getMessageSuccss(IdentConfirmActivity.this, result);
            if (succss){
               //解析返回的json数据，获取名字
                try {
                    // Expects an object holding viewMerchantInfo.merchantName. If a key is
                    // missing, the JSONException is printed and the counterparty text is left
                    // unchanged.
                    JSONObject jObject = new JSONObject(result);
                    JSONObject userInfo = jObject.getJSONObject("viewMerchantInfo");
                    String merchantName = (String) userInfo.get("merchantName");
                    counterParty.setText(merchantName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    protected void initView()
    {
        super.initView();
        findViewById(R.id.next).setOnClickListener(this);
        counterParty = (TextView) findViewById(R.id.counterparty);
        TextView product = (TextView) findViewById(R.id.product);
        TextView amount = (TextView) findViewById(R.id.amount);
        TextView remark = (TextView) findViewById(R.id.remark);
        mPaychannelList = (ListView) findViewById(R.id.paychannel_list);
        mAdapter = new PaychannelAdapter();
        mPaychannelList.setAdapter(mAdapter);
        
        String moneyFormat = getString(R.string.format_money);
        // Order takes priority. The amount is formatted with format_money, and null fields show as
        // empty text.
        if (mOrder != null)
        {
            BigDecimal orderAmount = mOrder.getAmount();
            String orderName = mOrder.getOrderName();
            String orderRemark = mOrder.getRemark();
            
            product.setText(orderName != null ? orderName : "");
            amount.setText(String.format(moneyFormat, orderAmount != null ? orderAmount.toString() : ""));
            remark.setText(orderRemark != null ? orderRemark : "");
        }
        else if(mOrderInfo != null){
            // OrderInfoResp wraps the order in getOrderInfo, whose amount, name and remark are
            // shown the same way.
            BigDecimal orderAmount = mOrderInfo.getOrderInfo().getAmount();
            String orderName = mOrderInfo.getOrderInfo().getOrderName();
            String orderRemark = mOrderInfo.getOrderInfo().getRemark();
            product.setText(orderName != null ? orderName : "");
            amount.setText(String.format(moneyFormat, orderAmount != null ? orderAmount.toString() : ""));
            remark.setText(orderRemark != null ? orderRemark : "");
        }

    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch(v.getId())
        {
        case R.id.next:

            Intent intent = new Intent(IdentConfirmActivity.this, CreditCardNumberActivity.class);
            intent.putExtra("order", mOrder);
            intent.putExtra("order_info", mOrderInfo);
            // Falls back to the first channel when none was tapped, which matches the adapter's
            // default checked row 0. It passes null when the list has not loaded or is empty.
            intent.putExtra("paychannel", paychannel != null ? paychannel : (list != null && !list.isEmpty() ? list.get(0) : null));
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /** 银行列表适配器 */
    class PaychannelAdapter extends MyBaseAdapter
    {
        /**
         * Defaults to 0, so the first row is drawn checked until another is chosen.
         */
        private int mSelectPosition;
        
        @Override
        public int getCount()
        {
            // Zero rows until JsonPaychannelList has stored a list.
            return list != null?list.size():0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call; convertView is not reused.
            View itemView = LayoutInflater.from(IdentConfirmActivity.this).inflate(R.layout.bank_item, null);
            RadioButton bankIndex = (RadioButton) itemView.findViewById(R.id.bank_index);
            ImageView bankIcon = (ImageView) itemView.findViewById(R.id.bank_icon);
            Paychannel paychannel = list.get(position);

            String logoUrl = paychannel.getLogo();
            // The channel's logo path is appended to IP_ADDRESS and loaded through the shared
            // image loader with its cache options.
            LoadImageUtil.getImageLoader().displayImage(IP_ADDRESS + logoUrl, bankIcon, LoadImageUtil.getCacheOptions());

            // Only the row at mSelectPosition is set checked here, so redrawing after
            // setItemSelect moves the check mark to the new position.
            if (position == mSelectPosition)
            {
                bankIndex.setChecked(true);
            }
            // Each row's radio carries its own position, so the listener knows which channel was
            // tapped.
            bankIndex.setOnClickListener(new RadioListeber(position));
            return itemView;
        }
        
        public void setItemSelect(int position)
        {
            // Storing the position and notifying the adapter rebuilds every row, which redraws the
            // checked state.
            mSelectPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the radio button of a freshly inflated row rather than the channel at that
            // position.
            return getView(position,null,null).findViewById(R.id.bank_index);
        }
    }
    
    /** 获取银行数据的异步任务 */
    private class JsonPaychannelList extends JsonAsyncTask
    {

        public JsonPaychannelList()
        {
            super(LoginMerchantsInfo.getAuthToken());
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (HTTPUtils.getMessageSuccss(IdentConfirmActivity.this, result))
            {
               Gson gson = new Gson();
                // Gson maps the whole response onto PaychannelResp; its channel list replaces the
                // shared list read by the adapter and by onClick.
                PaychannelResp paychannelResp = gson.fromJson(result, PaychannelResp.class);
                list = paychannelResp.getPaychannelList();
                // The ListView is made visible and redrawn only when a list came back.
                if (list != null)
                {
                    mPaychannelList.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private ListAdapter getAdapter()
    {
        return mPaychannelList.getAdapter();
    }
    
    /**RadioButton点击监听事件*/
    private class RadioListeber implements View.OnClickListener
    {
        private int position;

        public RadioListeber(int position)
        {
            this.position = position;
        }
        @Override
        public void onClick(View v)
        {
            // Stores the chosen channel for the next button, then moves the check mark to this row
            // through the ListView's adapter.
            paychannel = list.get(position);
            PaychannelAdapter adapter = (PaychannelAdapter) getAdapter();
            adapter.setItemSelect(position);
        }
    }
}
