/*
 * Deletes files and directory trees under a path with java.io.File, going depth-first so each
 * subdirectory is emptied before its own delete. Exceptions are printed and swallowed rather than
 * thrown.
 */
package com.game.xg.lib.update.utils;

import android.util.Log;

import com.game.xg.lib.XGLogger;

import java.io.File;

public class FileUtils {

	/**
	 * 删除指定文件夹下所有文件
	 */
	public static boolean delAllFile(String path) {
		boolean flag = false;
		try {
			File file = new File(path);
			if (!file.exists()) {
				return flag;
			}
			if (!file.isDirectory()) {
				return flag;
			}
			String[] tempList = file.list();
			File temp = null;
			Log.d(XGLogger.Tag, "delAllFile: tempList" + file + tempList);
			if (tempList == null) {
				Log.d(XGLogger.Tag, "delAllFile tempList is null !");
				return false;
			}
			Log.d(XGLogger.Tag, "delAllFile: tempList: " + tempList.toString());
			for (int i = 0; i < tempList.length; i++) {
				// Avoids a doubled separator when the path already ends in one, e.g. "/a/" plus
				// "b" gives "/a/b".
				if (path.endsWith(File.separator)) {
					temp = new File(path + tempList[i]);
				} else {
					temp = new File(path + File.separator + tempList[i]);
				}
				if (temp.isFile()) {
					temp.delete();
				}
				if (temp.isDirectory()) {
					delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
					delFolder(path + "/" + tempList[i]);// 再删除空文件夹
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 删除文件
	 */
	public static boolean delFile(String path) {

		// An empty path returns false without touching the filesystem; otherwise the result is
		// whatever File.delete reports.
		if (StringUtils.isEmpty(path)) {
			return false;
		}

		File file = new File(path);
		if (file.exists()) {
			return file.delete();
		}

		return false;
	}

	/**
	 * 删除文件夹
	 */
	public static void delFolder(String folderPath) {
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			new File(folderPath).delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
