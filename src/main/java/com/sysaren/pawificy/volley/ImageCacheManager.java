/*
 * A singleton whose init creates a Volley DiskBasedCache in the given folder and loads it.
 */
package com.sysaren.pawificy.volley;

import android.content.Context;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * The app's image cache: a Volley disk cache in a folder of its own.
 */
public class ImageCacheManager {
    public enum ImageCacheType {
        COMPLEX
    }

    private static final ImageCacheManager INSTANCE = new ImageCacheManager();
    private DiskBasedCache mDiskCache;

    public static ImageCacheManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String cacheDir, int cacheSize, ImageCacheType type) {
        // cacheSize is the byte limit that Volley trims the cache to.
        mDiskCache = new DiskBasedCache(new File(cacheDir), cacheSize);
        // initialize scans the existing cache files, and it does so on the thread that calls init.
        mDiskCache.initialize();
    }
}
