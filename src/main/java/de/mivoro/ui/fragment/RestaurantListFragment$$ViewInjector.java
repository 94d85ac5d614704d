/*
 * Binds the list fragment's mListView field to the view with android.R.id.list when ButterKnife
 * injects it, and clears the field again on reset.
 */
package de.mivoro.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

public class RestaurantListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RestaurantListFragment target, Object source) {
    View view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = (ListView) view;
  }

  public static void reset(RestaurantListFragment target) {
    target.mListView = null;
  }
}
