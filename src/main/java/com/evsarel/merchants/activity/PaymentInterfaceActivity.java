/*
 * Runs card payment for an order in two stages: requesting an SMS verification code, then
 * confirming payment with that code. The card-check response from the launching intent decides
 * whether the full first-payment form or the short repeat-payment form is shown, and it supplies
 * the transaction token used by every request. A code request posts to payOrder (first payment,
 * with RSA-encrypted card details) or paySecond (repeat payment), and later taps post to smsResend
 * while the form is unchanged. The 60-second countdown alternates between a background
 * HandlerThread and uiHandler. smsResend, the m*Str snapshots and the countdown fields are shared
 * by the text watchers, click handlers and async tasks.
 */
package com.evsarel.merchants.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.CardCheckResp;
import com.evsarel.merchants.bean.OrderPayJsonObject;
import com.evsarel.merchants.bean.PayConfirmJsonObject;
import com.evsarel.merchants.json.HTTPUtils;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.ConnectiveUtils;
import com.evsarel.merchants.util.HttpRequestInfo;
import com.evsarel.merchants.util.HttpResultCode;
import com.evsarel.merchants.util.MessageHelper;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.RSAUtilEncrypt;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付接口页面
 */
public class PaymentInterfaceActivity extends MyActionBarActivity implements HttpRequestInfo {

    // 首次收款发送 发送短信标示
    private boolean smsResend = false;
    /**
     * Seconds left on the code-button countdown. It is reset to 60 by getTestCode and
     * resetGetCodeButtonStatus, and it is decremented only inside oneSecondThread on the
     * background looper.
     */
    private int mTime = 60;
    /**
     * When true, the countdown stops and both uiHandler and oneSecondThread skip their tick. It
     * starts true, so no tick runs until getTestCode clears it.
     */
    private boolean mIsTerminateCount = true;
    /**
     * 支持快捷支付标示 0：不支持 1：支持
     */
    private String isBind = "1";

