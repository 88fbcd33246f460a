/*
 * Shows the merchant's details, taken from a ViewMerchantInfo passed as the "merchant_info" extra.
 * It also links to screens for changing the phone number, password and bank account. initView
 * looks up the labels and registers this activity on three rows. initValue appends each value
 * after the label text already in the layout.
 */
package com.evsarel.merchants.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.ChangeAccountJsonObject;
import com.evsarel.merchants.bean.ViewMerchantInfo;
import com.evsarel.merchants.util.Net;
import com.evsarel.merchants.util.ToastUtils;

public class MerchantsInfoActivity extends MyActionBarActivity implements Net {
	private ViewMerchantInfo mMerchantInfo;
	private TextView mStoreName;
	private TextView mRegisterLevel;
	private TextView mOperateType;
	private TextView mBusinessAddress;
	private TextView mMerchantsName;
	private TextView mIdNo;
	private TextView mTelephoneNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The extra may be absent, leaving mMerchantInfo null; initValue and onClick both check
		// for that.
		mMerchantInfo = (ViewMerchantInfo) intent.getSerializableExtra("merchant_info");
		setContentView(R.layout.activity_merchants_info);
		setLeftButtonVisible(true);
		setRightButtonVisible(true);
		setActionBarTitle(R.string.merchant_info);
		// initValue writes into the TextViews found in initView, so those views must already be
		// looked up when it runs.
		initValue();
	}

	protected void initView() {
		super.initView();
		mStoreName = (TextView) findViewById(R.id.store_name);
		mRegisterLevel = (TextView) findViewById(R.id.register_level);
		mOperateType = (TextView) findViewById(R.id.operate_type);
		mBusinessAddress = (TextView) findViewById(R.id.business_address);
		mMerchantsName = (TextView) findViewById(R.id.merchants_name);
		mIdNo = (TextView) findViewById(R.id.id_no);
		mTelephoneNo = (TextView) findViewById(R.id.telephone);
		findViewById(R.id.layout_telephone).setOnClickListener(this);
		findViewById(R.id.layout_password_setting).setOnClickListener(this);
		findViewById(R.id.layout_bankcard_info).setOnClickListener(this);
	}
	
	private void initValue() {
		if (mMerchantInfo != null) {
			mStoreName.append(mMerchantInfo.getMerchantName());
			mRegisterLevel.append(mMerchantInfo.getRateLevel() + "级商户");
			// Shown as first and second category joined by a slash.
			mOperateType.append(mMerchantInfo.getFirstClass() + "/" + mMerchantInfo.getSecondClass());
			// Province, city and street are joined with no separator.
			mBusinessAddress.append(mMerchantInfo.getProvince() + mMerchantInfo.getCity() + mMerchantInfo.getStreet());
			mMerchantsName.append(mMerchantInfo.getBsName());
			mIdNo.append(mMerchantInfo.getIdCard());
			mTelephoneNo.append(mMerchantInfo.getBsTelephone());
		}
	}

	protected void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		// The parent handles its own views first; the switch then covers the three rows registered
		// in initView.
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.layout_telephone:
			// 修改电话号码
			intent = new Intent(this, ModifyPhoneNumberActivity.class);
			// Passes the current phone number, or null when no merchant info arrived.
			intent.putExtra("old_phone", mMerchantInfo != null ? mMerchantInfo.getBsTelephone() : null);
			startActivity(intent);
			break;
		case R.id.layout_password_setting:
			// 修改密码
			startActivity(new Intent(this, ModifiedPasswordActivity.class));
			break;
		case R.id.layout_bankcard_info:
			// 银行账号
			if(mMerchantInfo != null) {
				// Copies only the bank fields into a ChangeAccountJsonObject that goes to the bank
				// edit screen as an extra.
				ChangeAccountJsonObject jsonObject = new ChangeAccountJsonObject();
				jsonObject.setBankAccount(mMerchantInfo.getBankAccount());
				jsonObject.setBankName(mMerchantInfo.getBankName());
				jsonObject.setProvince(mMerchantInfo.getBankProvince());
				jsonObject.setCity(mMerchantInfo.getBankCity());
				jsonObject.setSubBankName(mMerchantInfo.getSubBankName());
				intent = new Intent(this, ModifiedBankInfoActivity.class);
				intent.putExtra("account_object", jsonObject);
				startActivity(intent);
			} else {
				// Without merchant info there is nothing to edit, so only a toast is shown.
				ToastUtils.showToast(this, getString(R.string.toast_bank_info_null));
			}
			break;
		}
	}
}
