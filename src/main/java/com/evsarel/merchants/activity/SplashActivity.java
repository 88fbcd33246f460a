/*
 * Entry screen that first registers the device with the push service and then branches on a stored
 * launch counter. On the first launch it shows BannerFragment inside the container layout.
 * Otherwise it fades in the splash layout and, after a delay, opens the v2 LoginActivity and
 * finishes itself. This class only reads the isFirst preference and never writes it.
 */
package com.evsarel.merchants.activity;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.animation.AnimationUtils;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.evsarel.merchants.R;
import com.evsarel.merchants.util.Utils;
import com.evsarel.merchants.v2.activity.BannerFragment;

public class SplashActivity extends FragmentActivity {

	/**
	 * The handler is created during construction on the main thread, so the delayed navigation
	 * runs on the main thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Push registration runs on every launch, before either branch is chosen.
		pushBaidu();
		if (isFirstLuancherApp()){
			setContentView(R.layout.activity_splash_main);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.container, new BannerFragment());
			ft.commit();
			
		} else {
			setContentView(R.layout.activity_splash);
			// 执行动画
			findViewById(R.id.layout_login).startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.alpha));
			// 执行跳转
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent i = new Intent(SplashActivity.this,
							com.evsarel.merchants.v2.activity.LoginActivity.class);
					startActivity(i);

					// Finishing removes the splash from the back stack, so pressing back from
					// login does not return here.
					SplashActivity.this.finish();
				}
			}, 1500); // 延迟1.5秒
			
		}
	}

	private boolean isFirstLuancherApp(){
		// The preferences file is named after the package. A missing isFirst key reads as 0, so a
		// fresh install counts as a first launch, while any other value, e.g. 1, takes the splash
		// branch.
		SharedPreferences sp = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
		int sequence = sp.getInt("isFirst", 0);
		// 检查是否是第一次启动
		if (sequence == 0){
			return true;
		} else {
			return false;
		}
	}

	private void pushBaidu() {
		// The log cache in Utils is filled before the push service starts.
		Utils.logStringCache = Utils.getLogText(getApplicationContext());

		Resources resource = this.getResources();
		// Notification layout, view and drawable ids are looked up by name at run time;
		// getIdentifier returns 0 for a name that does not exist.
		String pkgName = this.getPackageName();

		// Push: 以apikey的方式登录，apikey存放于manifest文件中
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(SplashActivity.this, "api_key"));
		// Push: 打开支持地理位置的推送的开关
		PushManager.enableLbs(getApplicationContext());

		// Push: 设置自定义的通知样式
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				getApplicationContext(), resource.getIdentifier(
						"notification_custom_builder", "layout", pkgName),
				resource.getIdentifier("notification_icon", "id", pkgName),
				resource.getIdentifier("notification_title", "id", pkgName),
				resource.getIdentifier("notification_text", "id", pkgName));
		// FLAG_AUTO_CANCEL removes the notification when it is tapped; the defaults add sound and
		// vibration.
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
		// The status bar icon is the application icon from ApplicationInfo.
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier(
				"notify_shang", "drawable", pkgName));
		// 通知栏样式ID为1
		PushManager.setNotificationBuilder(this, 1, cBuilder);
	}

}
