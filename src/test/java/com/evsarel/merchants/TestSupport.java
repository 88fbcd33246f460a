/*
 * Test helpers that drive the app under Robolectric. server() readies MerchantServer and makes
 * AsyncTasks run inline; signIn, signInClerk and the open helpers then fill in and click the real
 * screens and start whatever each screen launched. Every click is followed by idle(), so results
 * posted to the main looper arrive before the next step. start builds an activity from the
 * component an intent names. stopCountdowns and lastToast deal with the countdown threads and with
 * ToastUtils' custom toast view.
 */
package com.evsarel.merchants;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsarel.merchants.v2.activity.LoginActivity;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.MerchantServer;

/** Shared steps of the tests: AsyncTasks on the calling thread, the main looper, the app's toasts. */
public final class TestSupport {

	private TestSupport() {
	}

	public static final String MERCHANT = "13800138000";
	public static final String MERCHANT_PASSWORD = "123456";
	public static final String WITHDRAW_PASSWORD = "654321";

	/** The server stand-in, started once per JVM and reseeded for each test; tasks run inline. */
	public static MerchantServer server() {
		try {
			MerchantServer server = MerchantServer.startOnce();
			server.reset();
			runTasksInline();
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			return server;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Signs in on the v2 login screen; returns the login screen, whose next started activity is what followed. */
	public static LoginActivity signIn(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.edit_user)).setText(name);
		((TextView) login.findViewById(R.id.edit_pwd)).setText(password);
		login.findViewById(R.id.login).performClick();
		// The login task has already run inline. idle delivers its result on the main looper,
		// where the next activity gets started.
		idle();
		return login;
	}

	/** Signs the merchant's clerk in (termId 88000001); returns the login screen, as signIn does. */
	public static LoginActivity signInClerk() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.type_img).performClick();
		((TextView) login.findViewById(R.id.edit_user)).setText(MERCHANT);
		((TextView) login.findViewById(R.id.edit_pwd)).setText("111111");
		((TextView) login.findViewById(R.id.edit_clerk)).setText("88000001");
		login.findViewById(R.id.login).performClick();
		idle();
		return login;
	}

	/** Signs the merchant in and opens the screen that follows the login (the main menu). */
	public static Activity signInMerchant() {
		Intent next = shadowOf(signIn(MERCHANT, MERCHANT_PASSWORD)).getNextStartedActivity();
		return start(next);
	}

	/** Signs the merchant in and opens what the main menu's tile at that position opens. */
	public static <T extends Activity> T openTile(int position) {
		Activity menu = signInMerchant();
		// idle lets the menu's posted work finish before the grid's child at that position is
		// looked up.
		idle();
		GridView grid = (GridView) menu.findViewById(R.id.grid_menu);
		grid.performItemClick(grid.getChildAt(position), position, 0);
		return startNext(menu);
	}

	/** Signs the merchant in and opens the account centre by the main menu's account icon. */
	public static <T extends Activity> T openAccountCentre() {
		Activity menu = signInMerchant();
		menu.findViewById(R.id.img_accountCenter).performClick();
		return startNext(menu);
	}

	private static <T extends Activity> T startNext(Activity from) {
		T next = start(shadowOf(from).getNextStartedActivity());
		idle();
		return next;
	}

	/** Starts the activity that an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// The intent needs an explicit component. Its class name is loaded, and the activity
			// is built with that intent and taken through setup.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Ends the SMS-code countdowns (HandlerThreads named "count"), so that no tick of a finished
	 * test reaches the main looper of the next one.
	 */
	public static void stopCountdowns() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof HandlerThread && "count".equals(thread.getName())) {
				((HandlerThread) thread).quit();
				// Each join waits at most 3 seconds, so a thread that does not stop delays the
				// test instead of hanging it.
				thread.join(3000);
			}
		}
	}

	/** Runs every AsyncTask on the calling thread; idle() then delivers its result. */
	public static void runTasksInline() {
		// With Runnable::run, the background work runs on the calling thread when a task is
		// executed. The result is still posted, so it needs idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	public static void idle() {
		// Runs every task that is due on the paused main looper, such as posted task results. The
		// clock is not advanced, so delayed messages stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text a screen's TextView shows. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the latest toast, which ToastUtils shows in its own layout. */
	public static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		// Gives null when no toast has been shown since the last reset.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
	}
}
