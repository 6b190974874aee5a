/*
 * Returns a drawable at once when it is held in memory or in the SD-card cache. Otherwise it
 * returns null, downloads the file on a pool thread into the cache, and later hands the decoded
 * drawable to the callback on the main thread. Every path that gets a drawable also stores it in a
 * soft-reference map keyed by URL.
 */
package com.jalveza.yiqisi2107.utils;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 图片加载：内存缓存、SD卡缓存，都没有时下载 */
public class ImageLoader {

	/**
	 * Fixed at class load from the external storage root; AppInitializer creates this folder.
	 */
	public static String cacheDir = Environment.getExternalStorageDirectory() + "/easyplay/cache/";

	public interface ImageLoadCallback {
		void onImageLoaded(ImageView imageView, Drawable drawable, String url);
	}

	/**
	 * Guarded by its own lock because pool threads write to it; the soft references may be cleared
	 * under memory pressure, and then the file cache is tried.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * At most three downloads run at once; more wait in the queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());

	public Drawable loadDrawable(final ImageView imageView, final String url, final ImageLoadCallback callback) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(url);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		// The cache file name is the URL's hash in hex, e.g. hashCode 255 gives "ff".
		final File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
		if (file.exists()) {
			Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
			// A file that cannot be decoded falls through to a fresh download.
			if (drawable != null) {
				remember(url, drawable);
				return drawable;
			}
		}
		executor.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream is = conn.getInputStream();
					file.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int n;
					while ((n = is.read(buffer)) != -1) {
						fos.write(buffer, 0, n);
					}
					fos.close();
					is.close();
					final Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
					if (drawable != null) {
						remember(url, drawable);
						// Posted to the main looper so the callback may touch the view.
						handler.post(new Runnable() {
							public void run() {
								callback.onImageLoaded(imageView, drawable, url);
							}
						});
					}
				} catch (Exception e) {
					// 下载失败时保留占位图
				}
			}
		});
		return null;
	}

	private void remember(String url, Drawable drawable) {
		synchronized (imageCache) {
			imageCache.put(url, new SoftReference<Drawable>(drawable));
		}
	}
}
