/*
 * Binds each view of one menu card entry row into its holder by id, with inner_frame going to card
 * and icon going to image. Card and separator stay plain View, while the rest are cast to their
 * widget types. findRequiredView throws if any id is missing from source, and reset nulls every
 * field.
 */
package de.mivoro.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;

import de.mivoro.R;
import de.mivoro.ui.view.ToggleButton;

public class MenuCardSectionFragment$Adapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, de.mivoro.ui.fragment.MenuCardSectionFragment.Adapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.inner_frame, "field 'card'");
    target.card = view;
    view = finder.findRequiredView(source, R.id.courses, "field 'courses'");
    target.courses = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = (TextView) view;
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = (TextView) view;
    view = finder.findRequiredView(source, R.id.icon, "field 'image'");
    target.image = (NetworkImageView) view;
    // The favorite field gets the app's own ToggleButton, whose progress and pressed state the
    // adapter drives.
    view = finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.favorite = (ToggleButton) view;
    view = finder.findRequiredView(source, R.id.separator, "field 'separator'");
    target.separator = view;
  }

  public static void reset(de.mivoro.ui.fragment.MenuCardSectionFragment.Adapter.ViewHolder target) {
    target.card = null;
    target.courses = null;
    target.name = null;
    target.price = null;
    target.description = null;
    target.image = null;
    target.favorite = null;
    target.separator = null;
  }
}
