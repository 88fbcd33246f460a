/*
 * Static helpers: screen size from display metrics, today's date string, phone and ID number
 * checks, card number masking, and a shared, static map of image paths keyed by view id for the
 * voucher upload.
 */
package com.evsarel.merchants.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 屏幕、时间、号码校验等工具
 */
public class Screen {

	/**
	 * 上传凭证时各图片位置 (控件 id) 对应的本地图片路径
	 */
	public static Map<Integer, String> mImageUriMap = new HashMap<Integer, String>();

	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] ID_CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public static boolean getIsAboveHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 当前日期, 如 2015-06-01
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getSystemTimeStr() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 11位手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		// The pattern is a 1, then a digit from 3 to 9, then nine digits: "13800138000" passes and
		// "1390013" does not.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 身份证号: 15位, 或18位 (末位为校验码, 可为X)
	 */
	public static boolean isIdentityId(String id) {
		if (id == null) {
			return false;
		}
		// The 15-digit form checks only that the month is 01–12 and the day is 01–31, not whether
		// that day exists in the month. It has no checksum.
		if (id.matches("^\\d{6}\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$")) {
			return true;
		}
		if (!id.matches("^\\d{6}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]$")) {
			return false;
		}
		// The first 17 digits are weighted and summed, and the sum mod 11 picks the expected check
		// character. For 110105198503071230 the sum is 199, 199 mod 11 = 1, and ID_CHECK_CODES[1]
		// is '0', which matches the last digit.
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		// toUpperCase lets a lower-case x match the 'X' check code.
		return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES[sum % 11];
	}

	/**
	 * 卡号只显示前4位和后4位, 如 6222 **** **** 1234
	 */
	public static String hideCardNoV2(String cardNo) {
		if (cardNo == null || cardNo.length() < 8) {
			return cardNo;
		}
		return cardNo.substring(0, 4) + " **** **** " + cardNo.substring(cardNo.length() - 4);
	}

	/**
	 * 卡号只显示后4位, 如 **** **** **** 1234
	 */
	public static String hideCardNoV3(String cardNo) {
		if (cardNo == null || cardNo.length() < 4) {
			return cardNo;
		}
		return "**** **** **** " + cardNo.substring(cardNo.length() - 4);
	}
}
