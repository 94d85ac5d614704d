/*
 * Binds the seven required views of a gallery list row into the ViewHolder's fields by id. These
 * are the logged-out hint, the favourite toggle, the description, the image, the restaurant name,
 * the distance and the upload text. A missing id fails with a message that names the field. reset
 * sets all seven fields back to null.
 */
package de.mivoro.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.obreto.android.ui.widget.SilkTextView;

import de.mivoro.R;
import de.mivoro.ui.view.ToggleButton;

public class RestaurantMmmhGalleryListAdapter$ViewHolder$$ViewInjector {
  /**
   * Each cast throws ClassCastException if the layout's view under that id has a different type
   * from the field.
   */
  public static void inject(ButterKnife.Finder finder, final RestaurantMmmhGalleryListAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_item_mmmh_gallery_favorite_logged_out, "field 'loggedOutInfo'");
    target.loggedOutInfo = (SilkTextView) view;
    view = finder.findRequiredView(source, R.id.list_item_mmmh_gallery_favorite, "field 'favorite'");
    target.favorite = (ToggleButton) view;
    view = finder.findRequiredView(source, R.id.list_item_mmmh_gallery_description, "field 'description'");
    target.description = (SilkTextView) view;
    view = finder.findRequiredView(source, R.id.list_item_mmmh_gallery_image, "field 'image'");
    target.image = (NetworkImageView) view;
    view = finder.findRequiredView(source, R.id.list_item_mmmh_gallery_restaurant, "field 'restaurant'");
    target.restaurant = (SilkTextView) view;
    view = finder.findRequiredView(source, R.id.list_item_mmmh_gallery_distance, "field 'distance'");
    target.distance = (SilkTextView) view;
    view = finder.findRequiredView(source, R.id.list_item_mmmh_gallery_upload_text, "field 'uploadInfo'");
    target.uploadInfo = (SilkTextView) view;
  }

  /**
   * Nulling the fields drops the holder's references to the row's views.
   */
  public static void reset(RestaurantMmmhGalleryListAdapter.ViewHolder target) {
    target.loggedOutInfo = null;
    target.favorite = null;
    target.description = null;
    target.image = null;
    target.restaurant = null;
    target.distance = null;
    target.uploadInfo = null;
  }
}
