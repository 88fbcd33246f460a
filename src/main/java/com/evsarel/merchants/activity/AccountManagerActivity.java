/*
 * Shows the signed-in merchant's account page: a greeting, the store details fetched from the
 * server, and rows leading to feedback, contacts, agreements, upgrade, phone, bank card, password
 * and logout. initView wires every row to onClick, decides from the stored clerk name whether a
 * clerk or the owner is signed in, and starts JsonMerchantInfo with the saved auth token. When
 * that task succeeds it fills mMerchantInfo and calls initValue to write the details into the
 * labels. onClick reads mMerchantInfo for the phone and bank card screens, and onDestroy cancels
 * the request if it is still pending.
 */
package com.evsarel.merchants.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.ChangeAccountJsonObject;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.bean.ViewMerchantInfo;
import com.evsarel.merchants.json.HTTPUtils;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.evsarel.merchants.util.UpgradeManager;
import com.evsarel.merchants.widget.MyTextView;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户管理
 */
public class AccountManagerActivity extends MyActionBarActivity {

    /**
     * Detail labels that initValue fills once the merchant info has loaded.
     */
    private TextView mStoreName;
    private TextView mRegisterLevel;
    private TextView mOperateType;
    private TextView mBusinessAddress;
    private TextView mMerchantsName;
    private TextView mIdNo;
    private TextView mTelephoneNo;

    /**
     * Kept so onDestroy can cancel the request if the screen closes before the reply arrives.
     */
    private JsonMerchantInfo jsonMerchantInfo;
    /**
     * Stays null until the merchant info request succeeds; onClick checks it before opening the
     * phone or bank card screens.
     */
    private ViewMerchantInfo mMerchantInfo;

