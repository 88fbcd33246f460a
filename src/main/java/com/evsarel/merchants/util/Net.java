package com.evsarel.merchants.util;

/**
 * 封装Http请求
 * 
 */
public interface Net extends HttpRequestInfo {
}
