/*
 * Base for the app's screens: each instance registers with the shared AppManager when created and
 * is removed when destroyed. On creation and on every resume it copies the saved login fields from
 * the package-named SharedPreferences into the static LoginMerchantsInfo, so screens read current
 * values even after another screen has changed them. It also offers a static connectivity check.
 */
package com.evsarel.merchants.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.util.AppManager;

/**
 * Activities that skip these lifecycle calls would not be tracked by AppManager.finishAllActivity
 * or get their login data refreshed.
 */
public class BaseActivity extends Activity {
    protected AppManager mAppManager ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppManager = AppManager.getAppManager();

        // Registering here is what lets finishAllActivity close this screen on logout.
        mAppManager.addActivity(this);

        getAuthToken();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAppManager.finishActivity(this);

    }


    /**
     * 检测网络是否连接
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network yields false; otherwise the result is that network's isAvailable().
        return (networkInfo == null) ? false : networkInfo.isAvailable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAuthToken();
    }

    private void getAuthToken() {
        // Missing keys load as "" or 0L, so LoginMerchantsInfo never gets null from this method.
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        LoginMerchantsInfo.setAuthToken(sp.getString("authToken", ""));
        LoginMerchantsInfo.setLoginName(sp.getString("loginName", ""));
        LoginMerchantsInfo.setUserId(sp.getLong("userId", 0L));
        LoginMerchantsInfo.setUserType(sp.getString("userType", ""));
        LoginMerchantsInfo.setTrueName(sp.getString("trueName", ""));
        LoginMerchantsInfo.setLoginTime(sp.getString("loginTime", ""));
        LoginMerchantsInfo.setMerchantName(sp.getString("merchantName", ""));
        LoginMerchantsInfo.setClerkName(sp.getString("clerkName", ""));
        LoginMerchantsInfo.setSupportWechat(sp.getString("supportWechat", ""));
        LoginMerchantsInfo.setRateLevel(sp.getString("rateLevel", ""));

    }


}
