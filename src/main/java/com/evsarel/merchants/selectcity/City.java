/*
 * Province and city pair returned by the city picker, made Parcelable so it can travel in an
 * Intent extra.
 */
package com.evsarel.merchants.selectcity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选中的省份和城市
 */
public class City implements Parcelable {

	private String province;
	private String city;

	public City() {
	}

	public City(String province, String city) {
		this.province = province;
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in createFromParcel: province first, then city.
		dest.writeString(province);
		dest.writeString(city);
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		@Override
		public City createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first readString fills province and
			// the second fills city.
			return new City(source.readString(), source.readString());
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};
}
