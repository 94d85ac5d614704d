/*
 * Shows the update proposal fragment for the Serializable Restaurant in the intent, and checks for
 * that extra before the base onCreate runs.
 */
package de.mivoro.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.mivoro.model.Restaurant;
import de.mivoro.ui.fragment.UpdateProposalFragment;

public class UpdateProposalActivity extends BaseActivity
{
	public static final String INTENT_EXTRA_RESTAURANT = "restaurant";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// finish() only requests that the activity close, so super.onCreate below still runs in
		// either case.
		if (!getIntent().hasExtra(UpdateProposalActivity.INTENT_EXTRA_RESTAURANT))
			finish();
		super.onCreate(savedInstanceState);
	}

	@Override
	Fragment getFragment()
	{
		return UpdateProposalFragment.newInstance((Restaurant) getIntent().getSerializableExtra(INTENT_EXTRA_RESTAURANT));
	}
}
