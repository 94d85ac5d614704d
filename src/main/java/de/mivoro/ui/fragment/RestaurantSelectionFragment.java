/*
 * Reports a restaurant chosen from the inherited location list to the host activity. onAttach
 * casts the activity to OnRestaurantSelectedListener, and only logs an error when the cast fails.
 * A list click then looks up the result at that position and passes it on.
 */
package de.mivoro.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.obreto.android.util.MyLog;

import de.mivoro.model.Restaurant;

public class RestaurantSelectionFragment extends RestaurantLocationFragment {

    OnRestaurantSelectedListener mCallback;

    public static Fragment newInstance() {
        return new RestaurantSelectionFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mCallback = (OnRestaurantSelectedListener) activity;
        }
        catch (ClassCastException e) {
            MyLog.e("Activity must implement OnRestaurantSelectedListener");
        }
    }

    @Override
    protected void onListItemClicked(int position) {
        Restaurant restaurant = getSearchResult(position);

        // A position without a result yields null, and the click is ignored.
        if (restaurant != null) {
            mCallback.onSelected(restaurant);
        }
    }

    public interface OnRestaurantSelectedListener {
        public void onSelected(Restaurant restaurant);
    }
}
