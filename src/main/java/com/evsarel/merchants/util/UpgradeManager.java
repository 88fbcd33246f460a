/*
 * Checks a server for a newer app build, asks the user, downloads the APK to a fixed path on
 * external storage, and offers it for installation from a notification. autoUpgrade stores the
 * context and notification manager in static fields, then runs UpgradeTask, whose result JSON
 * decides whether to show the upgrade dialog. Confirming starts DownloadTask, which streams the
 * file while showNotify, updateNotify and finishNotify keep one notification current. The static
 * views and notification are created by showNotify, so updateNotify and finishNotify rely on it
 * having run first. Before the install intent is offered, hasSameSignature must accept the
 * downloaded archive.
 */
package com.evsarel.merchants.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.evsarel.merchants.R;
import com.evsarel.merchants.json.AbstractAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpgradeManager {
    private UpgradeManager() {

    }

    /**
     * One id is shared by show, update, finish and cancel, so every call replaces the same
     * notification instead of adding another.
     */
    private static final int ID_NOTIFY = 1234;
    /**
     * Every download overwrites this one file, and finishNotify points its install intent at the
     * same path.
     */
    private static final String APK_PATH =
            Environment.getExternalStorageDirectory() + "/fiwspay/merchants.apk";
    /**
     * Set by each autoUpgrade call and read by both tasks and all helpers, so a later call
     * replaces the context an earlier download still uses.
     */
    private static Context mContext;
    private static NotificationManager mNotifiMgr;
    private static Notification notification;
    private static RemoteViews views;

    /**
     * 调用升级方法，url为升级地址
     * 
     * @param context 上下文
     * @param url 升级地址
     */
    public static void autoUpgrade(Context context, String url) {
        mContext = context;
        mNotifiMgr = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Older platforms use plain execute(); newer ones run the task on PoolThread's executor.
        if (!Screen.getIsAboveHoneycomb()) {
            new UpgradeTask().execute(url);
        } else {
            new UpgradeTask().executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, url);
        }
    }

    /**
     * 升级任务类
     */
    static class UpgradeTask extends AbstractAsyncTask {
        /**
         * Stays null when the context is not an Activity, which is why onPostExecute checks it
         * before dismissing.
         */
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog needs an Activity window, so other contexts get no loading screen.
            if (null != mContext && mContext instanceof Activity) {
                mProgressDialog = new ProgressDialog(mContext);
                View view = ((Activity) mContext).getLayoutInflater().inflate(
                        R.layout.loading_progress, null);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
                // The custom layout replaces the dialog's content after show(), and the window is
                // then sized to the full screen.
                mProgressDialog.getWindow().setContentView(view);
                WindowManager.LayoutParams lp = mProgressDialog.getWindow().getAttributes();
                lp.width = Screen.getScreenWidth((Activity) mContext);
                lp.height = Screen.getScreenHeight((Activity) mContext);
                mProgressDialog.getWindow().setAttributes(lp);
            }
        }
        
        @Override
        protected void onPostExecute(String result) {
            // 非Activity上下文时不会创建进度框
            if (null != mProgressDialog) {
                mProgressDialog.dismiss();
            }
            // A null or empty result from the base task is treated as a network failure.
            if(null != result && !("").equals(result)){
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // All four keys are required; a missing or mistyped one throws JSONException
                    // and shows the exception_info toast.
                    int newVersion = jsonObj.getInt("newversion");
                    final int filelen = jsonObj.getInt("filelen");
                    String feature = jsonObj.getString("feature");
                    final String apkurl = jsonObj.getString("apkurl");

                    // For example, installed 12 and server 13 prompts the user; 13 or lower shows
                    // the "latest" toast. getCurrVersion returns 0 on failure, so any positive
                    // server version then prompts.
                    int currVersion = getCurrVersion(mContext);
                    // 如果服务器版本大于当前版本
                    if (currVersion < newVersion) {
                        // 提示用户是否下载
                        new AlertDialog.Builder(mContext)
                                .setTitle("新版本")
                                .setMessage(feature)
                                .setPositiveButton("升级",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                // filelen and apkurl are final so this listener can
                                                // pass them to the download task.
                                                if(!Screen.getIsAboveHoneycomb()){
                                                    new DownloadTask(filelen).execute(apkurl);
                                                }else{
                                                    new DownloadTask(filelen).executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, apkurl);
                                                }
                                            }
                                        }).setNegativeButton("取消", null).show();
                    } else {
                        ToastUtils.showToast(mContext, mContext.getString(R.string.txt_examine_latest));
                    }
                } catch (JSONException e) {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.exception_info));
                }
            }else{
                ToastUtils.showToast(mContext,mContext.getString(R.string.toast_network_error) );
            }
        }
    }

    /**
     * 下载任务类
     */
    static class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Expected size in bytes from the server, used both as the percentage denominator and as
         * the progress bar maximum.
         */
        private int filelen;
        /**
         * Written on the background thread and read in onPostExecute to choose between the failure
         * and success paths.
         */
        private boolean rejected;

        public DownloadTask(int filelen) {
            super();
            this.filelen = filelen;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download, creating the views and notification that
            // updateNotify later changes.
            showNotify();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the number of bytes written so far, not a percentage.
            updateNotify(filelen, values[0]);
        }

        @Override
        protected String doInBackground(String... params) {

            InputStream is = null;
            FileOutputStream fos = null;
            File file = new File(APK_PATH);

            // The directory may not exist on first use, and FileOutputStream fails without it.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Any status other than 200 marks the task rejected and returns at once; the
                // finally block still runs with both streams null.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    fos = new FileOutputStream(file);

                    byte[] buf = new byte[1024];
                    int progress = 0;
                    int count = 0;
                    int len = -1;
                    while (-1 != (len = is.read(buf))) {
                        fos.write(buf, 0, len);

                        progress += len;

                        // Multiplying as long avoids overflow: for files above about 21 MB,
                        // progress * 100 would exceed the int range.
                        int curr = (int) (progress * 100L / filelen);

                        // Publishes about every 4 percent. Starting from count 0, curr 1 publishes
                        // and count becomes 1; the next publish needs curr above 4, then above 8,
                        // and so on.
                        if (curr > count * 4) {
                            count++;
                            publishProgress(progress);
                        }
                    }
                    fos.flush();
                } else {
                    rejected = true;
                    return null;
                }
            } catch (MalformedURLException e) {
                // Connection and read failures are only logged; control falls through to the file
                // check below, which decides rejection.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A missing file, or one whose package or signature differs from the installed app, is
            // deleted and the task is marked rejected.
            if (!file.exists() || !hasSameSignature(file)) {
                file.delete();
                rejected = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (rejected) {
                // Removes the progress notification so no stale download entry remains.
                mNotifiMgr.cancel(ID_NOTIFY);
                ToastUtils.showToast(mContext, mContext.getString(R.string.toast_network_error));
                return;
            }
            // Only reached when the file exists and passed the signature check.
            finishNotify();

            ToastUtils.showToast(mContext, "下载完成,请点击通知栏完成升级");
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean hasSameSignature(File file) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (null == archive || null == archive.signatures
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element, so the same signatures in a different
            // order would not match.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private static void showNotify() {

        // An empty intent is the content intent while downloading; finishNotify later replaces it
        // with the install intent.
        Intent intent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

        // Kept in a static field so updateNotify and finishNotify can change these views and
        // repost the same notification object.
        views = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification);

        notification = new NotificationCompat.Builder(mContext)
                .setContent(views)
                .setSmallIcon(R.drawable.app_icon)
                .setTicker("升级")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .build();

        mNotifiMgr.notify(ID_NOTIFY, notification);
    }

    private static void updateNotify(int max, int progress) {

        // max and progress are both byte counts; for example, 250000 of 1000000 shows "25%".
        views.setProgressBar(R.id.progressBar1, max, progress, false);
        Log.e("下载进度", "下载文件长度" + progress);
        Log.e("下载进度", "总长度" + max);
        views.setTextViewText(R.id.textView1, "下载进度  " + (progress * 100 / max) + "%");

        // Posting again under ID_NOTIFY updates the existing notification in place.
        mNotifiMgr.notify(ID_NOTIFY, notification);
    }

    private static void finishNotify() {
        // Hides the bar so only the completion text remains.
        views.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
        views.setTextViewText(R.id.textView1, "下载完成,点击升级");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(APK_PATH);
        // ACTION_VIEW with the package-archive MIME type on the file URI makes a tap open the
        // system package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

        notification.contentIntent = contentIntent;
        // The final repost plays the default sound to signal completion.
        notification.defaults = Notification.DEFAULT_SOUND;
        mNotifiMgr.notify(ID_NOTIFY, notification);
    }

    /**
     * Returns the installed versionCode, or 0 if the package lookup fails.
     */
    public static int getCurrVersion(Context context) {
        PackageManager pm;
        PackageInfo pi;
        int version = 0;
        try {
            // 获取包管理者(manage package),获取所有清单文件的内容
            pm = context.getPackageManager();
            // 获取指定包名的清单文件信息(主要是包名、版本信息)
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    
    public static String getCurrVersionName(Context context) {
        PackageManager pm;
        PackageInfo pi;
        String versionName = "";
        try {
            // 获取包管理者(manage package),获取所有清单文件的内容
            pm = context.getPackageManager();
            // 获取指定包名的清单文件信息(主要是包名、版本信息)
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            // For example, versionName "2.1" becomes "V2.1"; a failed lookup leaves the empty
            // string.
            versionName = "V"+pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
