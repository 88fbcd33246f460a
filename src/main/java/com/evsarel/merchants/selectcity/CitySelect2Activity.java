/*
 * Two-step picker driven by a JSON resource: the list shows provinces first, a tap swaps in that
 * province's cities, and a tap on a city returns the pair. mProvince records which step is active
 * and steers both item clicks and back navigation, and mItems is refilled in place so the one
 * ArrayAdapter serves both levels.
 */
package com.evsarel.merchants.selectcity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.activity.MyActionBarActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 省市选择: 先选省份, 再选城市, 以结果码 8 和 extra "city" (City) 返回
 */
public class CitySelect2Activity extends MyActionBarActivity implements AdapterView.OnItemClickListener {

	public static final int RESULT_CITY = 8;

	/**
	 * R.raw.city: {"省份": ["城市", ...]}
	 */
	private JSONObject mData;

	private ArrayList<String> mItems = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	/**
	 * 已选的省份, null 表示正在选省份
	 */
	private String mProvince;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city2);
		setActionBarTitle(R.string.select_city);
		setLeftButtonVisible(true);
		setRightButtonVisible(false);

		ListView listView = (ListView) findViewById(R.id.lv_city);
		mAdapter = new ArrayAdapter<String>(this, R.layout.city_item, R.id.tv_city, mItems);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		try {
			// If the resource cannot be read or parsed, an empty object is used and the list shows
			// no provinces.
			mData = new JSONObject(readCityData());
		} catch (Exception e) {
			mData = new JSONObject();
		}
		showProvinces();
	}

	/**
	 * Reads the whole resource into bytes before decoding as UTF-8, so a multi-byte character
	 * split across two 1024-byte reads still decodes correctly.
	 */
	private String readCityData() throws Exception {
		InputStream in = getResources().openRawResource(R.raw.city);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private void showProvinces() {
		mProvince = null;
		mItems.clear();
		Iterator<String> keys = mData.keys();
		while (keys.hasNext()) {
			mItems.add(keys.next());
		}
		mAdapter.notifyDataSetChanged();
	}

	private void showCities(String province) {
		mProvince = province;
		mItems.clear();
		// optJSONArray returns null for an unknown province or a non-array value, which leaves the
		// city list empty.
		JSONArray cities = mData.optJSONArray(province);
		for (int i = 0; cities != null && i < cities.length(); i++) {
			mItems.add(cities.optString(i));
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String item = mItems.get(position);
		if (mProvince == null) {
			showCities(item);
			return;
		}
		Intent data = new Intent();
		data.putExtra("city", new City(mProvince, item));
		setResult(RESULT_CITY, data);
		finish();
	}

	/**
	 * 选城市时返回到省份列表
	 */
	@Override
	protected void back() {
		// Back from the city list returns to the provinces instead of closing; only at the
		// province level does the default back run.
		if (mProvince != null) {
			showProvinces();
		} else {
			super.back();
		}
	}

	@Override
	public void onBackPressed() {
		// Sends the system back key through the same two-level logic.
		back();
	}
}
