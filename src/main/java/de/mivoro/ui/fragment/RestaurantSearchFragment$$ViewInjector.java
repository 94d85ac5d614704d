/*
 * Binds the views of RestaurantSearchFragment's layout to its annotated fields and clears them
 * again. inject looks up each view by id and casts it to the field's type. reset sets every one of
 * those seven fields back to null.
 */
package de.mivoro.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import de.mivoro.R;

public class RestaurantSearchFragment$$ViewInjector {
  /**
   * findRequiredView fails with an error naming the quoted field when the id is missing from
   * source, so every field is non-null once this returns. A view of the wrong type fails at the
   * cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final de.mivoro.ui.fragment.RestaurantSearchFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_ingredients, "field 'mIngredients'");
    target.mIngredients = (android.widget.AutoCompleteTextView) view;
    view = finder.findRequiredView(source, R.id.tv_cuisines, "field 'mCuisines'");
    target.mCuisines = (android.widget.AutoCompleteTextView) view;
    view = finder.findRequiredView(source, R.id.et_restaurant_name, "field 'mRestaurantName'");
    target.mRestaurantName = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.et_location, "field 'mLocation'");
    target.mLocation = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.tv_radius, "field 'mRadius'");
    target.mRadius = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.sb_radius, "field 'mRadiusSeekBar'");
    target.mRadiusSeekBar = (android.widget.SeekBar) view;
    view = finder.findRequiredView(source, R.id.iv_location_finder, "field 'mLocationFinder'");
    target.mLocationFinder = (android.widget.ImageView) view;
  }

  /**
   * After this, any use of the fragment's view fields throws until inject runs again.
   */
  public static void reset(de.mivoro.ui.fragment.RestaurantSearchFragment target) {
    target.mIngredients = null;
    target.mCuisines = null;
    target.mRestaurantName = null;
    target.mLocation = null;
    target.mRadius = null;
    target.mRadiusSeekBar = null;
    target.mLocationFinder = null;
  }
}
