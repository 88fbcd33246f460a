/*
 * Returns the device id from TelephonyManager; getDeviceId needs the READ_PHONE_STATE permission.
 */
package com.evsarel.merchants.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 
 * 获取手机IMEI号
 *
 */
public class PhoneInfo {
	
	  public String getDeviceId(Context context)
	  {
	    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    return  tm.getDeviceId();
	  }
	
}