    /**
     * Built with the no-argument constructor while the activity is constructed, so it handles
     * messages on the main thread. Together with oneSecondThread it forms a loop: the background
     * side sleeps one second and sends arg1 = seconds left, and this side shows the number and
     * posts the runnable again.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Trace: mTime 60, the runnable makes it 59, sleeps and sends 59, so "59s" is shown
            // and the next tick is posted. When a tick takes mTime to 0, this test fails and the
            // button is relabelled and enabled. The label is the retry text if smsResend is set,
            // otherwise the first-request text.
            if (mTime > 0 && !mIsTerminateCount) {
                getCodeButton.setText(msg.arg1 + "s");
                mHandler.post(oneSecondThread);
            } else {
                if (smsResend) {
                    getCodeButton.setText(getString(R.string.test_reget_code));
                } else {
                    getCodeButton.setText(getString(R.string.test_get_code));
                }
                getCodeButton.setEnabled(true);
            }
        }
    };

    /**
     * This Thread is never started. It is only posted as a Runnable to mHandler, so run() executes
     * on the "count" HandlerThread and its one-second sleep blocks that looper, not the UI. Each
     * run performs exactly one tick.
     */
    Thread oneSecondThread = new Thread(new Runnable() {
        public void run() {
            try {
                if (mTime > 0 && !mIsTerminateCount) {
                    System.out.println("time = " + mTime);
                    mTime--;
                    Thread.sleep(1000);
                    // A new Message is built for each tick because a Message already handed to a
                    // Handler cannot be sent again. The msg field is used only here.
                    msg = new Message();
                    msg.arg1 = mTime;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {

            }
        }
    });

    private Message msg;

    /**
     * The latest instance of each request task. It is kept so that a new request cancels the
     * previous one, and so that onDestroy and ChangePhoneListener can cancel whatever is still
     * running.
     */
    private JsonFirstPayCode jsonFirstPayCode;
    private JsonPayConfirm jsonPayConfirm;
    private JsonSecondPayCode jsonSecondPayCode;

    /**
     * Form values captured in JsonFirstPayCode.onPostExecute after a code response. The text
     * watchers and getTestCode compare the fields against them to decide whether a tap may resend
     * the code or must send a fresh request.
     */
    private String mIdNoStr;
    private String mObligatePhone;
    private String mValidDate;

    /**
     * Handler on the background "count" looper that runs oneSecondThread. It is null until the
     * first getTestCode and is replaced, with the old looper quit, on every call.
     */
    private Handler mHandler;

    /**
     * Only passed on to PaymentResponseActivity after a successful confirmation.
     */
    private Long orderId;
    private View cvn2Layout;
    private View serviceLayout;
    private View firstValidCard;
    private TextView changePhone;

    /**
     * 是否为首次支付
     */
    private boolean isFirstPay;

    /**
     * 进入页面时的首次支付状态
     */
    private boolean isOriginalMode;
    /**
     * Label in front of the card number. It switches text between the two layouts in
     * showAsFirstPayView.
     */
    private TextView mCardNumberPrefixion;

    /**
     * 信用卡卡号
     */
    private String mCreditCard;

    /**
     * CVN2码
     */
    private String mCvn2Code;

    /**
     * 姓名
     */
    private String mNameStr;

    /**
     * 服务支持复选框
     */
    private CheckBox mServiceSupport;

    /**
     * 信卡卡验证通过返回的实体类
     */
    private CardCheckResp mCardCheckResp;

    /**
     * 确认支付
     */
    private Button mPayBtn;

    /**
     * 姓名 身份证号码 银行预留手机号 验证码 信用卡有效期 CVN2码
     */
    private String name, idNo, obligatePhone, testCode, validDate, cvn2Code;

    /**
     * 第一页的提示
     */
    private View tip, retryCodeTip;
    /**
     * 输入内容EditText
     */
    private EditText mEtName, mEtIdNo, mEtObligatePhone, mEtCvn2Code, mEtValidDate, mEtTestCode;
    /**
     * 获取验证码Button
     */
    private Button getCodeButton;

    /**
     * Reads the card number, the check response and the order id from the launching intent.
     * isFirstPay of "0" selects repeat mode and "1" selects first mode. A null response, a null
     * flag or any other value leaves both booleans false, which shows the repeat layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mCreditCard = intent.getStringExtra("cardId");
        mCardCheckResp = (CardCheckResp) intent.getSerializableExtra("checkResp");
        orderId = (Long) intent.getSerializableExtra("order_id");

        setContentView(R.layout.activity_payment_interface);

        setActionBarTitle(R.string.cashier_desk);
        setLeftButtonVisible(true);
        setRightButtonVisible(false);
        if (mCardCheckResp != null) {
            String firstPay = mCardCheckResp.getIsFirstPay();
            if (firstPay != null) {
                if ("0".equals(firstPay)) {
                    // 非首次支付
                    setFirstPay(false);
                    isOriginalMode = false;
                } else if ("1".equals(firstPay)) {
                    setFirstPay(true);
                    isOriginalMode = true;
                }
            }
        }

        // 根据是否首次支付显示对应的页面
        showAsFirstPayView();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private boolean isFirstPay() {

        return this.isFirstPay;
    }

    /**
     * The check response's token identifies this transaction in the code, resend and confirm
     * requests.
     */
    private String getAccessToken() {
        return mCardCheckResp != null ? mCardCheckResp.getTransToken() : null;
    }

    /**
     * Looks up all views, underlines the two tappable texts and installs one watcher per editable
     * field. The watchers undo the resend state when the user edits data that was already sent.
     */
    @Override
    protected void initView() {
        super.initView();

        mCardNumberPrefixion = (TextView) findViewById(R.id.card_number_prefixion);
        firstValidCard = findViewById(R.id.first_valid_card_layout);
        cvn2Layout = findViewById(R.id.cvn2_layout);
        retryCodeTip = findViewById(R.id.retry_sms_tip);

        serviceLayout = findViewById(R.id.service_layout);

        tip = findViewById(R.id.payment_interface_tip);

        changePhone = (TextView) findViewById(R.id.change_phone);
        changePhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        changePhone.setOnClickListener(new ChangePhoneListener());

        TextView cardNumber = (TextView) findViewById(R.id.card_number);
        cardNumber.append(mCreditCard);

        mEtName = (EditText) findViewById(R.id.name);
        mEtName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // After a code has been requested, changing the name away from its snapshot clears
                // smsResend, so the next tap sends the new data instead of only a resend. The
                // label is reset only if it shows the retry text, so a running countdown such as
                // "42s" is left alone.
                if (smsResend && !mNameStr.equals(s.toString())) {
                    smsResend = false;
                    if (getCodeButton.getText().toString().trim().equals(getString(R.string.test_reget_code))) {
                        getCodeButton.setText(getString(R.string.test_get_code));
                    }
                }
            }
        });

