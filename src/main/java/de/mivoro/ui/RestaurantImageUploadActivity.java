/*
 * Hosts the image upload fragment. The intent's data URI is required and an optional Restaurant is
 * passed along.
 */
package de.mivoro.ui;

import android.support.v4.app.Fragment;

import de.mivoro.model.Restaurant;
import de.mivoro.ui.fragment.RestaurantImageUploadFragment;

public class RestaurantImageUploadActivity extends BaseActivity
{
	public static final String OPTIONAL_INTENT_EXTRA_RESTAURANT = "restaurant";

	@Override
	protected void onStart()
	{
		super.onStart();
		// The data URI is the required input, so the activity finishes on start without it.
		if (getIntent().getData() == null)
			finish();
	}

	@Override
	Fragment getFragment()
	{
		Restaurant restaurant = null;
		// When the extra is absent, restaurant stays null and the fragment receives null.
		if (getIntent().hasExtra(RestaurantImageUploadActivity.OPTIONAL_INTENT_EXTRA_RESTAURANT))
			restaurant = (Restaurant) getIntent().getExtras().getSerializable(RestaurantImageUploadActivity.OPTIONAL_INTENT_EXTRA_RESTAURANT);

		return RestaurantImageUploadFragment.newInstance(getIntent().getData(), restaurant);
	}

}
