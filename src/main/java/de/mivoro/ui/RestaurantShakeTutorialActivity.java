/*
 * Shows a shake tutorial fragment and closes with RESULT_OK as soon as a shake is detected. The
 * shake thresholds match those of the menu card screen.
 */
package de.mivoro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.tbouron.shakedetector.library.ShakeDetector;

import de.mivoro.ui.fragment.RestaurantShakeTutorialFragment;

public class RestaurantShakeTutorialActivity extends BaseActivity implements ShakeDetector.OnShakeListener
{
	private static final int SHAKE_THRESHOLD_SHAKE_NUMBER = 2;
	private static final float SHAKE_THRESHOLD_ACCELERATION = 1.0f;

	@Override
	Fragment getFragment()
	{
		return RestaurantShakeTutorialFragment.newInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered after super.onCreate. Detection starts in onResume and stops in onPause, so
		// shakes count only while the screen is in the foreground.
		ShakeDetector.create(this, this);
		ShakeDetector.updateConfiguration(SHAKE_THRESHOLD_ACCELERATION, SHAKE_THRESHOLD_SHAKE_NUMBER);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ShakeDetector.start();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		ShakeDetector.stop();
	}

	@Override
	public void OnShake()
	{
		// Returns an empty intent; RESULT_OK alone tells the caller that the shake was performed.
		setResult(RESULT_OK, new Intent());
		finish();
	}
}
