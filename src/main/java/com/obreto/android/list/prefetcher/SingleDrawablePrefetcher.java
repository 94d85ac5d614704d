/*
 * Adapts DrawablePrefetcher for positions with at most one image by wrapping the result of
 * getDrawableUri in a set.
 */
package com.obreto.android.list.prefetcher;

import android.net.Uri;

import com.android.volley.RequestQueue;

import java.util.HashSet;
import java.util.Set;

public abstract class SingleDrawablePrefetcher extends DrawablePrefetcher {
    protected SingleDrawablePrefetcher(RequestQueue requestQueue) {
        super(requestQueue);
    }

    @Override
    protected final Set<Uri> getDrawableUris(int position) {
        Set<Uri> urls = new HashSet<>();

        Uri url = getDrawableUri(position);

        // A null URI gives an empty set, so that position simply loads nothing.
        if (url != null) {
            urls.add(url);
        }

        return urls;
    }

    protected abstract Uri getDrawableUri(int position);
}
