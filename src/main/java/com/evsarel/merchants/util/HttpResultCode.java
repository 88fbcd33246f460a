package com.evsarel.merchants.util;

/**
 *  Http返回码
 *
 */
public interface HttpResultCode {

	/**
	 * 成功
	 */
	public static final String RESULT_OK = "00";

	/**
	 * 错误
	 */
	public static final String RESULT_ERR = "99";

	/**
	 * 超时
	 */
	public static final String RESULT_TIMEOUT = "98";

}
