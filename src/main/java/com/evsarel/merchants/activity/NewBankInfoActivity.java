/*
 * Lets the logged-in merchant edit the settlement bank account. The form is prefilled from a
 * ChangeAccountJsonObject passed in the intent. The bank is picked from a list fetched on the
 * first tap, and the province and city come back from CitySelect2Activity. Confirming runs the
 * checks in confirmModified and then opens a password dialog, whose OK button routes back through
 * onClick to commitPwdChangeAccount; that method encrypts the password, serializes the form with
 * Gson and PUTs it through ModifiedBankInfoTask. mCityClass holds the location shared by the
 * picker and the request, while mComEditText and mDialog exist only once the dialog has been
 * shown.
 */
package com.evsarel.merchants.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.ChangeAccountJsonObject;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.json.JsonSupportBank;
import com.evsarel.merchants.selectcity.City;
import com.evsarel.merchants.selectcity.CitySelect2Activity;
import com.evsarel.merchants.util.HttpUtils;
import com.evsarel.merchants.util.MessageHelper;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.RSAUtilEncrypt;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.evsarel.merchants.widget.ListDialog;
import com.evsarel.merchants.widget.MerchantInfoDialog;
import com.google.gson.Gson;

import java.util.ArrayList;

public class NewBankInfoActivity extends MyActionBarActivity {

    private EditText mCardId;
    private EditText mBankWebsite;
    private JsonSupportBank mJsonSupportBank;

    /**
     * Starts as an empty City so the picker always gets a non-null "city" extra, and is replaced
     * as a whole by the picker's result.
     */
    private City mCityClass = new City();
    /**
     * Filled by JsonSupportBank; an empty list means the names are not loaded yet, which is how
     * selectBank chooses between fetching and showing.
     */
    private ArrayList<String> mBankNameList = new ArrayList<String>();
    private TextView mBankSelect;
    private TextView mProvinceInfo;
    private TextView mCityInfo;

    private View mBankSelectLayout;
    /**
     * At most one submit task is tracked: confirmModified cancels a previous one and onDestroy
     * cancels the current one.
     */
    private ModifiedBankInfoTask infoTask;
    /**
     * Assigned in showPwdAlertDialog; the btn_ok branch of onClick reads it, so that branch relies
     * on the dialog having been shown first.
     */
    private EditText mComEditText;
    private AlertDialog mDialog;
    private ChangeAccountJsonObject bankEntity;

    private String[] bankLists;
    private ListDialog dialog;

    /**
     * Uses the row position directly as the index into bankLists, because
     * listDialogAdapter.getItem returns null, and then closes the list dialog.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mBankSelect.setText(bankLists[position]);
            dialog.dismiss();
        }
    };

    /**
     * Builds a new row for every position instead of reusing convertView, and stripes the rows:
     * position 0 is grey, 1 is white, 2 is grey again.
     */
    private BaseAdapter listDialogAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return bankLists != null ? bankLists.length : 0;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
            if (position % 2 == 0) {
                v.setBackgroundColor(getResources().getColor(R.color.stone_grey));
            } else {
                v.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
            TextView text = (TextView) v.findViewById(android.R.id.text1);
            // The inflated text1 starts empty on each new row, so appending yields just the bank
            // name.
            text.append(bankLists[position]);
            return v;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_bank_info);
        setActionBarTitle(R.string.modified_bank_info);
        setLeftButtonVisible(true);
        setRightButtonVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();
        // May be null when the extra is absent; the fields then keep their layout defaults.
        bankEntity = (ChangeAccountJsonObject) getIntent().getSerializableExtra("account_object");
        TextView accountName = (TextView) findViewById(R.id.account_name);
        accountName.setText(LoginMerchantsInfo.getTrueName());

