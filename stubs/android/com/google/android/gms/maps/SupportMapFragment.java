/*
 * Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment (not served by
 * any registry): a support Fragment whose view is a plain FrameLayout, on which its GoogleMap places
 * the my-location button and the info window. No map tiles are drawn.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FrameLayout view = new FrameLayout(getActivity());
        mMap = new GoogleMap(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMap.stopLocationUpdates();
        mMap = null;
    }

    /**
     * The map of this fragment's view; null while the fragment has no view.
     */
    public GoogleMap getMap() {
        return mMap;
    }
}
