/*
 * Pages through a list of restaurant reviews. A RestaurantReviewFragment is created for the review
 * at each position the pager asks for, and the page count follows the list's current size.
 */
package de.mivoro.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.mivoro.model.RestaurantReview;
import de.mivoro.ui.fragment.RestaurantReviewFragment;

import java.util.List;

public class RestaurantReviewAdapter extends FragmentPagerAdapter {
	private final List<RestaurantReview> reviews;

	public RestaurantReviewAdapter(FragmentManager fm, List<RestaurantReview> reviews) {
		super(fm);
		this.reviews = reviews;
	}

	@Override
	public Fragment getItem(int pos) {
		return RestaurantReviewFragment.newInstance(reviews.get(pos));
	}

	@Override
	public int getCount() {
		return reviews.size();
	}
}
