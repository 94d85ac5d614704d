/*
 * Stand-in for the platform photo viewer's com.android.ex.photo.fragments.PhotoViewFragment (AOSP
 * frameworks/opt/photoviewer, not served by any registry): the type of a photo page. GalleryActivity
 * names it only as a parameter type of PhotoViewCallbacks.onCursorChanged.
 */
package com.android.ex.photo.fragments;

import android.support.v4.app.Fragment;

public class PhotoViewFragment extends Fragment {
}
