/*
 * Abstract base for a restaurant list in which a long click toggles a row's check and opens a
 * support action mode whose remove action deletes every checked restaurant. Subclasses supply the
 * data source and the delete request for one id. The list is reloaded through searchRestaurants
 * when it becomes visible, on resume, and after deletes. Removal runs in an AsyncTask that
 * snapshots the checked restaurants on the main thread and sends one delete at a time, waiting on
 * each future in the background. It then reports a failure if there was one, reloads, ends the
 * action mode and clears all checks.
 */
package de.mivoro.ui.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;

import de.mivoro.App;
import de.mivoro.R;
import de.mivoro.model.Restaurant;
import de.mivoro.request.RestaurantDataSource;
import de.mivoro.ui.view.AppCrouton;

import java.util.ArrayList;
import java.util.List;

public abstract class RestaurantListActionModeFragment extends RestaurantListFragment {

    /**
     * Non-null while the action mode is open, which stops a second one from starting.
     * uncheckAllItems resets it.
     */
    private android.support.v7.view.ActionMode mMode;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initActionModeRemove();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A reload runs each time the fragment is marked visible to the user. searchRestaurants
        // itself does nothing until the views exist.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            searchRestaurants();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded so that a resume while not attached does not start a search.
        if (isAdded()) {
            searchRestaurants();
        }
    }

    private void initActionModeRemove() {
        getListView().setItemsCanFocus(false);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Each long click flips the row's check. An action mode starts only when something
                // is checked and none is open, and unchecking the last row does not close the mode
                // here. Returning true consumes the long click.
                getListView().setItemChecked(position, !getListView().isItemChecked(position));
                if (hasCheckedItem() && mMode == null) {
                    mMode = ((ActionBarActivity) getActivity()).startSupportActionMode(new ModeCallback());
                }

                return true;
            }
        });

    }

    @Override
    public boolean isAuthorizationRequired() {
        return true;
    }

    /**
     * Clears the check at every adapter position whatever mode is passed, and drops mMode so the
     * next long click can open a fresh mode.
     */
    private void uncheckAllItems(android.support.v7.view.ActionMode mode) {
        for (int i = 0; i < getListView().getAdapter().getCount(); i++) {
            getListView().setItemChecked(i, false);
        }
        mMode = null;
    }

    /**
     * getCheckedItemPositions can keep entries whose value is false, so the values are scanned
     * until a true one appears. For example, with entries {2: false, 5: true} the loop stops after
     * the second entry and returns true.
     */
    private boolean hasCheckedItem() {
        SparseBooleanArray checked = getListView().getCheckedItemPositions();

        boolean hasCheckedItem = false;

        for (int i = 0; i < checked.size() && !hasCheckedItem; ++i) {
            hasCheckedItem = checked.valueAt(i);
        }

        return hasCheckedItem;
    }

    /**
     * The removal task blocks on future.get(), so the returned request must complete the given
     * future for the task to go on.
     */
    protected abstract Request delete(long id, RequestFuture future);

    @Override
    protected void searchRestaurants() {
        // Skipped until both views are there.
        if (mEmptyView != null && mListView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setText(getString(R.string.search_restaurants));
            // The listener is attached before the adapter starts, so the start and stop callbacks
            // drive the loading indicator and the empty text.
            final RestaurantDataSource dataSource = getDataSource();
            dataSource.setDataSourceListener(new RestaurantDataSource.DataSourceListener() {
                @Override
                public void onRequestStart() {
                    showLoadingIndicator();
                }

                @Override
                public void onRequestStop() {
                    // Checked so that getString is not called on a detached fragment. The
                    // indicator is hidden in either case.
                    if (isAdded()) {
                        if (dataSource.getCount() == 0) {
                            mEmptyView.setText(getString(R.string.error_no_restaurants_found));
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                        }
                    }
                    hideLoadingIndicator();
                }
            });
            // Each reload builds a new adapter over the data source, and the previous adapter is
            // told onDestroy before it is replaced.
            if (mAdapter != null) {
                mAdapter.onDestroy();
            }
            mAdapter = new RestaurantListFragment.SearchResultAdapter(dataSource);
            mListView.setAdapter(mAdapter);
            // The adapter also listens to scrolling.
            mListView.setOnScrollListener(mAdapter);
            mAdapter.onStart(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mMode != null) {
            mMode.finish();
        }

        // uncheckAllItems runs after finishing the mode so checks are cleared even when no mode
        // was open.
        uncheckAllItems(null);
    }

    @Override
    protected abstract RestaurantDataSource getDataSource();

    private class RemoveFromWatchlistTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog mProgressDialog;
        /**
         * Created when the task object is built on the main thread, so the posts below run on that
         * thread.
         */
        private final Handler mHandler = new Handler();
        private final List<Restaurant> mCheckedRestaurants = new ArrayList<Restaurant>();
        /**
         * Keeps only the last failure. A single failure is enough to show the error.
         */
        public Exception mException;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The checked restaurants are read here on the main thread, so checks or a reload while
            // the task runs change nothing.
            for (int i = 0; i < mListView.getCount(); i++) {
                if (mListView.isItemChecked(i)) {
                    mCheckedRestaurants.add(mAdapter.getItem(i));
                }
            }

            // The dialog is not cancelable, so the user cannot interact until onPostExecute
            // dismisses it.
            mProgressDialog = ProgressDialog.show(getActivity(),
                    null, getString(R.string.progress_dialog_loading), true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            boolean hasCheckedItem = !mCheckedRestaurants.isEmpty();

            if (hasCheckedItem) {

                for (Restaurant restaurant : mCheckedRestaurants) {

                    // The indicator is shown and hidden through main-thread posts because views
                    // cannot be touched from the background thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLoadingIndicator();
                        }
                    });

                    // builds the delete request
                    RequestFuture itemRequest = RequestFuture.newFuture();
                    // Deletes run one after another: the next request is queued only after the
                    // previous future has returned or failed.
                    App.getRequestQueue().add(delete(restaurant.getId(), itemRequest));

                    // waits synchronously for the request to finish
                    try {
                        itemRequest.get();
                    } catch (Exception e) {
                        // A failure does not stop the loop, so the remaining restaurants are still
                        // deleted.
                        mException = e;
                    } finally {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingIndicator();
                            }
                        });
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();

            // The error crouton is shown only while the activity is still usable.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (mException != null) {
                    new AppCrouton(getActivity(), getString(R.string.error_watch_list_remove)).show();
                }
            }

            // refresh the list, unless the fragment was left while the deletes ran; it reloads
            // when it resumes
            if (isAdded()) {
                searchRestaurants();
            }

            // Ending the mode runs onDestroyActionMode, which unchecks again. The direct call
            // after it also covers the case where no mode is open.
            if (mMode != null) {
                mMode.finish();
            }

            uncheckAllItems(null);
        }
    }

    private final class ModeCallback implements android.support.v7.view.ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            getActivity().getMenuInflater().inflate(R.menu.action_mode_restaurant_list, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            // Returning false means the menu needs no update after creation.
            return false;
        }

        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
            uncheckAllItems(mode);
        }

        @Override
        public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_mode_remove:
                    // The task reads the checked rows in onPreExecute, so it must start while
                    // those checks are still set.
                    new RemoveFromWatchlistTask().execute();
                    break;
                default:
                    break;
            }

            return true;
        }
    }
}
