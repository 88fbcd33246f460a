/*
 * Declares a compile-time DEBUG flag, fixed at false, for classes implementing this interface.
 */
package com.evsarel.merchants;

public interface DebugTest {
    // 测试状态
    public static final boolean DEBUG = false;
}
