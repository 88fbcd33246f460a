/*
 * Shows a merchant's order history in a swipeable list, binding each ViewOrderBase to a row with
 * amount, date, time, order code, channel icon and an upload hint. generateView inflates a row and
 * stores its child views in a ViewHolder tag, and fillValues later reads that tag back to fill the
 * row. Only orders in the wait-payment status can be dragged from the right to reveal the delete
 * area. Tapping that area sends an HTTP DELETE in a background task. On success it shows a toast
 * and sends a "com.action.deleteOrder" broadcast carrying the order id, so other components can
 * drop the order.
 */
package com.evsarel.merchants.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.bean.ViewOrderBase;
import com.evsarel.merchants.json.HTTPUtils;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.Net;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.socks.zlistview.adapter.BaseSwipeAdapter;
import com.socks.zlistview.enums.DragEdge;
import com.socks.zlistview.enums.ShowMode;
import com.socks.zlistview.widget.ZSwipeItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderAdapter extends BaseSwipeAdapter implements Net {
	private Context context;
	private ArrayList<ViewOrderBase> mAllOrderData;
    /**
     * Single field shared by all rows; generateView and fillValues both overwrite it, so it only
     * ever points at the holder of the row touched last.
     */
    ViewHolder holder;

	public OrderAdapter(Context context, ArrayList<ViewOrderBase> mAllOrderData) {
		this.context = context;
		this.mAllOrderData = mAllOrderData;
	}

	@Override
	public int getCount() {
		return mAllOrderData != null ? mAllOrderData.size() : 0;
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
		// Must match the ZSwipeItem id in order_history_item, which fillValues also looks up by
		// the same id.
		return R.id.swipe_item_order;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// Passing parent with attachToRoot false lets the row take layout params from the parent
		// without being added to it here.
		View view = LayoutInflater.from(context).inflate(R.layout.order_history_item, parent, false);

        holder = new ViewHolder();
        holder.tvAmount = (TextView) view.findViewById(R.id.amount);
        holder.tvStatus = (TextView) view.findViewById(R.id.status);
        holder.tvTime = (TextView) view.findViewById(R.id.time);
        holder.tvDate = (TextView) view.findViewById(R.id.date);
        holder.tvOrderCode = (TextView) view.findViewById(R.id.order_code);
        holder.channelImg = (ImageView) view.findViewById(R.id.channel_icon);
        holder.orderCodeTxt = (TextView) view.findViewById(R.id.order_code_txt);
        holder.statusTxt = (TextView) view.findViewById(R.id.status_txt);
        holder.uploadingTxt = (TextView) view.findViewById(R.id.uploading_text_hint);
        view.setTag(holder);

		return view;
	}

	@Override
	public void fillValues(int position, View view) {
        holder = (ViewHolder) view.getTag();

		final ViewOrderBase entity = mAllOrderData.get(position);
		String status = entity.getStatus();

        // The hint shows only for successful orders whose upload flag is "1". Every other path
        // hides it explicitly, so the result never depends on what the row showed before.
        if (ViewOrderBase.order_status_success.equals(status)) {
            if ("1".equals(entity.getUploadFlag())) {
                holder.uploadingTxt.setVisibility(View.VISIBLE);
            } else {
                holder.uploadingTxt.setVisibility(View.GONE);
            }
        } else {
            holder.uploadingTxt.setVisibility(View.GONE);
        }

		final ZSwipeItem swipeItem = (ZSwipeItem) view.findViewById(R.id.swipe_item_order);

		DecimalFormat df = new DecimalFormat("0.00");
		String formatMoney = context.getString(R.string.format_money);
        // Two decimals are always printed, e.g. an amount of 12.5 becomes "12.50" before being
        // placed into the format_money string; getAmount must not return null.
        holder.tvAmount.setText(String.format(formatMoney, df.format(entity.getAmount().doubleValue())));

		String regTime = entity.getRegTime();
		if (regTime != null) {
			// For a value with a space, the part after the first space goes to the time field and
			// the part before it to the date field; with no space, both fields get the whole
			// string. A null regTime leaves both fields untouched.
			String[] split = regTime.split(" ");
            holder.tvTime.setText(split.length > 1 ? split[1] : regTime);
            holder.tvDate.setText(split[0]);
		}

		String orderCode;
		if (entity.getOrderCode() != null)
			orderCode = entity.getOrderCode();
		else{
            orderCode = "";
		}

        holder.tvOrderCode.setText(orderCode);

		String channelCode = entity.getChannelCode();
		// "WX" gets its own icon; "YB" and any other code, including null, share yb_icon.
		if ("WX".equals(channelCode)) {
            holder.channelImg.setImageResource(R.drawable.checkstand_wx_button_normal);
		} else if ("YB".equals(channelCode)) {
            holder.channelImg.setImageResource(R.drawable.yb_icon);
		} else {
            holder.channelImg.setImageResource(R.drawable.yb_icon);
		}
		
		// Only orders awaiting payment can be swiped, pulling the delete area out from the right
		// edge; all other rows have swipe turned off.
		if(ViewOrderBase.order_wait_payment.equals(status)){
			swipeItem.setShowMode(ShowMode.PullOut);
			swipeItem.setDragEdge(DragEdge.Right);
			swipeItem.setSwipeEnabled(true);
		}else{
			swipeItem.setSwipeEnabled(false);
		}
		
		LinearLayout ll = (LinearLayout)view.findViewById(R.id.ll);
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				swipeItem.close();
				
				// A null id stops the request with a toast, before any URL is built.
				final Long orderId = entity.getOrderId();
				if(orderId == null){
					ToastUtils.showToast(context, "交易记录有误");
					return;
				}
				
				final JsonDeleteOrder jsonDeleteOrder = new JsonDeleteOrder(orderId);
				//删除订单url
				final String deleteUrl = WEBURL + "/v1/order/" + orderId;
				// Below Honeycomb the task runs with execute(). Above it, the shared pool executor
				// lets deletes run in parallel instead of queuing on the default serial executor.
				if (!Screen.getIsAboveHoneycomb()) {
					jsonDeleteOrder.execute(deleteUrl);
				} else {
					jsonDeleteOrder.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, deleteUrl);
				}
			}
		});
	}

    class ViewHolder {
        TextView tvAmount;
        TextView statusTxt;
        TextView tvStatus;
        TextView tvTime;
        TextView tvDate;
        TextView tvOrderCode;
        TextView orderCodeTxt;
        TextView uploadingTxt;
        ImageView channelImg;
    }
	
	//删除交易订单纪录
	class JsonDeleteOrder extends JsonAsyncTask {
		
		Long orderId;
		
		JsonDeleteOrder(Long orderId){
			this.orderId=orderId;
		}
		
		@Override
		protected String doInBackground(String... urls) {
			// The token comes from the static session store, so login must have set it before any
			// delete runs.
			String token = LoginMerchantsInfo.getAuthToken();
			return HTTPUtils.HTTPDelete(token, urls);
		}
		
		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			// The toast and the broadcast happen only when getMessageSuccss reports success;
			// anything else is left to HTTPUtils.
			if (HTTPUtils.getMessageSuccss(context, res)) {
				ToastUtils.showToast(context,context.getString(R.string.delete_ok));
				Intent intent = new Intent("com.action.deleteOrder");
				intent.putExtra("orderId",orderId);
				context.sendBroadcast(intent);
			}
		}
		
	}
}