        mBankSelectLayout = findViewById(R.id.bank_select_layout);
        mBankSelectLayout.setOnClickListener(this);
        mCardId = (EditText) findViewById(R.id.credid_card_id);
        mBankWebsite = (EditText) findViewById(R.id.bank_website);
        findViewById(R.id.confirm_modified).setOnClickListener(this);
        mBankSelect = (TextView) findViewById(R.id.bank_select);
        findViewById(R.id.bank_city_info_layout).setOnClickListener(this);
        findViewById(R.id.bank_city_info_layout_v2).setOnClickListener(this);
        mProvinceInfo = (TextView) findViewById(R.id.bank_city_info);
        mCityInfo = (TextView) findViewById(R.id.bank_city_info_v2);
        // Each nullable field falls back to "" so setText never gets null. mCityClass mirrors the
        // same province and city, so the picker opens at the current location and an unchanged
        // submit sends the same values.
        if (bankEntity != null) {
        mProvinceInfo.setText(bankEntity.getProvince() != null ? bankEntity.getProvince() : "");
        mCityInfo.setText(bankEntity.getCity() != null ? bankEntity.getCity() : "");
        mCityClass.setProvince(bankEntity.getProvince() != null ? bankEntity.getProvince() : "");
        mCityClass.setCity(bankEntity.getCity() != null ? bankEntity.getCity() : "");
        mCardId.setText(bankEntity.getBankAccount() != null ? bankEntity.getBankAccount() : "");
        mBankWebsite.setText(bankEntity.getSubBankName() != null ? bankEntity.getSubBankName() : "");
        mBankSelect.setText(bankEntity.getBankName() != null ? bankEntity.getBankName() : "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the one used to start CitySelect2Activity in onClick; any other
        // result code leaves the previous location in place.
        if (requestCode == 1) {
            if (resultCode == CitySelect2Activity.RESULT_CITY) {
                mCityClass = (City) data.getParcelableExtra("city");
                mProvinceInfo.setText(mCityClass.getProvince());
                mCityInfo.setText(mCityClass.getCity());
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bank_select_layout:
                selectBank();
                break;

            case R.id.bank_city_info_layout:
            case R.id.bank_city_info_layout_v2:
                Intent intent = new Intent(this, CitySelect2Activity.class);
                intent.putExtra("city", mCityClass);
                // The "district" flag is passed as true to the picker along with the current city.
                intent.putExtra("district", true);
                startActivityForResult(intent, 1);
                break;

            case R.id.confirm_modified:
                confirmModified();
                break;

            // The OK button inside the password dialog; showPwdAlertDialog registers this activity
            // as its listener. A blank password shows a toast and leaves the dialog open.
            case R.id.btn_ok:
                if ("".equals(mComEditText.getText().toString().trim())) {
                    ToastUtils.showToast(this, "请输入结算密码");
                    return;
                }
                if (mDialog != null) {
                    // Cancelling fires the dialog's cancel listener, which hides the keyboard,
                    // before the request is built.
                    mDialog.cancel();
                    commitPwdChangeAccount();
                }
                break;

            default:

                break;
        }
    }

    private void selectBank() {
        // On the first tap the layout is disabled while JsonSupportBank fills mBankNameList, so
        // repeated taps cannot start parallel fetches; later taps show the cached list.
        if (mBankNameList.size() <= 0) {
            mBankSelectLayout.setEnabled(false);
            mJsonSupportBank = new JsonSupportBank(this, mBankSelectLayout, mBankSelect, mBankNameList);
            mJsonSupportBank.execute(BANKURL);
        }else {
            MerchantInfoDialog.showMerchantInfoDialog(this, mBankSelect, mBankNameList, true);
        }
    }

    /**
     * Checks run in order: card number, branch name, bank, location. The first failure shows a
     * toast, and only when all pass does the password dialog open. Any earlier submit task is
     * cancelled before the bank check.
     */
    private void confirmModified(){
        if (mCardId.getText().toString().trim().equals("")) {
            ToastUtils.showToast(this, getString(R.string.toast_bank_card_empty));
        } else {
            if (mBankWebsite.getText().toString().trim().equals("")) {
                ToastUtils.showToast(this, "您还未输入网点名称");
            }else {
                if (infoTask != null) {
                    infoTask.cancel(true);
                    infoTask = null;
                }
                String bankName = mBankSelect.getText().toString().trim();
                // A bank label still equal to the select_bank placeholder counts as no bank
                // chosen.
                if (bankName.equals(getString(R.string.select_bank))) {
                    ToastUtils.showToast(this, getString(R.string.toast_bank_name_empty));
                } else {
                    // The location is judged by the two displayed labels being non-blank, not by
                    // the fields of mCityClass.
                    if (mCityClass != null && !mProvinceInfo.getText().toString().trim().equals("") && !mCityInfo.getText().toString().trim().equals("")) {
                        showPwdAlertDialog();
                    } else {
                        ToastUtils.showToast(this, getString(R.string.toast_select_city));
                    }
                }
            }
        }
    }

    /**
     * Province and city come from mCityClass rather than from the labels. If encryption throws, a
     * toast is shown and no request is sent.
     */
    private void commitPwdChangeAccount() {
        ChangeAccountJsonObject jsonObject = new ChangeAccountJsonObject();
        jsonObject.setBankAccount(mCardId.getText().toString().trim());
        jsonObject.setBankName(mBankSelect.getText().toString().trim());
        jsonObject.setCity(mCityClass.getCity());
        jsonObject.setSubBankName(mBankWebsite.getText().toString().trim());
        jsonObject.setProvince(mCityClass.getProvince());
        try {
            String encryptpass = RSAUtilEncrypt.encrypt2string(mComEditText.getText().toString().trim());
            jsonObject.setWithdrawPwd(encryptpass);
        } catch (Exception e) {
            ToastUtils.showToast(this, "提现密码错误");
            return;
        }
        Gson gson = new Gson();
        String json = gson.toJson(jsonObject);
        infoTask = new ModifiedBankInfoTask(json);
        // Below Honeycomb, plain execute is used; otherwise the task runs on PoolThread's executor
        // instead of AsyncTask's default serial executor, so it does not wait behind other tasks.
        if(!Screen.getIsAboveHoneycomb()){
            infoTask.execute(WEBURL + "/v1/authorization/changeAccount");
        }else{
            infoTask.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR,
                    WEBURL + "/v1/authorization/changeAccount");
        }
    }

    /**
     * Sends the prepared JSON by PUT, with the target URL as params[0].
     */
    private class ModifiedBankInfoTask extends JsonAsyncTask{
        private String json;

        public ModifiedBankInfoTask(String json) {
            super(NewBankInfoActivity.this);
            this.json = json;
        }

        @Override
        protected String doInBackground(String... params) {
            return MessageHelper.sendPUT(json, params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only a successful response shows the toast and returns to AccountManagerActivity;
            // otherwise the screen stays open with its input.
            if (HttpUtils.getMessageSuccss(NewBankInfoActivity.this, s)) {
                ToastUtils.showToast(NewBankInfoActivity.this, getString(R.string.toast_bank_info_modified_ok));
                mAppManager.backActivity(AccountManagerActivity.class);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling with true means onPostExecute will not run for these tasks, so neither can
        // touch this activity after it is destroyed.
        if (infoTask != null && !infoTask.isCancelled()) {
            infoTask.cancel(true);
            infoTask = null;
        }
        if(mJsonSupportBank != null && !mJsonSupportBank.isCancelled()){
            mJsonSupportBank.cancel(true);
            mJsonSupportBank = null;
        }
    }

    /**
     * The dialog is shown first, then its window content is replaced with view, so the button
     * listeners and mComEditText all belong to the layout the user actually sees.
     */
    private void showPwdAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.layout_dialog_input_pwd, null);
        mComEditText = (EditText) view.findViewById(R.id.dialog_commit_pwd);
        mDialog = builder.create();
        mDialog.setView(getLayoutInflater().inflate(R.layout.layout_dialog_input_pwd, null));
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        mDialog.getWindow().setContentView(view);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_canel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.cancel();
                }
            }
        });
        // Forces the keyboard open when the password field gains focus; the cancel listener below
        // hides it again when the dialog closes.
        mComEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                NewBankInfoActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
        mComEditText.setFocusable(true);
    }

}
