/*
 * Looks up the course and menu text views in source and stores them in the course row holder;
 * findRequiredView throws if either id is missing, and reset nulls both fields.
 */
package de.mivoro.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.mivoro.R;

public class MenuCardSectionFragment$Adapter$CoursesViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, de.mivoro.ui.fragment.MenuCardSectionFragment.Adapter.CoursesViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.course, "field 'course'");
    target.course = (TextView) view;
    view = finder.findRequiredView(source, R.id.menu, "field 'menu'");
    target.menu = (TextView) view;
  }

  public static void reset(de.mivoro.ui.fragment.MenuCardSectionFragment.Adapter.CoursesViewHolder target) {
    target.course = null;
    target.menu = null;
  }
}
