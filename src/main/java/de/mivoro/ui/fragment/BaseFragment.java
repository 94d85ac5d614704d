/*
 * Common base for the app's fragments, giving them a login check, a loading indicator and the
 * host's action bar. Login state is read from AppPreferences on each call. The indicator support
 * is created in onViewCreated and bound to the progress_bar view, so the show and hide methods
 * work only after that callback, when the field is set. Subclasses must still answer
 * isAuthorizationRequired, while getTitle, onSelected and onLoginStateChanged are no-op defaults
 * to override.
 */
package de.mivoro.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import de.mivoro.R;
import de.mivoro.util.AppPreferences;
import de.mivoro.util.LoadingIndicatorSupport;

public abstract class BaseFragment extends Fragment implements Authorizable {

    private LoadingIndicatorSupport mLoadingIndicatorSupport;


    protected boolean isLoggedIn() {
        return AppPreferences.getInstance(getActivity()).isLoggedIn();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingIndicatorSupport = new LoadingIndicatorSupport(getActivity()).addTo(R.id.progress_bar);
    }

    /**
     * Uses the class name as tag, so a plain show and a plain hide from one fragment pass the same
     * tag.
     */
    public void showLoadingIndicator() {
        showLoadingIndicator(getClass().getName());
    }

    public void showLoadingIndicator(String tag) {
        mLoadingIndicatorSupport.showLoadingIndicator(tag);
    }

    public void hideLoadingIndicator() {
        hideLoadingIndicator(getClass().getName());
    }

    public void hideLoadingIndicator(String tag) {
        mLoadingIndicatorSupport.hideLoadingIndicator(tag);
    }

    /**
     * The cast requires the host activity to be an ActionBarActivity.
     */
    protected ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    public String getTitle() {
        return null;
    }

    public void onSelected() {
        // nothing
    }

    public void onLoginStateChanged(boolean isLoggedIn) {
        // nothing
    }
}
