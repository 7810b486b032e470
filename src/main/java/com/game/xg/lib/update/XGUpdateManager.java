/*
 * Runs an in-app APK update: it downloads a file through DownloadManager, shows progress in a
 * modal dialog and, on success, opens the downloaded file with the system package installer.
 * Download callbacks are turned into Messages keyed by the ordinal of Constant.MSG_ID and queued
 * on a Handler, which forwards them to mOnUpdateListener to update or close the dialog. The
 * failure, exception and cancel cases also delete the cached APK files. The class is a lazily
 * created singleton, and init must run before startToUpdate because it stores the activity and
 * creates the download manager and dialog that the later steps use.
 */
package com.game.xg.lib.update;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.game.xg.lib.XGLogger;
import com.game.xg.lib.XGResourceUtils;
import com.game.xg.lib.core.XGAppActivityBase;
import com.game.xg.lib.update.download.DownloadHelper;
import com.game.xg.lib.update.download.DownloadManager;
import com.game.xg.lib.update.utils.AppUtils;
import com.game.xg.lib.update.utils.StringUtils;

import java.io.File;

public class XGUpdateManager
{
    private DownloadManager mDownloadManager;

    private ProgressDialog mProgressDialog;

    /**
     * Turns update events into UI changes: it shows the dialog on start, moves its bar on
     * progress, and dismisses it when the run ends by install, failure, exception or cancel.
     */
    private Constant.OnUpdateListener mOnUpdateListener = new Constant.OnUpdateListener()
    {
        public void onStartUpdate()
        {
            mProgressDialog.show();
        }

        // The percent goes straight onto a bar whose max is 100, so a value of 45 fills 45% of it.
        public void onProgress(int percent)
        {
            mProgressDialog.setProgress(percent);
        }

        public void onApkDownloadFinish(String apkPath)
        {
            Log.d(XGLogger.Tag, "newest apk download finish. apkPath: " + apkPath);
            dismissProgressDialog();
            installApk(apkPath);
        }

        public void onUpdateFailed()
        {
            XGUpdateManager.this.showToast("update failed.");
            dismissProgressDialog();
        }

        public void onUpdateException()
        {
            XGUpdateManager.this.showToast("update exception.");
            dismissProgressDialog();
        }

        public void onUpdateCanceled()
        {
            XGUpdateManager.this.showToast("update cancled.");
            dismissProgressDialog();
        }
    };
    /**
     * Created without a Looper argument, so it runs on the Looper of the thread that first
     * constructs the singleton. Creating it from the main thread keeps the dialog updates on the
     * UI thread.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Rebuilds the enum from the ordinal that sendMessage wrote. A what value outside the
            // enum's range would throw ArrayIndexOutOfBoundsException.
            switch (Constant.MSG_ID.values()[msg.what])
            {
                case MSG_ON_START:
                    if (mOnUpdateListener != null) {
                        mOnUpdateListener.onStartUpdate();
                    }
                    break;
                case MSG_ON_PROGRESS:
                    if (mOnUpdateListener != null) {
                        mOnUpdateListener.onProgress((Integer) msg.obj);
                    }
                    break;
                case MSG_ON_DOWNLOAD_FINISH:
                    if (mOnUpdateListener != null) {
                        mOnUpdateListener.onApkDownloadFinish((String)msg.obj);
                    }
                    break;
                case MSG_ON_FAILED:
                    if (mOnUpdateListener != null) {
                        mOnUpdateListener.onUpdateFailed();
                    }
                    Log.w(XGLogger.Tag, "MSG_ON_FAILED");
                    // The three error-ending cases delete all cached APK files after notifying the
                    // listener, so no file from the ended run stays in the cache.
                    clearCacheApkFile();
                    break;
                case MSG_ON_UPDATE_EXCEPTION:
                    if (mOnUpdateListener != null) {
                        mOnUpdateListener.onUpdateException();
                    }
                    Log.w(XGLogger.Tag, "MSG_ON_UPDATE_EXCEPTION");
                    clearCacheApkFile();
                    break;
                case MSG_ON_CANCLE:
                    if (mOnUpdateListener != null) {
                        mOnUpdateListener.onUpdateCanceled();
                    }
                    Log.w(XGLogger.Tag, "MSG_ON_CANCLE");
                    clearCacheApkFile();
                    break;
                default:
                    break;
            }
        }
    };

    private void cancleUpdate() {
        mDownloadManager.cancelDownload();
    }

    private void clearCacheApkFile() {
        Log.d(XGLogger.Tag, "清除所有的apk文件");
        mDownloadManager.clearAllCacheFile();
    }

    /**
     * Resets the bar to 0 before hiding, so the next run starts from an empty bar. The dismiss
     * call is skipped when the dialog is already hidden.
     */
    private void dismissProgressDialog()
    {
        this.mProgressDialog.setProgress(0);
        if (this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
        }
    }

