/*
 * Process-wide singleton holding a stack of open activities, so any screen can be finished
 * individually, by class, or all at once. Every finish path goes through finishActivity(Activity),
 * which removes the entry before calling finish.
 */
package com.evsarel.merchants.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用中打开的界面的栈: 界面在 onCreate 时入栈, onDestroy 时出栈
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加界面到栈顶
	 */
	public void addActivity(Activity activity) {
		// An activity already on the stack is ignored, so it is never listed twice.
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 结束栈顶的界面
	 */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	/**
	 * 结束指定的界面
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束指定类的所有界面
	 */
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy because finishActivity removes entries from the stack; only exact
		// class matches count, not subclasses.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 结束所有界面
	 */
	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			finishActivity(activity);
		}
		activityStack.clear();
	}

	/**
	 * 回到指定类的界面: 结束它上面的所有界面
	 */
	public void backActivity(Class<?> cls) {
		int index = -1;
		// Searches from the top so the nearest instance survives: with stack A, B, C, D and target
		// B, index is 1, and D then C are finished.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (activityStack.get(i).getClass().equals(cls)) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			return;
		}
		while (activityStack.size() > index + 1) {
			finishActivity(activityStack.lastElement());
		}
	}

	/**
	 * 退出应用: 结束所有界面 (不结束进程)
	 */
	public void AppExit(Context context) {
		finishAllActivity();
	}
}