        mEtIdNo = (EditText) findViewById(R.id.id_no);

        mEtIdNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the name watcher, checked against mIdNoStr.
                if (smsResend && !mIdNoStr.equals(s.toString())) {
                    smsResend = false;
                    if (getCodeButton.getText().toString().trim().equals(getString(R.string.test_reget_code))) {
                        getCodeButton.setText(getString(R.string.test_get_code));
                    }
                }
            }
        });

        mEtValidDate = (EditText) findViewById(R.id.valid_date);
        mEtValidDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule, checked against the expiry snapshot mValidDate.
                if (smsResend && !mValidDate.equals(s.toString())) {
                    smsResend = false;
                    if (getCodeButton.getText().toString().trim().equals(getString(R.string.test_reget_code))) {
                        getCodeButton.setText(getString(R.string.test_get_code));
                    }
                }
            }
        });

        mEtCvn2Code = (EditText) findViewById(R.id.cvn2_code);
        mEtCvn2Code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule, checked against the CVN2 snapshot.
                if (smsResend && !mCvn2Code.equals(s.toString())) {
                    smsResend = false;
                    if (getCodeButton.getText().toString().trim().equals(getString(R.string.test_reget_code))) {
                        getCodeButton.setText(getString(R.string.test_get_code));
                    }
                }
            }
        });

        mEtObligatePhone = (EditText) findViewById(R.id.obligate_phone);
        mEtObligatePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule, checked against the bank phone snapshot.
                if (smsResend && !mObligatePhone.equals(s.toString())) {
                    smsResend = false;
                    if (getCodeButton.getText().toString().trim().equals(getString(R.string.test_reget_code))) {
                        getCodeButton.setText(getString(R.string.test_get_code));
                    }
                }
            }
        });

        // A phone number from the check response is filled in and locked. showAsFirstPayView does
        // the same in repeat mode and unlocks the field in first mode.
        if (mCardCheckResp != null) {
            String phone = mCardCheckResp.getTelephone();
            if (phone != null) {
                mEtObligatePhone.setText(phone);
                mEtObligatePhone.setEnabled(false);
            }
        }

        getCodeButton = (Button) findViewById(R.id.test_get_code);
        getCodeButton.setOnClickListener(this);

        mEtTestCode = (EditText) findViewById(R.id.test_code);

        mPayBtn = (Button) findViewById(R.id.confirm_payment);
        mPayBtn.setOnClickListener(this);

        mServiceSupport = (CheckBox) findViewById(R.id.agree_payment_service);
        // Binding is opted in by default, so getTestCode sends isBind "1" unless the user unticks
        // the box.
        mServiceSupport.setChecked(true);
        TextView serivceSupportText = (TextView) findViewById(R.id.agree_payment_service_text);
        serivceSupportText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // A tap on the agreement text is routed to onClick, which opens the agreement screen.
        serivceSupportText.setOnClickListener(this);

    }

    /**
     * 根据是否首次支付切换布局
     */
    private void showAsFirstPayView() {
        // Repeat mode hides the name/ID/expiry block, the CVN2 row and the binding option, and it
        // shows the tip and the change-phone link.
        if (!isFirstPay()) {
            firstValidCard.setVisibility(View.GONE);
            cvn2Layout.setVisibility(View.GONE);
            serviceLayout.setVisibility(View.GONE);
            tip.setVisibility(View.VISIBLE);
            changePhone.setVisibility(View.VISIBLE);

            mCardNumberPrefixion.setText(getString(R.string.card_number_v));
            if (mCardCheckResp != null) {
                String phone = mCardCheckResp.getTelephone();
                if (phone != null) {
                    mEtObligatePhone.setText(phone);
                    mEtObligatePhone.setEnabled(false);
                }
            }

        } else {
            firstValidCard.setVisibility(View.VISIBLE);
            cvn2Layout.setVisibility(View.VISIBLE);
            serviceLayout.setVisibility(View.VISIBLE);
            tip.setVisibility(View.GONE);
            changePhone.setVisibility(View.GONE);
            mCardNumberPrefixion.setText(R.string.card_number);

            // First mode unlocks the phone field so that a different bank number can be entered.
            mEtObligatePhone.setEnabled(true);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // Closing finishes this screen and the two earlier screens of the same flow, not just this
        // one.
        case R.id.action_bar_close:
            mAppManager.finishActivity();
            mAppManager.finishActivity(CreditCardNumberActivity.class);
            mAppManager.finishActivity(IdentConfirmActivity.class);
            break;
        case R.id.test_get_code:

            getTestCode();
            break;
        case R.id.agree_payment_service_text:
            Intent intent = new Intent(this, ModelAgreementActivity.class);
            intent.putExtra("title", getResources().getString(R.string.yibao_payment_protocol));
            intent.putExtra("content", getResources().getString(R.string.yibao_payment_protocol_content));
            startActivity(intent);
            break;
        case R.id.confirm_payment:
            confirmPayment();
            break;
        default:
            break;
        }

    }

    /**
     * Back first undoes a mode switch made by the change-phone link, and only leaves when the
     * modes match. Example: the screen opened in repeat mode (original false), then change-phone
     * set first mode true. The first back restores the repeat layout, and a second back calls
     * super.back().
     */
    @Override
    protected void back() {
        if (isOriginalMode == isFirstPay()) {
            super.back();
        } else {
            setFirstPay(isOriginalMode);
            showAsFirstPayView();
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through the same logic and is consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 确认支付
    private void confirmPayment() {
        // 姓名 身份证号码 银行预留手机号 验证码 信用卡有效期
        name = mEtName.getText().toString().trim();
        idNo = mEtIdNo.getText().toString().trim();
        obligatePhone = mEtObligatePhone.getText().toString().trim();
        cvn2Code = mEtCvn2Code.getText().toString().trim();
        testCode = mEtTestCode.getText().toString().trim();
        validDate = mEtValidDate.getText().toString().trim();

        // The bank phone is required in both modes. First mode also requires name, a valid ID,
        // CVN2, the SMS code and expiry. Repeat mode does not check the SMS code here. Only the
        // SMS code and token are sent, because the card details went with the code request.
        if ("".equals(obligatePhone)) {
            ToastUtils.showToast(PaymentInterfaceActivity.this, "银行预留号码为空");
        } else {
            if (isFirstPay()) {
                if ("".equals(name)) {
                    ToastUtils.showToast(PaymentInterfaceActivity.this, "姓名为空");
                    return;
                }
                if ("".equals(idNo)) {
                    ToastUtils.showToast(PaymentInterfaceActivity.this, "身份证号码为空");
                    return;
                }
                if (!Screen.isIdentityId(idNo)) {
                    ToastUtils.showToast(PaymentInterfaceActivity.this, "不是有效的身份证号码");
                    return;
                }
                if ("".equals(cvn2Code)) {
                    ToastUtils.showToast(PaymentInterfaceActivity.this, "CVN2码为空");
                    return;
                }
                if ("".equals(testCode)) {
                    ToastUtils.showToast(PaymentInterfaceActivity.this, "验证码为空");
                    return;
                }

                if ("".equals(validDate)) {
                    ToastUtils.showToast(PaymentInterfaceActivity.this, "有效日期为空");
                    return;
                }
            }
            PayConfirmJsonObject modle = new PayConfirmJsonObject();
            modle.setSmsCode(testCode);
            modle.setTransToken(getAccessToken());
            Gson gson = new Gson();
            String json = gson.toJson(modle);
            // Any confirm still in flight is cancelled, so only the newest response can open the
            // result screen.
            if (jsonPayConfirm != null) {
                jsonPayConfirm.cancel(true);
            }
            jsonPayConfirm = new JsonPayConfirm(this, json);
            String url = PAY_ADDRESS + "/ws/service/v1/order/payConfirm";
            // Older platforms use plain execute. Newer ones run the task on PoolThread's executor.
            if (!Screen.getIsAboveHoneycomb()) {
                jsonPayConfirm.execute(url);
            } else {
                jsonPayConfirm.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, url);
            }
        }

    }

    // 获取验证码
    private void getTestCode() {

        // The connectivity check comes first, so an offline tap changes no countdown or resend
        // state.
        if (!ConnectiveUtils.isConnected(this)) {
            ToastUtils.showToast(PaymentInterfaceActivity.this, getString(R.string.toast_network_error));
            return;
        }
        // Quitting the previous looper ends its HandlerThread and drops any tick still queued
        // there before a fresh thread (priority 5) and handler are built. The countdown is only
        // armed here. For new requests, it starts when the response arrives.
        if (mHandler != null) {
            mHandler.getLooper().quit();
        }
        HandlerThread thread = new HandlerThread("count", 5);
        thread.start();

        mHandler = new Handler(thread.getLooper());

        mTime = 60;
        mIsTerminateCount = false;

        // A retry stays a resend only if all five fields still equal the snapshots from the last
        // code response. Any difference turns it into a full new request.
        if (smsResend) {// 重试
            if (!mNameStr.equals(mEtName.getText().toString().trim())) {
                smsResend = false;
            }
            if (!mIdNoStr.equals(mEtIdNo.getText().toString().trim())) {
                smsResend = false;
            }
            if (!mValidDate.equals(mEtValidDate.getText().toString().trim())) {
                smsResend = false;
            }
            if (!mObligatePhone.equals(mEtObligatePhone.getText().toString().trim())) {
                smsResend = false;
            }
            if (!mCvn2Code.equals(mEtCvn2Code.getText().toString().trim())) {
                smsResend = false;
            }
        }

        // New request: the current fields are stored into the name/idNo/... fields, which
        // getCardInfo reads to build the encrypted payload.
        if (!smsResend) {
            // 姓名 身份证号码 银行预留手机号 CVN2码 信用卡有效期
            name = mEtName.getText().toString().trim();
            idNo = mEtIdNo.getText().toString().trim();
            obligatePhone = mEtObligatePhone.getText().toString().trim();
            cvn2Code = mEtCvn2Code.getText().toString().trim();
            validDate = mEtValidDate.getText().toString().trim();

            if (isFirstPay()) {

                if ("".equals(name)) {
                    ToastUtils.showToast(PaymentInterfaceActivity.this, "姓名为空");
                    return;
                }
                if ("".equals(idNo)) {
                    ToastUtils.showToast(PaymentInterfaceActivity.this, "身份证号码为空");
                    return;
                }
                if (!Screen.isIdentityId(idNo)) {
                    ToastUtils.showToast(PaymentInterfaceActivity.this, "不是有效的身份证号码");
                    return;
                }

                if ("".equals(validDate)) {
                    ToastUtils.showToast(PaymentInterfaceActivity.this, "有效日期为空");
                    return;
                }

                if ("".equals(cvn2Code)) {
                    ToastUtils.showToast(PaymentInterfaceActivity.this, "CVN2码为空");
                    return;
                }

                if ("".equals(obligatePhone)) {
                    ToastUtils.showToast(PaymentInterfaceActivity.this, "银行预留号码为空");
                    return;
                }

                // The first-payment body carries the encrypted card details, isBind from the
                // checkbox and the token.
                OrderPayJsonObject payModle = new OrderPayJsonObject();

                // If encryption fails, the method aborts with a toast before any request or state
                // change.
                try {
                    payModle.setCardInfo(getCardInfo());
                } catch (Exception e) {
                    ToastUtils.showToast(PaymentInterfaceActivity.this, "数据加密异常");
                    return;
                }
                if (mServiceSupport.isChecked()) {
                    isBind = "1";
                } else {
                    isBind = "0";
                }
                payModle.setIsBind(isBind);
                payModle.setTransToken(getAccessToken());
                Gson gson = new Gson();
                String firstPayJson = gson.toJson(payModle);
                if (jsonFirstPayCode != null) {
                    jsonFirstPayCode.cancel(true);
                }
                jsonFirstPayCode = new JsonFirstPayCode(this, firstPayJson);
                String url = PAY_ADDRESS + "/ws/service/v1/order/payOrder";
                if (!Screen.getIsAboveHoneycomb()) {
                    jsonFirstPayCode.execute(url);
                } else {
                    jsonFirstPayCode.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, url);
                }

            } else {

                // Repeat mode checks only the phone. The token travels in the URL path, and the
                // task is built with a null body.
                if ("".equals(obligatePhone)) {
                    ToastUtils.showToast(PaymentInterfaceActivity.this, "银行预留号码为空");
                    return;
                }
                String url = PAY_ADDRESS + "/ws/service/v1/order/paySecond/" + getAccessToken();
                if (jsonSecondPayCode != null) {
                    jsonSecondPayCode.cancel(true);
                }
                jsonSecondPayCode = new JsonSecondPayCode(this);

                if (!Screen.getIsAboveHoneycomb()) {
                    jsonSecondPayCode.execute(url);
                } else {
                    jsonSecondPayCode.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, url);
                }

            }
            // Set as soon as the request is dispatched, so the next tap takes the resend branch. A
            // failed response in JsonFirstPayCode.onPostExecute sets it back to false.
            smsResend = true;
        } else {
            // The resend path disables the button and starts the countdown right away, without
            // waiting for the reply. It also suppresses the progress dialog.
            getCodeButton.setEnabled(false);
            mHandler.post(oneSecondThread);

            // 验证码重试
            String url = PAY_ADDRESS + "/ws/service/v1/order/smsResend/" + getAccessToken();
            if (jsonSecondPayCode != null) {
                jsonSecondPayCode.cancel(true);
            }
            jsonSecondPayCode = new JsonSecondPayCode(this);
            jsonSecondPayCode.setShowProgressDialog(false);
            if (!Screen.getIsAboveHoneycomb()) {
                jsonSecondPayCode.execute(url);
            } else {
                jsonSecondPayCode.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, url);
            }
        }

    }

    /**
     * 获取 加密后的 卡号 姓名 身份证 银行预留电话 有效期 CVN2
     *
     * @return
     */
    private String getCardInfo() throws Exception {
        // Joins card number, name, ID, phone, expiry and CVN2, each followed by "|", so six fields
        // give six separators including a trailing one. Null becomes an empty string, so field
        // positions never shift. The values come from the latest getTestCode read. Encryption
        // errors propagate to the caller.
        StringBuffer buffer = new StringBuffer();
        buffer.append(mCreditCard != null ? mCreditCard : "").append("|");
        buffer.append(name != null ? name : "").append("|");
        buffer.append(idNo != null ? idNo : "").append("|");
        buffer.append(obligatePhone != null ? obligatePhone : "").append("|");

        buffer.append(validDate != null ? validDate : "").append("|");
        buffer.append(cvn2Code != null ? cvn2Code : "").append("|");

        String mingwen = buffer.toString();
        return RSAUtilEncrypt.encrypt2string(mingwen);

    }

    @Override
    protected void onDestroy() {
        // Pending tasks are cancelled with interruption. A cancelled AsyncTask does not run
        // onPostExecute, so no callback touches this screen afterwards. Quitting the looper ends
        // the countdown thread.
        super.onDestroy();
        // 取消异步任务
        if (jsonFirstPayCode != null && !jsonFirstPayCode.isCancelled()) {
            jsonFirstPayCode.cancel(true);
            jsonFirstPayCode = null;
        }
        if (jsonSecondPayCode != null && !jsonSecondPayCode.isCancelled()) {
            jsonSecondPayCode.cancel(true);
            jsonSecondPayCode = null;
        }

        if (jsonPayConfirm != null && !jsonPayConfirm.isCancelled()) {
            jsonPayConfirm.cancel(true);
            jsonPayConfirm = null;
        }
        if (mHandler != null) {
            mHandler.getLooper().quit();
        }
    }

    /**
     * 换绑的点击处理事件，需要变更到第一页的布局显示
     */
    private class ChangePhoneListener implements View.OnClickListener {

        /**
         * Switches to the full first-payment form to bind a new phone. It stops the countdown,
         * resets the button, clears and unlocks the phone field, and cancels all requests.
         * Clearing smsResend makes the next tap a full payOrder request.
         */
        @Override
        public void onClick(View v) {
            setFirstPay(true);
            showAsFirstPayView();

            smsResend = false;
            resetGetCodeButtonStatus();
            getCodeButton.setEnabled(true);

            getCodeButton.setText(getString(R.string.test_get_code));
            //清空表单数据
            mEtObligatePhone.setText("");
            // 银行预留手机号允许变更
            mEtObligatePhone.setEnabled(true);

            retryCodeTip.setVisibility(View.GONE);
            //取消之前的网络请求
            if (jsonFirstPayCode != null) {
                jsonFirstPayCode.cancel(true);
            }
            if (jsonPayConfirm != null) {
                jsonPayConfirm.cancel(true);
            }
            if (jsonSecondPayCode != null) {
                jsonSecondPayCode.cancel(true);
            }
        }
    }

    /**
     * 首次获取验证码
     *
     */
    private class JsonFirstPayCode extends JsonAsyncTask {

        /**
         * The POST body. It is protected so that the JsonSecondPayCode subclass reads the same
         * field, which its constructor sets to null.
         */
        protected String json;

        public JsonFirstPayCode(Context context, String json) {
            super(context);
            this.json = json;

        }

        @Override
        protected String doInBackground(String... params) {

            // params[0] is the URL passed to execute or executeOnExecutor.
            return MessageHelper.sendPOST(json, params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The code button stays disabled while the request runs. onPostExecute or the
            // countdown re-enables it.
            getCodeButton.setEnabled(false);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Shared by JsonSecondPayCode, so paySecond and smsResend replies take this path too.
            // HTTPUtils.getMessageSuccss judges the reply first. Then only a result equal to
            // RESULT_OK starts the countdown, and any other result re-enables the button at once.
            if (HTTPUtils.getMessageSuccss(mContext, result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (HttpResultCode.RESULT_OK.equals(jsonObject.getString("result"))) {// 验证码生成成功
                        mHandler.post(oneSecondThread);
                    } else {
                        getCodeButton.setEnabled(true);
                    }

                    // The server message is shown in both cases. The snapshots are then taken from
                    // the current fields, so later edits are compared with what was just sent.
                    String message = jsonObject.getString("message");
                    ToastUtils.showToast(mContext, message);
                    // 换绑处理
                    smsResend = true;
                    retryCodeTip.setVisibility(View.GONE);
                    mNameStr = mEtName.getText().toString().trim();
                    mIdNoStr = mEtIdNo.getText().toString().trim();
                    mValidDate = mEtValidDate.getText().toString().trim();
                    mObligatePhone = mEtObligatePhone.getText().toString().trim();
                    mCvn2Code = mEtCvn2Code.getText().toString().trim();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {

                // On failure the next tap must send a full request again, and the button is usable
                // immediately.
                smsResend = false;
                // 不成功，可以点击
                getCodeButton.setEnabled(true);
                // 换绑处理
                retryCodeTip.setVisibility(View.GONE);

            }

        }
    }

    /**
     * 向服务器发送验证码以及其他相关信息
     *
     */
    private class JsonPayConfirm extends JsonAsyncTask {

        /**
         * The POST body holding the SMS code and token.
         */
        private String json;

        public JsonPayConfirm(Context context, String json) {
            super(context);
            this.json = json;
        }

        @Override
        protected String doInBackground(String... params) {

            return MessageHelper.sendPOST(json, params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks repeated confirm taps until the reply arrives. The button is re-enabled on
            // either outcome.
            mPayBtn.setEnabled(false);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            mPayBtn.setEnabled(true);
            // On success the result screen opens with the order id, and this screen stays on the
            // stack. On failure the countdown is stopped and smsResend cleared, so a new code must
            // be requested.
            if (HTTPUtils.getMessageSuccss(mContext, result)) {
                // 跳转到支付结果页面
                Intent intent = new Intent(mContext, PaymentResponseActivity.class);
                intent.putExtra("order_id", orderId);
                mContext.startActivity(intent);
            } else {
                resetGetCodeButtonStatus();
                getCodeButton.setEnabled(true);
                smsResend = false;
                getCodeButton.setText(getString(R.string.test_get_code));
            }
        }
    }

    /**
     * 非首次收款获取验证码及验证码重发
     *
     */
    private class JsonSecondPayCode extends JsonFirstPayCode {
        /**
         * Inherits onPreExecute and onPostExecute, so the button and countdown handling matches
         * the first request. Only the body differs: it is null.
         */
        public JsonSecondPayCode(Context context) {
            super(context, null);
        }

        /**
         * Posts with json null. The token is already part of the URL built in getTestCode.
         */
        protected String doInBackground(String... params) {
            return MessageHelper.sendPOST(json, params[0]);
        }
    }

    /**
     * Only changes the flag. Callers must follow it with showAsFirstPayView to update the layout.
     */
    public void setFirstPay(boolean isFirstPay) {
        this.isFirstPay = isFirstPay;
    }

    /**
     * Does nothing before the first getTestCode, when mHandler is null. It removes a queued tick
     * from the background looper and queued tick messages from uiHandler. A tick that is already
     * sleeping still sends its message, and uiHandler then takes its else branch because
     * mIsTerminateCount is true.
     */
    private void resetGetCodeButtonStatus() {
        if (oneSecondThread != null && mHandler != null) {
            mTime = 60;
            mHandler.removeCallbacks(oneSecondThread);
            uiHandler.removeCallbacksAndMessages(null);
            mIsTerminateCount = true;
        }
    }
}
