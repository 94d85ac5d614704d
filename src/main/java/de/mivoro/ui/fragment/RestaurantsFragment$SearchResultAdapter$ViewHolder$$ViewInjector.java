/*
 * Fills a search-result ViewHolder with the widgets of one row: inject looks up each annotated id
 * in the row view and casts it to the field's widget type, and reset sets every field back to
 * null. The ViewHolder constructor reaches inject through ButterKnife.inject, once for each newly
 * inflated row.
 */
package de.mivoro.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import de.mivoro.R;

public class RestaurantsFragment$SearchResultAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final de.mivoro.ui.fragment.RestaurantsFragment.SearchResultAdapter.ViewHolder target, Object source) {
    View view;
    // Each lookup is required: if the id is absent from the row, the finder reports a failure
    // naming the quoted field instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = view;
    view = finder.findRequiredView(source, R.id.restaurant, "field 'restaurant'");
    target.restaurant = view;
    // The title, content and image ids come from the platform android.R namespace, unlike the app
    // ids around them, so the row layout has to use those platform ids.
    view = finder.findRequiredView(source, android.R.id.title, "field 'title'");
    target.title = (android.widget.TextView) view;
    view = finder.findRequiredView(source, android.R.id.content, "field 'content'");
    target.content = (android.widget.TextView) view;
    view = finder.findRequiredView(source, android.R.id.icon, "field 'image'");
    target.image = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.distance, "field 'distance'");
    target.distance = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.has_menu, "field 'hasMenu'");
    target.hasMenu = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.has_rating, "field 'hasRating'");
    target.hasRating = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.has_images, "field 'hasImages'");
    target.hasImages = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.has_booking, "field 'hasBooking'");
    target.hasBooking = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.rating_bar, "field 'ratingBar'");
    target.ratingBar = (android.widget.RatingBar) view;
  }

  public static void reset(de.mivoro.ui.fragment.RestaurantsFragment.SearchResultAdapter.ViewHolder target) {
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