    /**
     * True when a clerk name is stored; it hides the phone and bank card rows and their dividers.
     */
    private boolean isClerk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_manager);

        setActionBarTitle(R.string.account_mamage);
        setRightButtonVisible(false);
        setLeftButtonVisible(true);
    }

    @Override
    protected void initView() {
        super.initView();

        findViewById(R.id.layout_product_info).setOnClickListener(this);
        findViewById(R.id.layout_advice_feedback).setOnClickListener(this);
        findViewById(R.id.layout_app_update).setOnClickListener(this);
        findViewById(R.id.layout_contect_us).setOnClickListener(this);
        findViewById(R.id.layout_about_app).setOnClickListener(this);
        findViewById(R.id.account_exit).setOnClickListener(this);

        TextView tv_register_protocol = (TextView) findViewById(R.id.app_register_protocol);
        tv_register_protocol.setOnClickListener(this);

        // setFlags replaces the paint's whole flag set with just the underline flag, rather than
        // adding it to the flags already there.
        tv_register_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        TextView tv_forbit_sale_protocol = (TextView) findViewById(R.id.app_forbit_sale_protocol);
        tv_forbit_sale_protocol.setOnClickListener(this);
        tv_forbit_sale_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        MyTextView tv_app_version = (MyTextView) findViewById(R.id.tv_app_version);

        tv_app_version.setText(UpgradeManager.getCurrVersionName(this));

        MyTextView curren_account = (MyTextView) findViewById(R.id.curren_account);
        // 获取当前的操作人员昵称
        String ClerkName = LoginMerchantsInfo.getClerkName();
        // The clerk name counts as missing when it is null, the literal text "null", or empty;
        // BaseActivity loads it with "" as the default, so an owner login with no stored clerk
        // takes the else branch and is greeted by the true name.
        if (ClerkName != null && !"null".equals(ClerkName) && !"".equals(ClerkName)) {

            curren_account.setText(ClerkName + " ，欢迎您！");
            isClerk = true;

        } else {

            isClerk = false;
            curren_account.setText(LoginMerchantsInfo.getTrueName() + " ，欢迎您！");
        }

        mStoreName = (TextView) findViewById(R.id.store_name);
        mRegisterLevel = (TextView) findViewById(R.id.register_level);
        mOperateType = (TextView) findViewById(R.id.operate_type);
        mBusinessAddress = (TextView) findViewById(R.id.business_address);
        mMerchantsName = (TextView) findViewById(R.id.merchants_name);
        mIdNo = (TextView) findViewById(R.id.id_no);
        mTelephoneNo = (TextView) findViewById(R.id.telephone);

        View layout_telephone = findViewById(R.id.layout_telephone);
        layout_telephone.setOnClickListener(this);
        // Clerks cannot reach the phone or bank card screens; these rows and the two dividers
        // below follow the same flag.
        layout_telephone.setVisibility(isClerk ? View.GONE : View.VISIBLE);

        View layout_bankcard_info = findViewById(R.id.layout_bankcard_info);
        layout_bankcard_info.setOnClickListener(this);
        layout_bankcard_info.setVisibility(isClerk ? View.GONE : View.VISIBLE);


        findViewById(R.id.phone_split).setVisibility(isClerk ? View.GONE : View.VISIBLE);
        findViewById(R.id.bankcard_split).setVisibility(isClerk ? View.GONE : View.VISIBLE);

        findViewById(R.id.layout_password_setting).setOnClickListener(this);

        // The second argument is not used; the constructor always passes false to JsonAsyncTask,
        // along with the token loaded from preferences.
        jsonMerchantInfo = new JsonMerchantInfo(this, false, LoginMerchantsInfo.getAuthToken());

        String url = WEBURL + "/v1/authorization/merchantInfo";
        // When Screen.getIsAboveHoneycomb() is false the task runs through plain execute;
        // otherwise it runs on PoolThread.THREAD_POOL_EXECUTOR.
        if (!Screen.getIsAboveHoneycomb())
            jsonMerchantInfo.execute(url);
        else
            jsonMerchantInfo.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, url);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_about_app: {
                Intent intent = new Intent(this, ModelAgreementActivity.class);
                intent.putExtra("title", getResources().getString(R.string.about_app));
                intent.putExtra("content", getResources().getString(R.string.about_app_content));
                startActivity(intent);
            }

            break;
            case R.id.layout_contect_us:
                startActivity(new Intent(this, CantactsActivity.class));
                break;
            case R.id.layout_advice_feedback:
                startActivity(new Intent(this, BackFeedActivity.class));
                break;
            case R.id.layout_app_update:
                UpgradeManager.autoUpgrade(this, UPGRADE_URL);
                break;
            case R.id.app_register_protocol: {
                Intent intent = new Intent(this, ModelAgreementActivity.class);
                intent.putExtra("title", getResources().getString(R.string.app_register_protocol));
                intent.putExtra("content", getResources().getString(R.string.app_register_protocol_content));
                startActivity(intent);
            }
            break;
            case R.id.app_forbit_sale_protocol: {

                Intent intent = new Intent(this, ModelAgreementActivity.class);
                intent.putExtra("title", getResources().getString(R.string.app_forbit_sale_protocol));
                intent.putExtra("content", getResources().getString(R.string.app_forbit_sale_protocol_content));
                startActivity(intent);

            }
            break;
            case R.id.account_exit: {
                // Every activity tracked by AppManager is finished before the login screen starts,
                // so Back from the login screen cannot return to an account page.
                mAppManager.finishAllActivity();
                startActivity(new Intent(this, com.evsarel.merchants.v2.activity.LoginActivity.class));
            }
            break;
            case R.id.layout_telephone: {

                Intent intent = new Intent(this, ModifyPhoneNumberActivity.class);
                // If the merchant info has not loaded yet, the phone screen receives null as the
                // old number.
                intent.putExtra("old_phone", mMerchantInfo != null ? mMerchantInfo.getBsTelephone() : null);
                startActivity(intent);
            }
            break;
            case R.id.layout_bankcard_info: {
                // Bank details come only from the loaded merchant info; without it the user gets a
                // toast and no screen opens.
                if (mMerchantInfo != null) {
                    ChangeAccountJsonObject accountJsonObject = new ChangeAccountJsonObject();
                    accountJsonObject.setBankAccount(mMerchantInfo.getBankAccount());
                    accountJsonObject.setBankName(mMerchantInfo.getBankName());
                    accountJsonObject.setProvince(mMerchantInfo.getBankProvince());
                    accountJsonObject.setCity(mMerchantInfo.getBankCity());
                    accountJsonObject.setSubBankName(mMerchantInfo.getSubBankName());

                    Intent intent = new Intent(this, ModifiedBankInfoActivity.class);
                    intent.putExtra("account_object", accountJsonObject);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(this, getString(R.string.toast_bank_info_null));
                }
            }
            break;
            case R.id.layout_password_setting: {
                Intent intent = new Intent(this, PasswordActivity.class);
                startActivity(intent);
            }
            break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 取消异步任务
        if (jsonMerchantInfo != null && !jsonMerchantInfo.isCancelled()) {
            // cancel(true) lets the running request be interrupted, and dropping the reference
            // keeps onPostExecute's work from being tied to a destroyed screen.
            jsonMerchantInfo.cancel(true);
            jsonMerchantInfo = null;
        }

    }

    public class JsonMerchantInfo extends JsonAsyncTask {

        public JsonMerchantInfo(Context context) {
            super(context);

        }

        public JsonMerchantInfo(Context context, boolean waitMengban, String accessToken) {
            super(context, false, accessToken);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The body is parsed only when HTTPUtils.getMessageSuccss accepts the reply.
            if (HTTPUtils.getMessageSuccss(mContext, result)) {

                try {
                    // The merchant record sits under the "viewMerchantInfo" key of the reply and
                    // is mapped by Gson onto ViewMerchantInfo by field name.
                    JSONObject object = (JSONObject) new JSONObject(result).get("viewMerchantInfo");
                    Gson gson = new Gson();
                    mMerchantInfo = gson.fromJson(object.toString(), ViewMerchantInfo.class);
                    // 显示商户信息
                    initValue();
                } catch (JSONException e) {
                    // On a parse error the labels keep their layout text and mMerchantInfo keeps
                    // its earlier value.
                    e.printStackTrace();
                }

            }
        }
    }

    private void initValue() {
        if (mMerchantInfo != null) {

            // append adds to the label's existing text, so whatever the layout puts in each label
            // acts as its prefix.
            mStoreName.append(mMerchantInfo.getMerchantName());

            // A rate level of 3 is shown as "3级商户".
            mRegisterLevel.append(mMerchantInfo.getRateLevel() + "级商户");

            mOperateType.append(mMerchantInfo.getFirstClass() + "/" + mMerchantInfo.getSecondClass());

            // Province, city and street are joined with no separator.
            mBusinessAddress.append(mMerchantInfo.getProvince() + mMerchantInfo.getCity() + mMerchantInfo.getStreet());

            mMerchantsName.append(mMerchantInfo.getBsName());

            mIdNo.append(mMerchantInfo.getIdCard());

            mTelephoneNo.append(mMerchantInfo.getBsTelephone());

        }
    }
}