    /**
     * Posts MSG_ON_START first, so the dialog shows before any progress arrives. The file name is
     * taken from the URL, and each DownloadManager callback is forwarded as a Message instead of
     * touching the UI directly.
     */
    private void downloadNewestApkFile(String url, String dir)
    {
        sendMessage(Constant.MSG_ID.MSG_ON_START, null);
        String fileName = DownloadHelper.getUrlFileName(url);
        this.mDownloadManager.startDownload(url, dir, fileName, new Constant.OnDownloadListener()
        {
            public void onCanceled()
            {
                sendMessage(Constant.MSG_ID.MSG_ON_CANCLE, null);
            }

            public void onException()
            {
                sendMessage(Constant.MSG_ID.MSG_ON_UPDATE_EXCEPTION, null);
            }

            public void onFailed()
            {
                sendMessage(Constant.MSG_ID.MSG_ON_FAILED, null);
            }

            // A pause is reported as a cancel, so the dialog closes and the cached files are
            // cleared.
            public void onPaused()
            {
                sendMessage(Constant.MSG_ID.MSG_ON_CANCLE, null);
            }

            public void onProgress(int currentProgress)
            {
                sendMessage(Constant.MSG_ID.MSG_ON_PROGRESS, currentProgress);
            }

            public void onSuccess()
            {
                // The path is read from DownloadManager at the moment of success and travels in
                // msg.obj to installApk.
                sendMessage(Constant.MSG_ID.MSG_ON_DOWNLOAD_FINISH, mDownloadManager.getDownloadFilePath());
            }
        });
    }

    /**
     * Being volatile lets the double-checked creation in getInstance publish a fully built object
     * to other threads.
     */
    private static volatile XGUpdateManager manager;

    /**
     * Although static, it is set through init, and initProgressDialog and installApk read it, so
     * init must have run first.
     */
    private static XGAppActivityBase s_activity;

    public static XGUpdateManager getInstance()
    {
        if (manager == null) {
            synchronized (XGUpdateManager.class)
            {
                if (manager == null) {
                    manager = new XGUpdateManager();
                }
            }
        }
        return manager;
    }

    private void initProgressDialog()
    {
        // Uses the app's DialogTheme style and the xg_update_title and xg_update_content strings
        // looked up by name. The max of 100 matches the percent values passed to onProgress.
        this.mProgressDialog = new ProgressDialog(this.s_activity, XGResourceUtils.getStyleId(this.s_activity,"DialogTheme"));
        this.mProgressDialog.setTitle(this.s_activity.getString(XGResourceUtils.getStringId(this.s_activity,"xg_update_title")));
        this.mProgressDialog.setMessage(this.s_activity.getString(XGResourceUtils.getStringId(this.s_activity,"xg_update_content")));
        this.mProgressDialog.setMax(100);
        // A missing package only loses the dialog icon: the exception is printed and setup
        // continues.
        try
        {
            String packageName = this.s_activity.getPackageName();
            Drawable icon = s_activity.getPackageManager()
                    .getApplicationIcon( packageName );
            this.mProgressDialog.setIcon(icon);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back presses and outside touches cannot close the dialog, so it stays until
        // dismissProgressDialog runs.
        this.mProgressDialog.setCancelable(false);
        this.mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Opens the downloaded file with ACTION_VIEW and the APK MIME type so the system installer
     * handles it. An empty path only logs an error and returns.
     */
    private void installApk(String apkPath) {
        if (StringUtils.isEmpty(apkPath))
        {
            Log.e(XGLogger.Tag, "apkPath is null.");
            return;
        }
        File file = new File(apkPath);

        final Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d(XGLogger.Tag, "installApk: "+AppUtils.getContext());
            Log.d(XGLogger.Tag, "s_activity.getPackageName: "+s_activity.getPackageName());
            Uri apkUri = FileProvider.getUriForFile(s_activity, s_activity.getPackageName() + ".fileProvider", file);
            Log.d(XGLogger.Tag, "apkUri: "+apkUri.toString() + "   "+apkUri.getPath());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }
        else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        s_activity.startActivity(intent);
    }

    /**
     * Message.obtain takes a Message from the shared pool, and sendMessage queues it, so the
     * listener runs on the handler's thread in the order the callbacks arrived.
     */
    private void sendMessage(Constant.MSG_ID msgId, Object obj)
    {
        Message msg = Message.obtain();
        msg.what = msgId.ordinal();
        msg.obj = obj;
        this.handler.sendMessage(msg);
    }

    /**
     * Must be called before startToUpdate: it stores the activity, sets up AppUtils, takes the
     * DownloadManager instance and builds the dialog. Calling it again replaces the dialog.
     */
    public void init(XGAppActivityBase activity) {
        this.s_activity = activity;
        AppUtils.init(activity);
        this.mDownloadManager = DownloadManager.getInstance();
        initProgressDialog();
        Log.d(XGLogger.Tag, "XGUpdateManager init");
    }

    /**
     * Builds the Toast inside the Runnable handed to AppUtils.runOnUIThread, using AppUtils'
     * context rather than the stored activity.
     */
    public void showToast(final String message)
    {
        AppUtils.runOnUIThread(new Runnable()
        {
            public void run()
            {
                Toast.makeText(AppUtils.getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * dir is the parent folder for the downloaded APK, and the file name itself comes from the
     * URL.
     */
    public void startToUpdate(String newestApkDownloadUrl, String localApkFileParentPath)
    {
        Log.d(XGLogger.Tag, "startToUpdate apkUrl: " + newestApkDownloadUrl + ", fileParentPath: " + localApkFileParentPath);
        downloadNewestApkFile(newestApkDownloadUrl, localApkFileParentPath);
    }
}
