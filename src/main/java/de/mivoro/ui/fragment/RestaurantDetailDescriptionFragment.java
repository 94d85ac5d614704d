/*
 * Shows a restaurant's description text in a single view. newInstance stores the given restaurant
 * serialized in the arguments, and onCreateView reads it back as a RestaurantDetail each time the
 * view is created and puts its description into the description TextView.
 */
package de.mivoro.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.mivoro.R;
import de.mivoro.model.Restaurant;
import de.mivoro.model.RestaurantDetail;

public class RestaurantDetailDescriptionFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the restaurant and onCreateView reads it.
     */
    private static final String ARG_RESTAURANT = "restaurant_detail";

    private RestaurantDetail mRestaurantDetail;

    public RestaurantDetailDescriptionFragment() {
    }

    public static RestaurantDetailDescriptionFragment newInstance(Restaurant restaurant) {
        RestaurantDetailDescriptionFragment fragment = new RestaurantDetailDescriptionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RESTAURANT, restaurant);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRestaurantDetail = (RestaurantDetail) getArguments().get(ARG_RESTAURANT);

        View v = inflater.inflate(R.layout.fragment_restaurant_detail_description, container, false);
        ((TextView)v.findViewById(R.id.description)).setText(mRestaurantDetail.getDescription());
        return v;
    }
}
