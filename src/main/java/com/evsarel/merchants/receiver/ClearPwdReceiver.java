/*
 * On the date-change broadcast, clears the remembered password and the check_box flag in the
 * LoginInfo preferences unless the stored day equals today's day of month.
 */
package com.evsarel.merchants.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evsarel.merchants.DebugTest;

import java.util.Calendar;

/**
 * 广播接受者   接收隔天的时间广播
 * 隔天的时间广播
 *
 */
public class ClearPwdReceiver extends BroadcastReceiver implements DebugTest{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(Intent.ACTION_DATE_CHANGED.equals(intent.getAction())){
			int today=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			SharedPreferences sp=context.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
			int day=sp.getInt("day", 0);
			// A missing day reads as 0, which no day of month equals, so it always clears; only
			// the day of month is compared, so a stored 5 still matches on the 5th of the next
			// month and nothing is cleared.
			if(today!=day){
				SharedPreferences.Editor editor=sp.edit();
				editor.putInt("check_box", 0);
				editor.putString("password", "");
				editor.commit();
			}
		}
	}

}
