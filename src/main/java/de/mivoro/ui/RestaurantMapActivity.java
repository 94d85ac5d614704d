/*
 * Hosts the restaurant map fragment, which is created without arguments.
 */
package de.mivoro.ui;

import android.support.v4.app.Fragment;

import de.mivoro.ui.fragment.RestaurantMapFragment;

public class RestaurantMapActivity extends BaseActivity
{
	public static final String INTENT_EXTRA_RESTAURANT = "restaurant";

	@Override
	Fragment getFragment()
	{
		return RestaurantMapFragment.newInstance();
	}

}
