/*
 * Binds the required view with id image from the row into the gallery ViewHolder's
 * NetworkImageView field, failing if it is missing, and sets that field to null on reset.
 */
package de.mivoro.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;

import de.mivoro.R;

public class RestaurantGalleryAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RestaurantGalleryAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = (NetworkImageView) view;
  }

  public static void reset(RestaurantGalleryAdapter.ViewHolder target) {
    target.image = null;
  }
}
