/*
 * Builds a search-result fragment from intent extras: location, radius, location name, restaurant
 * name, cuisine list and ingredient list.
 */
package de.mivoro.ui;

import android.location.Location;
import android.support.v4.app.Fragment;

import de.mivoro.ui.fragment.RestaurantSearchResultFragment;

public class RestaurantSearchResultActivity extends BaseActivity
{
	public static final String INTENT_EXTRA_RESTAURANT_NAME = "name";
	public static final String INTENT_EXTRA_RESTAURANT_RADIUS = "radius";
	public static final String INTENT_EXTRA_RESTAURANT_LOCATION_NAME = "location_name";
	public static final String INTENT_EXTRA_RESTAURANT_LOCATION = "location";
	public static final String INTENT_EXTRA_RESTAURANT_CUISINES = "cuisines";
	public static final String INTENT_EXTRA_RESTAURANT_INGREDIENTS = "ingredients";

	@Override
	Fragment getFragment()
	{
		// The radius defaults to 10 when absent. The Location is a Parcelable, and the name,
		// location-name and list extras are null when missing. The arguments are passed in the
		// order location, radius, location name, name, cuisines, ingredients.
		return RestaurantSearchResultFragment.newInstance((Location) getIntent().getParcelableExtra(INTENT_EXTRA_RESTAURANT_LOCATION), getIntent().getIntExtra(INTENT_EXTRA_RESTAURANT_RADIUS, 10), getIntent()
				.getStringExtra(INTENT_EXTRA_RESTAURANT_LOCATION_NAME), getIntent().getStringExtra(RestaurantSearchResultActivity.INTENT_EXTRA_RESTAURANT_NAME), getIntent().getStringArrayListExtra(
				RestaurantSearchResultActivity.INTENT_EXTRA_RESTAURANT_CUISINES), getIntent().getStringArrayListExtra(RestaurantSearchResultActivity.INTENT_EXTRA_RESTAURANT_INGREDIENTS));
	}
}
