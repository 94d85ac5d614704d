/*
 * Pages through a list of reviews passed as a Serializable ArrayList, opening at the requested
 * position. The Up action closes the screen.
 */
package de.mivoro.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.mivoro.R;
import de.mivoro.ui.adapter.RestaurantReviewAdapter;

import java.util.ArrayList;

public class RestaurantReviewActivity extends ActionBarActivity
{
	public static final String INTENT_EXTRA_REVIEWS = "reviews";
	public static final String INTENT_EXTRA_REVIEW_POSITION = "position";

	/**
	 * Filled by ButterKnife.inject via the matching ViewInjector, which assigns the field
	 * directly, so it cannot be private.
	 */
	@InjectView(R.id.viewPager)
	ViewPager mViewPager;

	@Override
	protected void onStart()
	{
		super.onStart();
		if (!getIntent().hasExtra(RestaurantReviewActivity.INTENT_EXTRA_REVIEWS))
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restaurant_review);
		// Must follow setContentView, because the bound view is looked up in the inflated layout.
		ButterKnife.inject(this);
		mViewPager
				.setAdapter(new RestaurantReviewAdapter(getSupportFragmentManager(), (ArrayList) getIntent().getSerializableExtra(RestaurantReviewActivity.INTENT_EXTRA_REVIEWS)));

		// Defaults to 0, the first review, when no position is given.
		mViewPager.setCurrentItem(getIntent().getIntExtra(INTENT_EXTRA_REVIEW_POSITION, 0));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);

		}
	}

}
