/*
 * Sets up a cache map from string keys to soft references of drawables, a pool of five worker
 * threads, and a Handler. Soft references let the system reclaim cached drawables when memory runs
 * low.
 */
package com.jalveza.yiqisi2107.game.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
		
    public Map<String, SoftReference<Drawable>> imageCache;
    private ExecutorService executor;//线程池
    private final Handler handler;

    public AsyncImageLoader() {
        imageCache = new HashMap<String, SoftReference<Drawable>>();
        executor = Executors.newFixedThreadPool(5); 
        // new Handler() binds to the current thread's looper, so the constructor must run on a
        // thread that has one.
        handler = new Handler();
    }
}
