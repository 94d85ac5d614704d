/*
 * Hosts a RestaurantFragment, built either from a full Restaurant object or from a restaurant id
 * and distance. The two startActivity helpers write the matching extras, and getFragment picks the
 * factory according to which extras are present.
 */
package de.mivoro.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import de.mivoro.model.Restaurant;
import de.mivoro.ui.fragment.RestaurantFragment;

public class RestaurantActivity extends BaseActivity
{
	public static final String INTENT_EXTRA_RESTAURANT = "restaurant";
	public static final String INTENT_EXTRA_RESTAURANT_DISTANCE = "restaurant_distance";
	public static final String INTENT_EXTRA_RESTAURANT_ID = "restaurant_id";

	@Override
	Fragment getFragment()
	{
		// The Restaurant extra takes priority. Without it, the id and distance are read instead,
		// and each falls back to -1 when missing.
		return (getIntent().hasExtra(RestaurantActivity.INTENT_EXTRA_RESTAURANT) ? RestaurantFragment.newInstance((Restaurant) getIntent().getSerializableExtra(INTENT_EXTRA_RESTAURANT)) : RestaurantFragment.newInstance(getIntent()
				.getLongExtra(RestaurantActivity.INTENT_EXTRA_RESTAURANT_ID, -1), getIntent().getDoubleExtra(RestaurantActivity.INTENT_EXTRA_RESTAURANT_DISTANCE, -1)));
	}

	/**
	 * Passes the whole Restaurant, so getFragment takes the first branch.
	 */
	public static void startActivity(Context context, Restaurant restaurant)
	{
		Intent intent = new Intent(context, RestaurantActivity.class);
		intent.putExtra(RestaurantActivity.INTENT_EXTRA_RESTAURANT, restaurant);
		context.startActivity(intent);
	}

	/**
	 * Passes only the id and distance, so getFragment takes the fallback branch.
	 */
	public static void startActivity(Context context, long restaurantId, double restaurantDistance)
	{
		Intent intent = new Intent(context, RestaurantActivity.class);
		intent.putExtra(RestaurantActivity.INTENT_EXTRA_RESTAURANT_DISTANCE, restaurantDistance);
		intent.putExtra(RestaurantActivity.INTENT_EXTRA_RESTAURANT_ID, restaurantId);
		context.startActivity(intent);
	}
}
