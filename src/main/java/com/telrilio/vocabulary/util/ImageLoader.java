/*
 * loadImage tags the target with a fresh token in sRequests. It then answers from memory or gives
 * the URL to a pool of three daemon threads. On a worker, load reads the disk file named by the
 * URL's MD5, or downloads the image, decodes it and moves it into picDir. Every result passes
 * through deliver, which checks the token. The token map and thread pool are static; each instance
 * has only its own directories.
 */
package com.telrilio.vocabulary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures by URL through a memory cache shared by all loaders, a disk cache under picDir and
 * the network, and hands each result to the listener on the main thread. Only the latest request
 * made for a target view is delivered; the loader never sets the image itself.
 */
public class ImageLoader {
	/**
	 * The budget is in bytes, since sizeOf counts getByteCount. It is an eighth of the heap limit,
	 * capped at 32 MiB. Example: a 192 MiB limit gives 24 MiB.
	 */
	private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * Weak keys let a discarded view drop out of the map. The values are bare tokens compared by
	 * identity.
	 */
	private static final Map<View, Object> sRequests = new WeakHashMap<View, Object>();
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final String mPicDir;
	private final String mTempDir;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, String picDir, String tempDir) {
		mPicDir = picDir;
		mTempDir = tempDir;
	}

	public void loadImage(final String url, final View target, final OnLoadListener listener) {
		// A new token on every call makes any earlier pending request for the same target stale.
		final Object request = new Object();
		synchronized (sRequests) {
			sRequests.put(target, request);
		}
		Bitmap cached = (url == null || url.length() == 0) ? null : sMemoryCache.get(url);
		// An empty URL or a cache hit needs no worker, and an empty URL delivers null. On the main
		// thread the listener runs before loadImage returns.
		if (url == null || url.length() == 0 || cached != null) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				deliver(request, cached, target, listener);
			} else {
				post(request, cached, target, listener);
			}
			return;
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = load(url);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// Only successful decodes go into memory, so a failed URL is fetched again next
				// time. The failure still reaches the listener as null.
				if (bitmap != null) {
					sMemoryCache.put(url, bitmap);
				}
				post(request, bitmap, target, listener);
			}
		});
	}

	private void post(final Object request, final Bitmap bitmap, final View target,
			final OnLoadListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				deliver(request, bitmap, target, listener);
			}
		});
	}

	private void deliver(Object request, Bitmap bitmap, View target, OnLoadListener listener) {
		synchronized (sRequests) {
			// A token that no longer matches means a newer loadImage call owns the target, so this
			// result is dropped.
			if (sRequests.get(target) != request) {
				return;
			}
			sRequests.remove(target);
		}
		if (listener != null) {
			listener.onLoad(bitmap, target);
		}
	}

	private Bitmap load(String url) throws IOException {
		String name = hash(url);
		// With no picDir, nothing is read from or kept on disk, and every memory miss downloads
		// again.
		File picFile = isEmpty(mPicDir) ? null : new File(mPicDir, name);
		if (picFile != null && picFile.isFile()) {
			Bitmap bitmap = decode(picFile);
			if (bitmap != null) {
				return bitmap;
			}
		}
		// Temp files go to tempDir, otherwise next to the cache file, otherwise to the system temp
		// directory.
		File tempDir = !isEmpty(mTempDir) ? new File(mTempDir) : picFile != null ? picFile.getParentFile() : null;
		File tempFile;
		if (tempDir != null) {
			tempDir.mkdirs();
			tempFile = File.createTempFile(name, ".tmp", tempDir);
		} else {
			tempFile = File.createTempFile(name, ".tmp");
		}
		try {
			if (!download(url, tempFile)) {
				return null;
			}
			Bitmap bitmap = decode(tempFile);
			// The file moves into the cache only after it decodes, so a download that does not
			// decode is never kept. Copying is the fallback when rename fails.
			if (bitmap != null && picFile != null) {
				picFile.getParentFile().mkdirs();
				picFile.delete();
				if (!tempFile.renameTo(picFile)) {
					write(new FileInputStream(tempFile), picFile);
				}
			}
			return bitmap;
		} finally {
			tempFile.delete();
		}
	}

	private static Bitmap decode(File file) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(file);
		try {
			copy(in, bytes);
		} finally {
			in.close();
		}
		byte[] data = bytes.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private static boolean download(String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(20000);
		connection.setRequestMethod("GET");
		try {
			// Any status other than 200 counts as a failure, and the empty temp file is deleted in
			// load.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			write(connection.getInputStream(), file);
			return true;
		} finally {
			connection.disconnect();
		}
	}

	private static void write(InputStream in, File file) throws IOException {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	private static String hash(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each digest byte becomes two lowercase hex digits, giving a 32-character name.
				// The hashCode fallback is used only if MD5 or UTF-8 is unavailable.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public interface OnLoadListener {
		void onLoad(Bitmap bitmap, View targetView);
	}
}
