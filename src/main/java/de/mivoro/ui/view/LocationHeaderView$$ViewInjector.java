/*
 * Binds LocationHeaderView's address text and root view from the source by id, and makes the
 * button1 view call startLocationSearch when clicked. reset nulls only the two fields; the click
 * listener stays on the button.
 */
package de.mivoro.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.obreto.android.ui.widget.SilkTextView;

import de.mivoro.R;

public class LocationHeaderView$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final LocationHeaderView target, Object source) {
    View view;
    // The description string names the binding in the error that findRequiredView raises when the
    // id is missing from the source.
    view = finder.findRequiredView(source, R.id.address, "field 'mAddressTextView'");
    target.mAddressTextView = (SilkTextView) view;
    view = finder.findRequiredView(source, R.id.location_header_view_root, "field 'rootView'");
    target.rootView = view;
    view = finder.findRequiredView(source, android.R.id.button1, "method 'startLocationSearch'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
          target.startLocationSearch();
        }
      });
  }

  public static void reset(LocationHeaderView target) {
    target.mAddressTextView = null;
    target.rootView = null;
  }
}
