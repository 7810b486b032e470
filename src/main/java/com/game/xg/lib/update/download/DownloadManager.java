/*
 * Downloads one URL to a file on a new background thread and reports progress, success, failure,
 * exception or cancel through an OnDownloadListener, whose calls arrive on that thread.
 * startDownload resets the cancel flag and stores the target folder and path in the shared
 * singleton before the thread starts. download writes to that path, and clearAllCacheFile and
 * getDownloadFilePath read the same fields later.
 */
package com.game.xg.lib.update.download;

import android.util.Log;

import com.game.xg.lib.XGLogger;
import com.game.xg.lib.update.Constant;
import com.game.xg.lib.update.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP on a background thread, reporting progress in percent. An HTTP
 * error status is a failure, an I/O error an exception.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    /**
     * Volatile because cancelDownload sets it on another thread while the download loop checks it
     * between reads.
     */
    private volatile boolean canceled;
    private String downloadDir;
    private String downloadFilePath;

    public static DownloadManager getInstance() {
        return instance;
    }

    public void startDownload(final String url, final String dir, final String fileName, final Constant.OnDownloadListener listener) {
        canceled = false;
        downloadDir = dir;
        downloadFilePath = new File(dir, fileName).getAbsolutePath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, listener);
            }
        }, "apk-download").start();
    }

    private void download(String url, Constant.OnDownloadListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status but 200 ends in onFailed before any file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(XGLogger.Tag, "download failed, HTTP " + connection.getResponseCode() + ": " + url);
                listener.onFailed();
                return;
            }
            // -1 when the server sends no length; progress then stays at 0.
            long total = connection.getContentLengthLong();
            File file = new File(downloadFilePath);
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked only after a read returns, so a cancel takes effect at the next
                    // buffer; the partly written file stays on disk.
                    if (canceled) {
                        listener.onCanceled();
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // Example: total 200000 and done 8192 give 819200 / 200000 = 4. The long
                    // multiply keeps done * 100 from overflowing an int past about 21 MB.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Reports only when the whole percent changes, not after every 8 KB buffer.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onProgress(percent);
                    }
                }
            }
            // Reached after try-with-resources has closed both streams, so the file is complete
            // when onSuccess runs.
            listener.onSuccess();
        } catch (IOException e) {
            Log.w(XGLogger.Tag, "download exception: " + e);
            listener.onException();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void cancelDownload() {
        canceled = true;
    }

    /**
     * Deletes the APK files left in the download folder.
     */
    public void clearAllCacheFile() {
        // downloadDir is null until the first startDownload, and listFiles gives null for a
        // missing folder; either way there is nothing to delete.
        File[] files = downloadDir == null ? null : new File(downloadDir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().endsWith(".apk")) {
                FileUtils.delFile(file.getAbsolutePath());
            }
        }
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }
}
