package de.mivoro.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A FragmentPagerAdapter that remembers the fragment behind each page.
 * <p/>
 * Fragments are recorded when instantiated, which also covers fragments the fragment manager
 * restored itself. A page that is destroyed keeps its entry: FragmentPagerAdapter only detaches
 * its fragment, so it stays usable.
 */
public abstract class FragmentHoldingAdapter extends FragmentPagerAdapter {

    private final SparseArray<Fragment> mFragments = new SparseArray<>();

    public FragmentHoldingAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    /**
     * The fragment of the page, or null if the page has never been instantiated.
     */
    public Fragment getFragmentAtPosition(int position) {
        return mFragments.get(position);
    }
}
