/*
 * Looks up the list view favorite_ingredients_nearby_lv in source and stores it in the fragment's
 * mListView; findRequiredView throws if the id is missing, and reset nulls the field.
 */
package de.mivoro.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import de.mivoro.R;

public class FavoriteIngredientsNearbyFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final de.mivoro.ui.fragment.FavoriteIngredientsNearbyFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.favorite_ingredients_nearby_lv, "field 'mListView'");
    target.mListView = (ListView) view;
  }

  public static void reset(de.mivoro.ui.fragment.FavoriteIngredientsNearbyFragment target) {
    target.mListView = null;
  }
}
