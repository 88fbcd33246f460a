/*
 * Final step of a withdrawal: shows the amount, takes the account password and posts the
 * withdrawal. Type, amount and balance id arrive as intent extras. withdraw RSA-encrypts the
 * password, fills a WithDrawRegistJsonObject and sends it as a JSON body through JsonWithDraw. On
 * success the task broadcasts the withdrawn amount and, after 700 ms, closes this screen together
 * with WithdrawActivity and WithdrawChannelActivity.
 */
package com.evsarel.merchants.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.WithDrawRegistJsonObject;
import com.evsarel.merchants.json.HTTPUtils;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.MessageHelper;
import com.evsarel.merchants.util.Net;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.RSAUtilEncrypt;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.google.gson.Gson;

import java.math.BigDecimal;

/**
 * 密码输入提现界面
 */
public class InputPassowrdActivity extends MyActionBarActivity implements Net
{
    /** 提现方式，0表示T0，1表示T1 */
    private int withdrawType;
    /** 提现金额*/
    private String inputAmount;
    /** 提交的账户余额id*/
    private Long balanceId;
    /** 密码 */
    private EditText mPassword;
    private JsonWithDraw jsonWithDraw;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing type defaults to 1. Values 0 and 1 pick the T0 or T1 title, and any other
        // value sets no title.
        withdrawType    = intent.getIntExtra("withdraw_type", 1); 
        inputAmount     = intent.getStringExtra("withdraw_amount");
        // Read as a Serializable and cast, so the sender must put a Long; if the extra is absent
        // the field is null.
        balanceId       = (Long)intent.getSerializableExtra("balance_id");
        setContentView(R.layout.input_password);

        switch (withdrawType)
        {
            case 0:
                setActionBarTitle(R.string.T0_withdraw);
                break;
            case 1:
                setActionBarTitle(R.string.T1_withdraw);
                break;
            default:
                break;
        }

        setLeftButtonVisible(true);
        setRightButtonVisible(true);
    }
    
    @Override
    protected void initView()
    {
        super.initView();

        TextView withdrawCount = (TextView)findViewById(R.id.withdraw_count);
        String moneyFormat = getString(R.string.format_money);
        // The formatted amount is appended to the label's existing text.
        if(inputAmount != null)
        {
                withdrawCount.append(String.format(moneyFormat, inputAmount) + "元");
        }

        mPassword = (EditText)findViewById(R.id.password);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch(v.getId())
        {
        case R.id.ok:
            withdraw();
            break;
        default:
            break;
        }
    }

    private void withdraw()
    {
        String password = mPassword.getText().toString().trim();
        if (password.equals(""))
        {
            ToastUtils.showToast(this, getString(R.string.toast_pwd_empty));
            return;
        }

        // A pending request is cancelled before a new one is built, so repeated taps keep a single
        // request.
        if(jsonWithDraw!=null){
            jsonWithDraw.cancel(true);
        }
        Gson gson = new Gson();
        WithDrawRegistJsonObject withDraw = new WithDrawRegistJsonObject();

        // A missing balance id is sent as -1.
        withDraw.setAccountBalanceId(balanceId != null ? balanceId : -1);
        try {
        	// Only the encrypted form of the password goes into the request body.
        	String encryptPwd = RSAUtilEncrypt.encrypt2string(password);
            withDraw.setAccountPwd(encryptPwd);
		} catch (Exception e) {
			ToastUtils.showToast(this, "密码格式错误");
		}
        // inputAmount must be a decimal string such as "100.50"; new BigDecimal throws on null or
        // non-numeric text.
        withDraw.setWithDrawAmount(new BigDecimal(inputAmount));
        // The type is sent as its string form, so 1 becomes "1".
        withDraw.setWithDrawType(String.valueOf(withdrawType));
        String json = gson.toJson(withDraw);

        jsonWithDraw=new JsonWithDraw(json);
        if (!Screen.getIsAboveHoneycomb())
        {
            jsonWithDraw.execute(WEBURL + "/v1/withdraw/");

        }
        else
        {
            jsonWithDraw.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, WEBURL + "/v1/withdraw/");
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (jsonWithDraw != null && !jsonWithDraw.isCancelled()){
            jsonWithDraw.cancel(true);
            jsonWithDraw = null;
        }
    }

    private class JsonWithDraw extends JsonAsyncTask{
        private String json;

        @Override
        protected String doInBackground(String... params) {
            // Posts the JSON stored at construction to the single URL given to execute.
            return MessageHelper.sendPOST(json,params[0]);
        }

        public JsonWithDraw(String json) {
            super(InputPassowrdActivity.this);
            this.json=json;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only a response reported as successful triggers the broadcast and the closing of
            // screens.
            if (HTTPUtils.getMessageSuccss(InputPassowrdActivity.this, s)) {
                // Receivers of this action get the amount as the withdrawAmmount extra, in the
                // same string form the user entered.
                Intent wIntent = new Intent("com.evsarel.merchants.action.WithdrawSuccess");
                wIntent.putExtra("withdrawAmmount", inputAmount);
                sendBroadcast(wIntent);
                //延时关闭提现相关的界面
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //关闭输入密码的界面
                        mAppManager.finishActivity();
                        mAppManager.finishActivity(WithdrawActivity.class);
                        mAppManager.finishActivity(WithdrawChannelActivity.class);
                    }
                }, 700);
            }
        }
    }
}
