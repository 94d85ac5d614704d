/*
 * Keeps drawables by URI in an access-ordered map and drops the least recently used ones once
 * their estimated byte total reaches a limit set as a fraction of the VM's maximum heap. put and
 * remove keep the running size in step with the map, and both put and get call ensureSize, which
 * trims from the oldest end.
 */
package com.obreto.android.list.prefetcher;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DrawableCache extends LinkedHashMap<Uri, Drawable> {
    private long mCurrentSize = 0;
    private final long mMaxSize;

    public DrawableCache(double memoryPercentage) {
        // Passing true makes iteration follow access order, which ensureSize relies on to find the
        // oldest entries first.
        super(10, 0.75f, true);

        // Example: a 256 MB maximum heap and 0.125 give a limit of 33554432 bytes.
        mMaxSize = Math.round(Runtime.getRuntime().maxMemory() * memoryPercentage);
    }

    @Override
    public Drawable get(Object key) {
        ensureSize();

        return super.get(key);
    }

    @Override
    public Drawable put(Uri key, Drawable value) {
        if (value != null) {
            mCurrentSize += getByteCount(value);
        }

        Drawable previous = super.put(key, value);

        // A replaced drawable no longer counts towards the cache size.
        if (previous != null) {
            mCurrentSize -= getByteCount(previous);
        }

        ensureSize();

        return value;
    }

    @Override
    public Drawable remove(Object key) {
        Drawable value = super.remove(key);

        if (value != null) {
            mCurrentSize -= getByteCount(value);
        }

        return value;
    }

    private void ensureSize() {
        // Trimming runs while the size is at or above the limit, so a newly put drawable can
        // itself be evicted if removing older entries is not enough.
        if (mCurrentSize >= mMaxSize) {
            // Entries are in access order, so the least recently used come first.
            Iterator<Map.Entry<Uri, Drawable>> iterator = entrySet().iterator();

            while (iterator.hasNext() && (mCurrentSize >= mMaxSize)) {
                Drawable value = iterator.next().getValue();

                if (value != null) {
                    mCurrentSize -= getByteCount(value);
                }

                iterator.remove();
            }
        }
    }

    private static long getByteCount(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            if (bitmap != null) {
                // Example: rows of 1600 bytes and a height of 300 give 480000 bytes; drawables
                // without a bitmap count as 0.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        }

        return 0;
    }
}
