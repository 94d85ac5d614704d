/*
 * Stand-in for the platform photo viewer's com.android.ex.photo.adapters.PhotoPagerAdapter (AOSP
 * frameworks/opt/photoviewer, not served by any registry): the type of the adapter of a photo pager.
 * GalleryActivity names it only as the return type of PhotoViewCallbacks.getAdapter.
 */
package com.android.ex.photo.adapters;

import android.support.v4.view.PagerAdapter;

public abstract class PhotoPagerAdapter extends PagerAdapter {
}
