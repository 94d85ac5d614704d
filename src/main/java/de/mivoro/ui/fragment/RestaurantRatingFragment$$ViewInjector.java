/*
 * Binds the rating fragment's comment field, restaurant chooser, chooser title and four rating
 * bars to views looked up by id in a source view, and nulls them again in reset. Each lookup is
 * required: ButterKnife's findRequiredView fails, naming the field, if the id is missing from the
 * layout.
 */
package de.mivoro.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.mivoro.R;

public class RestaurantRatingFragment$$ViewInjector {
  public RestaurantRatingFragment$$ViewInjector() {
  }

  /**
   * Each found view is cast to its field's type, so a layout view of another type fails at the
   * cast.
   */
  public static void inject(ButterKnife.Finder finder, RestaurantRatingFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.restaurant_rating_comment, "field \'mComment\'");
    target.mComment = (EditText)view;
    view = finder.findRequiredView(source, R.id.restaurant_rating_choose_btn_title, "field \'mChooseRestaurantBtnTitle\'");
    target.mChooseRestaurantBtnTitle = (TextView)view;
    view = finder.findRequiredView(source, R.id.restaurant_rating_choose_btn, "field \'mChooseRestaurantBtn\'");
    // The chooser is kept as a plain View with no cast, since the fragment only sets a click
    // listener on it and enables or disables it.
    target.mChooseRestaurantBtn = view;
    view = finder.findRequiredView(source, R.id.restaurant_rating_atmosphere, "field \'mAtmosphere\'");
    target.mAtmosphere = (RatingBar)view;
    view = finder.findRequiredView(source, R.id.restaurant_rating_price, "field \'mPrice\'");
    target.mPrice = (RatingBar)view;
    view = finder.findRequiredView(source, R.id.restaurant_rating_quality, "field \'mQuality\'");
    target.mQuality = (RatingBar)view;
    view = finder.findRequiredView(source, R.id.restaurant_rating_service, "field \'mService\'");
    target.mService = (RatingBar)view;
  }

  /**
   * Nulls each field set by inject, so the fragment holds no views after its view is destroyed.
   */
  public static void reset(RestaurantRatingFragment target) {
    target.mComment = null;
    target.mChooseRestaurantBtnTitle = null;
    target.mChooseRestaurantBtn = null;
    target.mAtmosphere = null;
    target.mPrice = null;
    target.mQuality = null;
    target.mService = null;
  }
}
