/*
 * Binds UpdateProposalFragment's form widgets: inject looks up the message and e-mail fields and
 * the type spinner in source and casts each one to its widget type, failing if any is absent;
 * reset sets all three to null.
 */
package de.mivoro.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import de.mivoro.R;

public class UpdateProposalFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final de.mivoro.ui.fragment.UpdateProposalFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message, "field 'mMessage'");
    target.mMessage = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.email, "field 'mEmail'");
    target.mEmail = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.spinner, "field 'mSpinner'");
    target.mSpinner = (android.widget.Spinner) view;
  }

  public static void reset(de.mivoro.ui.fragment.UpdateProposalFragment target) {
    target.mMessage = null;
    target.mEmail = null;
    target.mSpinner = null;
  }
}
