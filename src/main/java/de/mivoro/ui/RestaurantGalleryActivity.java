/*
 * Shows the gallery fragment for the Serializable Restaurant in the intent, and finishes on start
 * when that extra is missing.
 */
package de.mivoro.ui;

import android.support.v4.app.Fragment;

import de.mivoro.model.Restaurant;
import de.mivoro.ui.fragment.RestaurantGalleryFragment;

public class RestaurantGalleryActivity extends BaseActivity
{
	public static final String INTENT_EXTRA_RESTAURANT = "restaurant";

	@Override
	protected void onStart()
	{
		super.onStart();
		if (!getIntent().hasExtra(INTENT_EXTRA_RESTAURANT))
			finish();
	}

	@Override
	Fragment getFragment()
	{
		return RestaurantGalleryFragment.newInstance((Restaurant) getIntent().getSerializableExtra(INTENT_EXTRA_RESTAURANT));
	}

}
