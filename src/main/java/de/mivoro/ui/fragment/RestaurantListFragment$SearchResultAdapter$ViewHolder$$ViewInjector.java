/*
 * Binds each of the eleven widget fields of a search-result row holder to its view inside the row,
 * and nulls them all on reset. inject looks every view up with findRequiredView, so a row layout
 * missing any of these ids fails when the holder is injected, not when getView first uses the
 * field. The cast on each lookup fails in the same way if the view has another type.
 */
package de.mivoro.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;

import de.mivoro.R;

public class RestaurantListFragment$SearchResultAdapter$ViewHolder$$ViewInjector {
  /**
   * Each description string names the target field, so a failed lookup reports which field could
   * not be bound.
   */
  public static void inject(ButterKnife.Finder finder, final RestaurantListFragment.SearchResultAdapter.ViewHolder target, Object source) {
    View view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = view;
    view = finder.findRequiredView(source, R.id.restaurant, "field 'restaurant'");
    target.restaurant = view;
    view = finder.findRequiredView(source, android.R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, android.R.id.content, "field 'content'");
    target.content = (TextView) view;
    view = finder.findRequiredView(source, android.R.id.icon, "field 'image'");
    target.image = (NetworkImageView) view;
    view = finder.findRequiredView(source, R.id.distance, "field 'distance'");
    target.distance = (TextView) view;
    view = finder.findRequiredView(source, R.id.has_menu, "field 'hasMenu'");
    target.hasMenu = (ImageView) view;
    view = finder.findRequiredView(source, R.id.has_rating, "field 'hasRating'");
    target.hasRating = (ImageView) view;
    view = finder.findRequiredView(source, R.id.has_images, "field 'hasImages'");
    target.hasImages = (ImageView) view;
    view = finder.findRequiredView(source, R.id.has_booking, "field 'hasBooking'");
    target.hasBooking = (ImageView) view;
    view = finder.findRequiredView(source, R.id.rating_bar, "field 'ratingBar'");
    target.ratingBar = (RatingBar) view;
  }

  /**
   * Any field read after reset is null until inject runs again on a row view.
   */
  public static void reset(RestaurantListFragment.SearchResultAdapter.ViewHolder target) {
    target.loading = null;
    target.restaurant = null;
    target.title = null;
    target.content = null;
    target.image = null;
    target.distance = null;
    target.hasMenu = null;
    target.hasRating = null;
    target.hasImages = null;
    target.hasBooking = null;
    target.ratingBar = null;
  }
}
