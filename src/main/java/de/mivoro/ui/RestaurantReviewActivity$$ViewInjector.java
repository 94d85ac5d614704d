/*
 * Binds RestaurantReviewActivity's pager field by looking up the view with id viewPager, and
 * clears the field again in reset.
 */
package de.mivoro.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import de.mivoro.R;

/**
 * Binds the views of {@link de.mivoro.ui.RestaurantReviewActivity} to its annotated fields.
 */
public class RestaurantReviewActivity$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, RestaurantReviewActivity target, Object source) {
    // Required lookup; the description string names the field in the failure message if the view
    // is missing.
    View view = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
  }

  public static void reset(RestaurantReviewActivity target) {
    target.mViewPager = null;
  }
}
