/*
 * Prefetches images for list positions: for each position in a requested range it asks the
 * subclass for URIs, skips those already cached or in flight, and queues a Volley image request
 * for the rest. Decoded bitmaps, or the error drawable on failure, go into one cache shared by all
 * instances, and listeners are notified so views can read them back with getDrawable.
 * setDrawableCache must be called before any instance is constructed, or the constructor throws.
 * Requests are tagged with their instance so onDestroy can cancel them.
 */
package com.obreto.android.list.prefetcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class DrawablePrefetcher extends Prefetcher {
    private RequestQueue mRequestQueue;

    private Set<Uri> mLoadingUris = new HashSet<>();
    /**
     * Static, so the same cache serves every instance of every subclass.
     */
    private static Map<Uri, Drawable> mDrawableCache;
    private Drawable mErrorDrawable;

    protected DrawablePrefetcher(RequestQueue requestQueue) {
        mRequestQueue = requestQueue;

        // Limits the lookahead to three items beyond the visible range.
        setPrefetchSize(3);

        if (mDrawableCache == null) {
            throw new IllegalStateException("No drawable cache set");
        }
    }

    public static void setDrawableCache(Map<Uri, Drawable> cache) {
        mDrawableCache = cache;
    }

    @Override
    public final void onFetchForwards(int firstRequiredItem, int lastRequiredItem) {
        for (int i = firstRequiredItem; i <= lastRequiredItem; i++) {
            loadPosition(i);
        }
    }

    @Override
    public final void onFetchBackwards(int firstRequiredItem, int lastRequiredItem) {
        // Walks downwards so that, when scrolling back, the positions nearest the visible range
        // are queued before those further up.
        for (int i = lastRequiredItem; i >= firstRequiredItem; i--) {
            loadPosition(i);
        }
    }

    @Override
    public final void onDestroy() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(this);
        }
    }

    private void loadPosition(int position) {
        Set<Uri> uris = getDrawableUris(position);

        if (uris == null) {
            // Nothing to load for this position.
            return;
        }

        for (final Uri uri : uris) {
            // mLoadingUris prevents a second request for a URI already in flight; it is cleared on
            // both success and error.
            if (!mDrawableCache.containsKey(uri)) {
                if (mLoadingUris.contains(uri)) {
                    // We've already got a request for this URI.
                    continue;
                }

                if (Log.isLoggable(LOG_TAG, Log.VERBOSE)) {
                    Log.v(LOG_TAG, "Fetching drawable at position " + position);
                }

                Response.Listener<Bitmap> responseListener = new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        Drawable drawable = new BitmapDrawable(Resources.getSystem(), bitmap);

                        // The drawable is cached before listeners are told, so a listener calling
                        // getDrawable finds it.
                        mDrawableCache.put(uri, drawable);

                        mLoadingUris.remove(uri);

                        notifyListeners();
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DrawablePrefetcher.class.getSimpleName(),
                                "Couldn't load drawable: " + uri, error);

                        mLoadingUris.remove(uri);

                        // With no error drawable nothing is cached, so a later pass over the same
                        // position requests the URI again.
                        if (mErrorDrawable != null) {
                            mDrawableCache.put(uri, mErrorDrawable);

                            notifyListeners();
                        }
                    }
                };

                ImageRequest request = new ImageRequest(uri.toString(),
                        responseListener,
                        0, 0, // No maxWidth, maxHeight
                        null, // No decodeConfig
                        errorListener);

                // Tagged so that onDestroy() can cancel it.
                request.setTag(this);

                // Marked as loading before queuing, so another position in the same pass that
                // shares this URI does not queue a duplicate.
                mLoadingUris.add(uri);

                mRequestQueue.add(request);
            } else {
                // A URI that is already cached still notifies listeners, once for each such URI in
                // the pass.
                notifyListeners();
            }
        }
    }

    public void setErrorDrawable(Drawable drawable) {
        mErrorDrawable = drawable;
    }

    /**
     * Gets a set of URIs to check when deciding if a position needs loading.
     *
     * @param position the position to check.
     * @return the set of URIs to check, or null if no URI needs loading.
     */
    protected abstract Set<Uri> getDrawableUris(int position);

    public final Drawable getDrawable(Uri imageUri) {
        // Returns null when the cache has no entry for the URI.
        return mDrawableCache.get(imageUri);
    }
}
