package com.game.xg.lib.update.download;

public class DownloadHelper {
    /**
     * The last path segment of the URL, without query or fragment: http://h/a/game.apk?v=2 gives
     * game.apk.
     */
    public static String getUrlFileName(String url) {
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
