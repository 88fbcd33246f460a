/*
 * Answers questions about payment channels from the list that ObjectWrite.getChannelList returns:
 * whether a channel code is enabled, and what remark text it carries.
 */
package com.evsarel.merchants.util;

import android.content.Context;

import com.evsarel.merchants.bean.PaychannelV2;

import java.util.ArrayList;

public class ChannelUtils {
	/**
	 * 判断是否支持通道
	 */
	public static boolean isSupport(Context context , String channelCode) {
		ArrayList<PaychannelV2> list = ObjectWrite.getChannelList(context);
		if (list == null || list.size() == 0||channelCode==null||"".equals(channelCode)) {
			return false;
		} else {
			for (int i = 0; i < list.size(); i++) {
				// Only the first entry with a matching code decides; its status must be the string
				// "1", and any other value, including null, gives false.
				if(channelCode.equals(list.get(i).getChannelCode())){
					if("1".equals(list.get(i).getStatus())){
						return true;
					}else{
						return false;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 获取通道的备注信息
	 */
	public static String getRemark(Context context , String channelCode) {
		// The result starts with a newline, and each non-empty remark adds its text plus a
		// newline, so remark1 "a" and remark3 "c" give "\na\nc\n". Unlike isSupport, every
		// matching entry adds its remarks, and with no match the result stays "\n".
		String remark="\n";
		ArrayList<PaychannelV2> list = ObjectWrite.getChannelList(context);
		if (list == null || list.size() == 0) {
			return remark;
		} else {
			for (int i = 0; i < list.size(); i++) {
				if (channelCode.equals(list.get(i).getChannelCode())) {
					String r1=list.get(i).getRemark1();
					if(r1!=null&&!"".equals(r1)){
						remark=remark+r1+"\n";
					}
					String r2=list.get(i).getRemark2();
					if(r2!=null&&!"".equals(r2)){
						remark=remark+r2+"\n";
					}
					String r3=list.get(i).getRemark3();
					if(r3!=null&&!"".equals(r3)){
						remark=remark+r3+"\n";
					}
				}
			}
		}
		return remark;
	}
}
