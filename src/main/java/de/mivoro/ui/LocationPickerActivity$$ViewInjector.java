/*
 * Binds LocationPickerActivity's address TextView by its id, failing through the finder when that
 * view is missing, and clears the field again on reset.
 */
package de.mivoro.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.mivoro.R;

// Generated code from Butter Knife. Do not modify!
public class LocationPickerActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final de.mivoro.ui.LocationPickerActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.address, "field 'mAddress'");
    target.mAddress = (TextView) view;
  }

  /**
   * Drops the reference so the activity no longer holds the view.
   */
  public static void reset(de.mivoro.ui.LocationPickerActivity target) {
    target.mAddress = null;
  }
}
