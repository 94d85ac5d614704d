/*
 * Shows the description fragment for a RestaurantDetail passed in the intent, and finishes on
 * start when no detail extra is present.
 */
package de.mivoro.ui;

import android.support.v4.app.Fragment;

import de.mivoro.model.RestaurantDetail;
import de.mivoro.ui.fragment.RestaurantDetailDescriptionFragment;

public class RestaurantDetailDescriptionActivity extends BaseActivity
{
	/**
	 * The key is "restaurant", but the value is read as a RestaurantDetail.
	 */
	public static final String INTENT_EXTRA_RESTAURANT_DETAIL = "restaurant";

	@Override
	protected void onStart()
	{
		super.onStart();
		if (!getIntent().hasExtra(INTENT_EXTRA_RESTAURANT_DETAIL))
			finish();
	}

	@Override
	Fragment getFragment()
	{
		return RestaurantDetailDescriptionFragment.newInstance((RestaurantDetail) getIntent().getSerializableExtra(INTENT_EXTRA_RESTAURANT_DETAIL));
	}
}
