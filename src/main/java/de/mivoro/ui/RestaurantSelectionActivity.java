/*
 * Hosts the restaurant selection fragment and listens for its choice, then returns the picked
 * restaurant to the caller and closes.
 */
package de.mivoro.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import de.mivoro.model.Restaurant;
import de.mivoro.ui.fragment.RestaurantSelectionFragment;

/**
 * Activity to select a restaurant.
 * The selected restaurant gets sent back to the calling activity as result by calling {@link android.app.Activity#setResult(int, Intent)}. The selected
 * restaurant is carried in the {@link #INTENT_EXTRA_RESTAURANT} extra value.
 */

public class RestaurantSelectionActivity extends BaseActivity implements RestaurantSelectionFragment.OnRestaurantSelectedListener
{
	public static final String INTENT_EXTRA_RESTAURANT = "restaurant";

	@Override
	Fragment getFragment()
	{
		return RestaurantSelectionFragment.newInstance();
	}

	/**
	 * Called by the fragment. It sets RESULT_OK with the restaurant extra before finish, so the
	 * caller receives the result.
	 */
	@Override
	public void onSelected(Restaurant restaurant)
	{
		Intent intent = new Intent();
		intent.putExtra(INTENT_EXTRA_RESTAURANT, restaurant);
		setResult(RESULT_OK, intent);
		finish();
	}
}
