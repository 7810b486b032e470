/*
 * Holds the updater's message ids and its two listener interfaces. OnUpdateListener covers the
 * update as a whole, from start and progress to the downloaded APK path or failure.
 * OnDownloadListener covers a download's own states.
 */
package com.game.xg.lib.update;

/**
 * The updater's messages and listeners.
 */
public class Constant {
    public enum MSG_ID {
        MSG_ON_START, MSG_ON_PROGRESS, MSG_ON_DOWNLOAD_FINISH, MSG_ON_FAILED, MSG_ON_UPDATE_EXCEPTION, MSG_ON_CANCLE
    }

    public interface OnUpdateListener {
        void onStartUpdate();

        void onProgress(int percent);

        /**
         * Receives the local path of the downloaded APK.
         */
        void onApkDownloadFinish(String apkPath);

        void onUpdateFailed();

        void onUpdateException();

        void onUpdateCanceled();
    }

    public interface OnDownloadListener {
        void onCanceled();

        void onException();

        void onFailed();

        void onPaused();

        void onProgress(int currentProgress);

        void onSuccess();
    }
}
