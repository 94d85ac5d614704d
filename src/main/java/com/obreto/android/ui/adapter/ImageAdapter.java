package com.obreto.android.ui.adapter;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obreto.android.ui.GalleryActivity;

import java.util.List;

/**
 * Pages through images, one {@link GalleryActivity.ImageFragment} per {@link Uri}.
 */
public class ImageAdapter extends FragmentStatePagerAdapter {
    private final List<Uri> mUris;

    public ImageAdapter(FragmentManager fragmentManager, List<Uri> uris) {
        super(fragmentManager);
        mUris = uris;
    }

    @Override
    public Fragment getItem(int position) {
        return GalleryActivity.ImageFragment.instantiate(mUris.get(position));
    }

    @Override
    public int getCount() {
        return mUris.size();
    }

    /**
     * The position of the fragment's image in the list, which the gallery compares with the
     * current page to tell whether a fragment is the active one.
     */
    @Override
    public int getItemPosition(Object object) {
        int position = mUris.indexOf(((GalleryActivity.ImageFragment) object).mUri);

        return position >= 0 ? position : POSITION_NONE;
    }
}
