package com.evsarel.merchants;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the tests: AsyncTasks on the calling thread, the main looper, the app's toasts. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs every AsyncTask on the calling thread; idle() then delivers its result. */
	public static void runTasksInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the latest toast, which ToastUtils shows in its own layout. */
	public static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
	}
}
