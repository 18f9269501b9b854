/*
 * Static helpers with no shared state. getCacheSize and cleanCache walk the same directories from
 * cacheDirs: Settings.PIC_PATH, TEMP_PATH and DOWNLOAD_MP3_PATH, skipping any path that is null or
 * empty.
 */
package com.telrilio.vocabulary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.telrilio.vocabulary.common.Settings;

import java.io.File;

/**
 * Toasts, the network check and the picture/temp/audio cache.
 */
public class CommonUtils {

	public static void showToast(Context context, String message) {
		// A null message shows as an empty toast and is not passed on.
		Toast.makeText(context, message == null ? "" : message, Toast.LENGTH_SHORT).show();
	}

	public static boolean checkNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Returns true only when an active network is connected; having no active network counts
		// as offline.
		return info != null && info.isConnected();
	}

	public static long getCacheSize() {
		long size = 0;
		for (File dir : cacheDirs()) {
			size += sizeOf(dir);
		}
		return size;
	}

	public static void cleanCache(Context context) {
		for (File dir : cacheDirs()) {
			deleteFiles(dir);
		}
	}

	private static File[] cacheDirs() {
		String[] paths = { Settings.PIC_PATH, Settings.TEMP_PATH, Settings.DOWNLOAD_MP3_PATH };
		int count = 0;
		File[] dirs = new File[paths.length];
		for (String path : paths) {
			if (path != null && path.length() > 0) {
				dirs[count++] = new File(path);
			}
		}
		// Example: if TEMP_PATH is empty, count is 2 and the result holds just the picture and
		// audio directories.
		File[] result = new File[count];
		System.arraycopy(dirs, 0, result, 0, count);
		return result;
	}

	private static long sizeOf(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	private static void deleteFiles(File dir) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteFiles(child);
			} else {
				// Only files are deleted. The directories themselves stay, and the results of
				// delete are ignored.
				child.delete();
			}
		}
	}
}
