/*
 * Shows the withdrawable balance for one withdrawal type and submits a withdrawal request.
 * initView reads the type and a ViewAccountBalance from the launching Intent, builds the
 * highlighted tip text and shows the balance. A submit click runs inputPassword, which checks the
 * typed amount against that same balance. showInputPwd then opens a password dialog whose OK
 * button calls withdraw, which posts JSON in a JsonWithDraw task; on success the task broadcasts
 * the amount and closes screens after a delay. accountBalance, withdrawType, mEtAmount and
 * mComEditText are shared by these steps, so they must be set before submit is handled.
 */
package com.evsarel.merchants.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.ViewAccountBalance;
import com.evsarel.merchants.bean.WithDrawRegistJsonObject;
import com.evsarel.merchants.json.HTTPUtils;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.MessageHelper;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.RSAUtilEncrypt;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 提现页面
 */
@SuppressWarnings("deprecation")
public class WithdrawActivity extends MyActionBarActivity {
	private TextView tvAmount;

	private EditText mEtAmount;
	private EditText mComEditText;

	/**
	 * Comes from the launching Intent and may be null; then no balance is shown and every submit
	 * is rejected, because both balance sources below yield null.
	 */
	private ViewAccountBalance accountBalance;

	private AlertDialog mDialog;
	/**
	 * 0 selects the T+0 figure from getTzeroAvailableAmount and any other value the figure from
	 * getAmount; it is sent to the server as a string.
	 */
	private int withdrawType;
	private JsonWithDraw jsonWithDraw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_withdraw);

		setActionBarTitle(R.string.withdraw_T0_T1);

		setLeftButtonVisible(true);
		setRightButtonVisible(false);
	}

	@Override
	protected void initView() {
		super.initView();

		TextView tipType = (TextView) findViewById(R.id.tip_type);
		TextView typeTxt = (TextView) findViewById(R.id.withdraw_type_txt);
		findViewById(R.id.submit).setOnClickListener(this);

		mEtAmount = (EditText) findViewById(R.id.et_withdraw_amount);
		tvAmount = (TextView) findViewById(R.id.withdraw_amount);

		Intent intent = getIntent();
		// Defaults to 1 when the extra is missing; only 0 and 1 have a case below, so any other
		// value leaves the tip and the amount empty.
		withdrawType = intent.getIntExtra("withdrawType", 1);
		accountBalance = (ViewAccountBalance) intent
				.getSerializableExtra("accountBalance");

		String moneyFormat = getString(R.string.format_money);
		switch (withdrawType) {
		case 0:
			String t0Tip = getString(R.string.t0_withdraw_tip);
			SpannableString ss = new SpannableString(t0Tip);

			// The span offsets are fixed character positions in the string resource, so editing
			// the t0_withdraw_tip text moves what gets highlighted, and an end past the string's
			// length makes setSpan throw.
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.wxts_clocr)), 0, 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new RelativeSizeSpan(1.3f), 0, 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.action_bar_bgcolor_v1)), 36, 60,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Colours the last 12 characters, counted from the end so the range follows the
			// string's length.
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.action_bar_bgcolor_v1)),
					t0Tip.length() - 12, t0Tip.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tipType.setText(ss);

			typeTxt.setText(R.string.T0_withdraw);
			if (accountBalance != null) {
				BigDecimal accessBalance = accountBalance
						.getTzeroAvailableAmount();

				if (accessBalance != null) {
					// RoundingMode.DOWN truncates, so the shown balance never exceeds the real
					// one: 12.349 shows as 12.34.
					DecimalFormat mDf = new DecimalFormat("0.00");
					mDf.setRoundingMode(RoundingMode.DOWN);
					String format = mDf.format(accessBalance.doubleValue());

					// append keeps the label text already in tvAmount and adds the formatted
					// amount after it.
					tvAmount.append(String.format(moneyFormat, format));
				}
			}

			break;
		case 1:
			String t1Tip = getString(R.string.t1_withdraw_tip);
			SpannableString ss1 = new SpannableString(t1Tip);

			ss1.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.wxts_clocr)), 0, 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new RelativeSizeSpan(1.3f), 0, 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Offsets 23 to 43 depend on the text of t1_withdraw_tip in the same way as the T+0
			// spans do.
			ss1.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.action_bar_bgcolor_v1)), 23, 43,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tipType.setText(ss1);

			typeTxt.setText(R.string.T1_withdraw);
			if (accountBalance != null) {
				BigDecimal accessBalance = getAmount(accountBalance);

				if (accessBalance != null) {
					DecimalFormat mDf = new DecimalFormat("0.00");
					mDf.setRoundingMode(RoundingMode.DOWN);
					String format = mDf.format(accessBalance.doubleValue());

					tvAmount.append(String.format(moneyFormat, format));
				}
			}
			break;
		}
	}

	/**
	 * Computes the usable balance as balance minus withdrawal lock minus transaction lock, e.g.
	 * 100.00 − 20.00 − 5.50 = 74.50. Returns null when the argument or any of the three amounts is
	 * null, and callers treat that null as no balance.
	 */
	private BigDecimal getAmount(ViewAccountBalance accountBalance) {
		BigDecimal decimal = null;
		if (accountBalance != null) {
			BigDecimal balance = accountBalance.getBalance();// 可用金额
			BigDecimal withDrawLockAmount = accountBalance
					.getWithDrawLockAmount();

			BigDecimal transLockAmount = accountBalance.getTransLockAmount();// 冻结金额

			if (balance != null && withDrawLockAmount != null
					&& transLockAmount != null) {
				decimal = balance.subtract(withDrawLockAmount).subtract(
						transLockAmount);
			}
		}

		return decimal;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.submit:
			inputPassword();

			break;
		default:
			break;
		}

	}

	/**
	 * 输入密码
	 */
	private void inputPassword() {

		String inputAmount = mEtAmount.getText().toString().trim();
		if ("".equals(inputAmount)) {
			ToastUtils.showToast(this, "请输入正确的提现金额");
			return;
		}

		// Uses the same source as the displayed amount: the T+0 figure for type 0, otherwise
		// getAmount. For type 0 with a null balance the call falls through to getAmount(null),
		// which returns null.
		BigDecimal available = withdrawType == 0 && accountBalance != null ? accountBalance.getTzeroAvailableAmount()
				: getAmount(accountBalance);
		BigDecimal amount;
		try {
			// Text such as "abc" throws NumberFormatException and becomes null, so it gets the
			// same toast as an empty field.
			amount = new BigDecimal(inputAmount);
		} catch (NumberFormatException e) {
			amount = null;
		}
		// An amount equal to the available balance passes. Entering 50 against 49.99 gives
		// compareTo < 0, so it is rejected.
		if (available == null || amount == null || available.compareTo(amount) < 0) {
			ToastUtils.showToast(this, "请输入正确的提现金额");
		} else {
			showInputPwd();
		}
	}

	/**
	 * 准备弹出输入密码框
	 */
	private void showInputPwd() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				WithdrawActivity.this);

		View view = getLayoutInflater().inflate(
				R.layout.layout_dialog_input_pwd, null);
		// mComEditText comes from view, the layout that is later installed with setContentView, so
		// the listeners below act on the widgets the user actually sees.
		mComEditText = (EditText) view.findViewById(R.id.dialog_commit_pwd);

		mDialog = builder.create();
		View diaView = getLayoutInflater().inflate(
				R.layout.layout_dialog_input_pwd, null);

		mDialog.setView(diaView);
		mDialog.setCanceledOnTouchOutside(false);

		// The dialog must be shown before getWindow().setContentView can replace its content.
		mDialog.show();
		mDialog.getWindow().setContentView(view);
		view.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// withdraw reads mComEditText again after the dialog is cancelled, so the
						// typed password is still available there.
						String str = mComEditText.getText().toString().trim();
						if ("".equals(str)) {
							ToastUtils.showToast(WithdrawActivity.this,
									"请输入结算密码");
							return;
						} else {
							if (null != mDialog)
								mDialog.cancel();
							withdraw();
						}
					}
				});

		view.findViewById(R.id.btn_canel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != mDialog)
							mDialog.cancel();

					}
				});

		mComEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					mDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

			}

		});

		// Cancelling through either button hides the activity's soft keyboard again.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				WithdrawActivity.this.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			}
		});

		mComEditText.setFocusable(true);
	}

	/**
	 * 提现
	 */
	private void withdraw() {
		// Reached only after inputPassword accepted the amount, so mEtAmount parses and
		// accountBalance is non-null.
		Gson gson = new Gson();
		WithDrawRegistJsonObject jsonObject = new WithDrawRegistJsonObject();
		// Sends -1 when the balance has no id.
		jsonObject
				.setAccountBalanceId(accountBalance.getId() != null ? accountBalance
						.getId().longValue() : -1L);

		try {
			// The trimmed password is passed through RSAUtilEncrypt before it goes into the JSON;
			// any exception there shows a toast.
			String encryptPwd = RSAUtilEncrypt.encrypt2string(mComEditText
					.getText().toString().trim());
			jsonObject.setAccountPwd(encryptPwd);

		} catch (Exception e) {
			ToastUtils.showToast(this, "密码格式错误");
		}

		jsonObject.setWithDrawAmount(new BigDecimal(mEtAmount.getText()
				.toString().trim()));
		jsonObject.setWithDrawType(String.valueOf(withdrawType));

		String json = gson.toJson(jsonObject);

		jsonWithDraw = new JsonWithDraw(json);
		// Older platforms run the task with execute, and newer ones pass
		// PoolThread.THREAD_POOL_EXECUTOR explicitly.
		if (!Screen.getIsAboveHoneycomb()) {
			jsonWithDraw.execute(WEBURL + "/v1/withdraw/");
		} else {
			jsonWithDraw.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR,
					WEBURL + "/v1/withdraw/");
		}
	}

	/**
	 * 提现
	 */
	private class JsonWithDraw extends JsonAsyncTask {
		/**
		 * Request body built by withdraw; params[0] carries the URL.
		 */
		private String json;

		@Override
		protected String doInBackground(String... params) {
			return MessageHelper.sendPOST(json, params[0]);
		}

		public JsonWithDraw(String json) {
			super(WithdrawActivity.this);
			this.json = json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// On success the amount string is broadcast under the WithdrawSuccess action. After
			// 700 ms mAppManager.finishActivity is called twice, the second time naming this
			// class.
			if (HTTPUtils.getMessageSuccss(WithdrawActivity.this, result)) {
				Intent intent = new Intent(
						"com.evsarel.merchants.action.WithdrawSuccess");
				intent.putExtra("withdrawAmmount", mEtAmount.getText()
						.toString().trim());
				sendBroadcast(intent);

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mAppManager.finishActivity();
						mAppManager.finishActivity(WithdrawActivity.class);
					}
				}, 700);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// cancel(true) keeps onPostExecute from running after the activity is gone.
		if (jsonWithDraw != null && !jsonWithDraw.isCancelled()) {
			jsonWithDraw.cancel(true);
			jsonWithDraw = null;
		}
	}

}
