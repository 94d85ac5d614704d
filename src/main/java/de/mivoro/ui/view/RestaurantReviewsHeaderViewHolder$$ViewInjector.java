/*
 * Binds RestaurantReviewsHeaderViewHolder's five rating bars and its average title text from the
 * source by id, casting each view to its field type. reset sets all six fields back to null, which
 * the holder's setters check for.
 */
package de.mivoro.ui.view;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.mivoro.R;

public class RestaurantReviewsHeaderViewHolder$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final RestaurantReviewsHeaderViewHolder target, Object source) {
    View view;
    // findRequiredView fails with this description when the id is missing from the source, so the
    // header layout must contain all six ids.
    view = finder.findRequiredView(source, R.id.restaurant_review_average, "field 'reviewAverage'");
    // A view of another type under this id makes the cast throw ClassCastException.
    target.reviewAverage = (RatingBar) view;
    view = finder.findRequiredView(source, R.id.restaurant_review_price, "field 'reviewPrice'");
    target.reviewPrice = (RatingBar) view;
    view = finder.findRequiredView(source, R.id.restaurant_review_quality, "field 'reviewQuality'");
    target.reviewQuality = (RatingBar) view;
    view = finder.findRequiredView(source, R.id.restaurant_review_atmosphere, "field 'reviewAtmosphere'");
    target.reviewAtmosphere = (RatingBar) view;
    view = finder.findRequiredView(source, R.id.restaurant_review_service, "field 'reviewService'");
    target.reviewService = (RatingBar) view;
    view = finder.findRequiredView(source, R.id.restaurant_review_average_title, "field 'reviewAverageText'");
    target.reviewAverageText = (TextView) view;
  }

  /**
   * ButterKnife.reset calls this. The holder's rating and count setters then skip the nulled
   * fields.
   */
  public static void reset(RestaurantReviewsHeaderViewHolder target) {
    target.reviewAverage = null;
    target.reviewPrice = null;
    target.reviewQuality = null;
    target.reviewAtmosphere = null;
    target.reviewService = null;
    target.reviewAverageText = null;
  }
}
