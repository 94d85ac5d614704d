/*
 * Binds the text view with the platform id text1 into a ViewHolder's name field, failing if that
 * view is absent, and sets the field back to null on reset.
 */
package de.mivoro.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class AutoCompleteAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AutoCompleteAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.text1, "field 'name'");
    target.name = (TextView) view;
  }

  public static void reset(AutoCompleteAdapter.ViewHolder target) {
    target.name = null;
  }
}
