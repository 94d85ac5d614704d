/*
 * Binds and unbinds RestaurantsFragment's address header: inject looks up the view with id address
 * in source and casts it to TextView, and reset clears the field again.
 */
package de.mivoro.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import de.mivoro.R;

public class RestaurantsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final de.mivoro.ui.fragment.RestaurantsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.address, "field 'mAddressHeader'");
    target.mAddressHeader = (android.widget.TextView) view;
  }

  public static void reset(de.mivoro.ui.fragment.RestaurantsFragment target) {
    target.mAddressHeader = null;
  }
}
