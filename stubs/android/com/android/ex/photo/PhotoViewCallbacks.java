/*
 * Stand-in for the platform photo viewer's com.android.ex.photo.PhotoViewCallbacks (AOSP
 * frameworks/opt/photoviewer, not served by any registry): what the photo pages ask of the activity
 * showing them, in the shape GalleryActivity implements.
 */
package com.android.ex.photo;

import android.database.Cursor;
import android.support.v4.app.Fragment;

import com.android.ex.photo.adapters.PhotoPagerAdapter;
import com.android.ex.photo.fragments.PhotoViewFragment;

public interface PhotoViewCallbacks {

    /**
     * A photo page, told about screen state changes and asked before the pager takes a drag.
     */
    public static interface OnScreenListener {

        void onFullScreenChanged(boolean fullScreen);

        /**
         * A page has been activated (the user touched the pager).
         */
        void onViewActivated();

        /**
         * @return true if the page wants a right-to-left drag starting at (origX, origY) for itself
         */
        boolean onInterceptMoveLeft(float origX, float origY);

        /**
         * @return true if the page wants a left-to-right drag starting at (origX, origY) for itself
         */
        boolean onInterceptMoveRight(float origX, float origY);
    }

    public static interface CursorChangedListener {

        void onCursorChanged(Cursor cursor);
    }

    void addScreenListener(int position, OnScreenListener listener);

    void removeScreenListener(int position);

    void addCursorListener(CursorChangedListener listener);

    void removeCursorListener(CursorChangedListener listener);

    void setViewActivated(int position);

    void onNewPhotoLoaded(int position);

    void toggleFullScreen();

    boolean isFragmentActive(Fragment fragment);

    void onFragmentVisible(Fragment fragment);

    boolean isFragmentFullScreen(Fragment fragment);

    void onCursorChanged(PhotoViewFragment fragment, Cursor cursor);

    PhotoPagerAdapter getAdapter();
}
