/*
 * Shows the merchant's current bank account read from the "account_object" extra: account holder
 * name, bank, masked card number, branch, province and city. Its button forwards the same object
 * to NewBankInfoActivity to edit the account, and shows an error toast instead when no account
 * object was received.
 */
package com.evsarel.merchants.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.ChangeAccountJsonObject;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;

/**
 * 修改银行卡信息页面Activity
 * 
 */
public class ModifiedBankInfoActivity extends MyActionBarActivity {
	/**
	 * May be null when the extra is missing. initView then leaves the bank fields empty, and
	 * onClick refuses to continue.
	 */
	private ChangeAccountJsonObject bankEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取intent传来的对象
		Intent intent = getIntent();
		bankEntity = (ChangeAccountJsonObject) intent.getSerializableExtra("account_object");

		setContentView(R.layout.activity_modified_bank_info);
		setActionBarTitle(R.string.modified_bank_info);

		setLeftButtonVisible(true);
		setRightButtonVisible(false);
	}

	@Override
	protected void initView() {
		super.initView();
		TextView mAccountName = (TextView) findViewById(R.id.account_name_v2);
		TextView mBankName = (TextView) findViewById(R.id.bank_name);
		TextView mBankcard = (TextView) findViewById(R.id.bank_card);
		TextView mProvince = (TextView) findViewById(R.id.province);
		TextView mCity = (TextView) findViewById(R.id.city);
		TextView mBankWebsite = (TextView) findViewById(R.id.bank_website);

		// append keeps the view's existing text and adds the holder's name, or nothing when
		// LoginMerchantsInfo has no name.
		mAccountName.append(LoginMerchantsInfo.getTrueName() != null ? LoginMerchantsInfo.getTrueName() : "");

		if (bankEntity != null) {
			mBankName.setText(bankEntity.getBankName() != null ? bankEntity.getBankName() : "");
			// Only a masked form of the card number, from Screen.hideCardNoV2, is shown.
			mBankcard.setText(bankEntity.getBankAccount() != null ? Screen.hideCardNoV2(bankEntity.getBankAccount()) : "");
			mBankWebsite.setText(bankEntity.getSubBankName() != null ? bankEntity.getSubBankName() : "");

			// Province is cleared only when both values are missing. Otherwise both are set, even
			// if one of them is null.
			if (bankEntity.getProvince() == null && bankEntity.getCity() == null) {
				mProvince.setText("");
			} else {
				mProvince.setText(bankEntity.getProvince());
				mCity.setText(bankEntity.getCity());
			}
		}

		// The activity itself handles the click. super.onClick runs first in onClick, so base
		// handling still happens.
		findViewById(R.id.modified_bank_info).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.modified_bank_info:
			if (bankEntity == null) {
				ToastUtils.showToast(this, "银行卡信息读取失败，请重试");
			} else {
				// 跳转到修改银行卡页面
				Intent intent = new Intent(this, NewBankInfoActivity.class);
				// The unchanged account object is passed on under the same extra key that this
				// screen read.
				intent.putExtra("account_object", bankEntity);
				startActivity(intent);
			}

			break;
		default:
			break;
		}
	}
}
