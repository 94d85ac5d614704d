package de.mivoro.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mivoro.R;

/**
 * A tutorial fragment to explain shaking a restaurant for random selection.
 */
public class RestaurantShakeTutorialFragment extends Fragment {

    /**
     * Constructs a new random restaurant selection tutorial fragment.
     */
    public static RestaurantShakeTutorialFragment newInstance() {
        return new RestaurantShakeTutorialFragment();
    }

    /**
     * {@inheritDoc}
     *
     * @param inflater           {@inheritDoc}
     * @param container          {@inheritDoc}
     * @param savedInstanceState {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Passing false leaves attaching the inflated view to the fragment manager; the container
        // is used only for layout parameters.
        return inflater.inflate(R.layout.fragment_restaurant_shake_tutorial, container, false);
    }

}
