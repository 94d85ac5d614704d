/*
 * Binds the gallery fragment's five view fields to views looked up by id in a source view, and
 * clears them again. inject finds each required view through the finder, casts it to the field's
 * type and assigns it. reset nulls the same fields, so the fragment keeps no views once its view
 * is gone.
 */
package de.mivoro.ui.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;

import de.mivoro.R;
import de.mivoro.ui.view.LocationHeaderView;

public class RestaurantMmmhGalleryFragment$$ViewInjector {
  public RestaurantMmmhGalleryFragment$$ViewInjector() {
  }

  /**
   * Each lookup is required: ButterKnife's findRequiredView fails, naming the field in its
   * message, when the id is absent, so a missing view stops binding at that field.
   */
  public static void inject(ButterKnife.Finder finder, RestaurantMmmhGalleryFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.restaurant_location_header, "field \'mHeaderView\'");
    target.mHeaderView = (LocationHeaderView)view;
    view = finder.findRequiredView(source, R.id.restaurant_mmmh_image_grid, "field \'mImageGridView\'");
    target.mImageGridView = (GridView)view;
    view = finder.findRequiredView(source, R.id.restaurant_mmmh_image_list, "field \'mImageListView\'");
    target.mImageListView = (ListView)view;
    view = finder.findRequiredView(source, R.id.restaurant_mmmh_view_switcher, "field \'mViewSwitcher\'");
    target.mViewSwitcher = (ViewSwitcher)view;
    // The progress text is bound to the platform's empty id, not an app id, so the layout must
    // give that TextView android.R.id.empty.
    view = finder.findRequiredView(source, android.R.id.empty, "field \'mLoadingProgressInfo\'");
    target.mLoadingProgressInfo = (TextView)view;
  }

  /**
   * Sets every field that inject assigned back to null; the fragment's null checks on these fields
   * rely on this.
   */
  public static void reset(RestaurantMmmhGalleryFragment target) {
    target.mHeaderView = null;
    target.mImageGridView = null;
    target.mImageListView = null;
    target.mViewSwitcher = null;
    target.mLoadingProgressInfo = null;
  }
}
