/*
 * Binds the location fragment's views. It applies the inherited list binding first and then the
 * optional address header, which stays null when no such view exists; reset clears both in the
 * same order.
 */
package de.mivoro.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.mivoro.R;

public class RestaurantLocationFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RestaurantLocationFragment target, Object source) {
    RestaurantListFragment$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findOptionalView(source, R.id.address);
    target.mAddressHeader = (TextView) view;
  }

  public static void reset(RestaurantLocationFragment target) {
    RestaurantListFragment$$ViewInjector.reset(target);
    target.mAddressHeader = null;
  }
}
