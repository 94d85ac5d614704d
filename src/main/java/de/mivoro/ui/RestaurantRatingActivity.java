/*
 * Hosts the rating fragment for a Restaurant taken from the intent, which onStart requires to be
 * present.
 */
package de.mivoro.ui;

import android.support.v4.app.Fragment;

import de.mivoro.model.Restaurant;
import de.mivoro.ui.fragment.RestaurantRatingFragment;

public class RestaurantRatingActivity extends BaseActivity
{

	public static final String OPTIONAL_INTENT_EXTRA_RESTAURANT = "restaurant";

	@Override
	protected void onStart()
	{
		super.onStart();
		// The activity finishes whenever the extra is missing, even though getFragment would pass
		// null in that case.
		if (!getIntent().hasExtra(OPTIONAL_INTENT_EXTRA_RESTAURANT))
		{
			finish();
		}
	}

	@Override
	Fragment getFragment()
	{
		Restaurant restaurant = null;
		if (getIntent().hasExtra(RestaurantRatingActivity.OPTIONAL_INTENT_EXTRA_RESTAURANT))
			restaurant = (Restaurant) getIntent().getExtras().getSerializable(RestaurantRatingActivity.OPTIONAL_INTENT_EXTRA_RESTAURANT);
		return RestaurantRatingFragment.newInstance(restaurant);
	}
}
