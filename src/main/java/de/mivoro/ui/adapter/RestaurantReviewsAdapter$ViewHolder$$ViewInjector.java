/*
 * Binds the rating bar and the author text view of a review row into the ViewHolder by their
 * required ids. A missing view fails with the field's name, and reset sets both fields back to
 * null.
 */
package de.mivoro.ui.adapter;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.mivoro.R;

public class RestaurantReviewsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RestaurantReviewsAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.restaurant_review_average, "field 'ratingBar'");
    target.ratingBar = (RatingBar) view;
    view = finder.findRequiredView(source, R.id.restaurant_review_author, "field 'author'");
    target.author = (TextView) view;
  }

  public static void reset(RestaurantReviewsAdapter.ViewHolder target) {
    target.ratingBar = null;
    target.author = null;
  }
}
