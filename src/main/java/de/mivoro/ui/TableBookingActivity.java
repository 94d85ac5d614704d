/*
 * Shows the table booking fragment for the RestaurantDetail in the intent, and finishes on start
 * when it is missing.
 */
package de.mivoro.ui;

import android.support.v4.app.Fragment;

import de.mivoro.model.RestaurantDetail;
import de.mivoro.ui.fragment.TableBookingFragment;

public class TableBookingActivity extends BaseActivity
{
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
		return TableBookingFragment.newInstance((RestaurantDetail) getIntent().getSerializableExtra(INTENT_EXTRA_RESTAURANT_DETAIL));
	}
}
