/*
 * Displays one withdrawal record passed in the Intent as "viewWithDraw". initView binds the text
 * views, and onCreate fills them from the record. It maps the type and status code strings to
 * labels and colours and derives the net amount received. Nothing is fetched from the server; if
 * the extra is missing, every view keeps its layout text.
 */
package com.evsarel.merchants.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.ViewWithDraw;
import com.evsarel.merchants.util.Screen;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 提现明细
 */
@SuppressWarnings("unused")
public class WithdrawDetailActivity extends MyActionBarActivity {

	private TextView mIdentId;// 提现订单号
	private TextView mTime;// 提现时间
	private TextView mType;// 提现类型
	private TextView mCount;// 提现金额
	private TextView mFee;// 提现费用
	private TextView mGetMoney;// 实际到账
	private TextView mStatus;// 提现状态
	private TextView mChannel;// 提现渠道

	private TextView mBankAcount;// 银行开户名
	private TextView mBankCard;// 银行卡卡号
	private TextView mBankName;// 开户银行

	private View mWithdrawFailureLayout;
	private TextView mWithdrawfailureTxt;

	private ViewWithDraw withDraw;

	/**
	 * Unlike WithdrawActivity, no rounding mode is set, so the DecimalFormat default HALF_EVEN
	 * applies.
	 */
	private DecimalFormat mDf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDf = new DecimalFormat("0.00");

		Intent intent = getIntent();
		// The filling below relies on initView having bound the view fields by this point.
		setContentView(R.layout.activity_withdraw_detail);

		setActionBarTitle(R.string.withdraw_detail);

		setRightButtonVisible(false);
		setLeftButtonVisible(true);

		withDraw = (ViewWithDraw) intent.getSerializableExtra("viewWithDraw");
		if (withDraw != null) {
			String orderId = withDraw.getOrderId();
			// append adds the value after the label text already in the layout, as do the other
			// append calls below.
			mIdentId.append(orderId != null ? orderId : "");

			String creTime = withDraw.getCreTime();
			mTime.append(creTime != null ? creTime : "");

			// Values other than "0" and "1" leave mType as laid out.
			String withdrawType = withDraw.getWithdrawType();// 0单T+0 ，1单T+1
			if ("0".equals(withdrawType)) {
				mType.setText("T+0");
			} else if ("1".equals(withdrawType)) {
				mType.setText("T+1");
			}

			String moneyFormat = getString(R.string.format_money);
			BigDecimal withdrawAmount = withDraw.getWithdrawAmount();
			// A null amount still shows the money format, with an empty number.
			String amountText = withdrawAmount == null ? "" : mDf.format(withdrawAmount.doubleValue());
			mCount.setText(String.format(moneyFormat, amountText));

			BigDecimal withdrawFee = withDraw.getWithdrawFee();
			String feeText = withdrawFee == null ? "" : mDf.format(withdrawFee.doubleValue());
			mFee.setText(String.format(moneyFormat, feeText));

			// The net amount received is amount minus fee, e.g. 100.00 − 2.00 = 98.00; it is left
			// unset if either value is null.
			if (withdrawAmount != null && withdrawFee != null) {
				BigDecimal actualAmount = withdrawAmount.subtract(withdrawFee);
				mGetMoney.setText(String.format(moneyFormat, mDf.format(actualAmount.doubleValue())));
			}

			String status = withDraw.getStatus();

			// "1" shows success in black, while "0", "3" and "2" show in red. Only "2" reveals the
			// failure layout with the memo, and other codes leave the status view unchanged.
			if ("1".equals(status)) {
				mStatus.setText("提现成功");
				mStatus.setTextColor(getResources()
						.getColor(android.R.color.black));
			} else if ("3".equals(status)) {
				mStatus.setText("结算中");
				mStatus.setTextColor(getResources().getColor(R.color.red));
			} else if ("2".equals(status)) {
				mStatus.setText("提现失败");
				mStatus.setTextColor(getResources().getColor(R.color.red));

				mWithdrawFailureLayout.setVisibility(View.VISIBLE);

				if (withDraw.getMemo() != null) {
					mWithdrawfailureTxt.setText(withDraw.getMemo());
				} else {
					mWithdrawfailureTxt.setText("");
				}
			} else if ("0".equals(status)) {
				mStatus.setText("提现中");
				mStatus.setTextColor(getResources().getColor(R.color.red));
			}

			String channelName = withDraw.getChannelName();
			mChannel.setText(channelName == null ? "" : channelName);

			String bankName = withDraw.getBankName();
			String subBankName = withDraw.getBranchBankName();
			// Bank name and branch name are joined with no separator.
			StringBuffer buffer = new StringBuffer();
			buffer.append(bankName != null ? bankName : "");
			buffer.append(subBankName != null ? subBankName : "");
			mBankName.append(buffer.toString());

			String trueName = withDraw.getAccountName();
			mBankAcount.append(trueName != null ? trueName : "");

			String bankAccount = withDraw.getAccountNumber();
			// A null account number becomes "", so hideCardNoV3 never receives null.
			bankAccount = bankAccount != null ? bankAccount : "";
			String hideCardNo = Screen.hideCardNoV3(bankAccount);
			mBankCard.append(hideCardNo);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		super.initView();

		mIdentId = (TextView) findViewById(R.id.ident_id);
		mTime = (TextView) findViewById(R.id.withdraw_time);
		mType = (TextView) findViewById(R.id.withdraw_type);
		mCount = (TextView) findViewById(R.id.withdraw_count);
		mFee = (TextView) findViewById(R.id.withdraw_fee);
		mGetMoney = (TextView) findViewById(R.id.withdraw_actural_money);
		mStatus = (TextView) findViewById(R.id.withdraw_status);
		mChannel = (TextView) findViewById(R.id.withdraw_channel);

		mBankAcount = (TextView) findViewById(R.id.bank_account);
		mBankCard = (TextView) findViewById(R.id.bank_card);
		mBankName = (TextView) findViewById(R.id.bank_name);

		mWithdrawFailureLayout = findViewById(R.id.withdraw_failure_layout);
		mWithdrawfailureTxt = (TextView) findViewById(R.id.withdraw_failure);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
