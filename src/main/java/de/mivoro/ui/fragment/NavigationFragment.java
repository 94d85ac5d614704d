package de.mivoro.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.mivoro.R;
import de.mivoro.model.User;
import de.mivoro.ui.adapter.NavigationDrawerAdapter;
import de.mivoro.ui.view.NavigationDrawerHeader;
import de.mivoro.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer: a header with the user and the list of sections. The list shows the
 * title array of the current login state, so a list index is the host's drawer position. The
 * host learns of a selection through NavigationDrawerCallbacks.
 */
public class NavigationFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ListView mDrawerListView;
    private NavigationDrawerHeader mHeader;
    private final List<NavigationDrawerAdapter.NavigationDrawerItem> mItems = new ArrayList<>();
    private NavigationDrawerAdapter mAdapter;
    private int mCurrentSelectedPosition = 0;

    /**
     * Follows logins and logouts, including one forced by an expired token while the host is in
     * the background, hence registered for the whole life of the fragment.
     */
    private final BroadcastReceiver mLoginStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoginStateChanged();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginStateReceiver,
                new IntentFilter(AppPreferences.INTENT_ACTION_AUTHENTICATION_STATE_CHANGED));

        if (savedInstanceState != null) {
            // The content fragment is restored by the fragment manager; only the mark is needed.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        } else {
            // The host shows no content of its own, so the first section is selected once here.
            selectItem(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginStateReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mHeader = (NavigationDrawerHeader) view.findViewById(R.id.navigation_drawer_header);
        mDrawerListView = (ListView) view.findViewById(R.id.navigation_drawer_list);
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        mAdapter = new NavigationDrawerAdapter(getActivity(), mItems);
        mDrawerListView.setAdapter(mAdapter);
        updateDrawer();
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Wires the drawer to the host's layout and puts the drawer toggle on the toolbar.
     *
     * @param fragmentId   the id of this fragment in the host's layout
     * @param drawerLayout the host's drawer layout
     * @param toolbar      the host's toolbar
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (isAdded()) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (isAdded()) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Synced once the layout has restored its open or closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        // Not yet set when the first section is selected from onCreate.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * Switches titles and header to the new state and tells the shown content fragment. The host
     * itself moves to the first section on a login and on a logout from the drawer's position 2,
     * so that one is marked then; a login-only section left by a forced logout moves there too.
     * Any other forced logout keeps the shown section and its mark.
     */
    private void onLoginStateChanged() {
        if (mAdapter == null) {
            return;
        }

        updateDrawer();
        boolean loggedIn = AppPreferences.getInstance(getActivity()).isLoggedIn();
        if (loggedIn || mCurrentSelectedPosition == 2) {
            mCurrentSelectedPosition = 0;
        }
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);

        getActivity().getSupportFragmentManager().executePendingTransactions();
        Fragment content = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (content instanceof BaseFragment) {
            ((BaseFragment) content).onLoginStateChanged(loggedIn);
            if (!loggedIn && ((BaseFragment) content).isAuthorizationRequired()) {
                selectItem(0);
            }
        }
    }

    /**
     * Fills the list from the title array of the current login state and shows the user, if any,
     * in the header.
     */
    private void updateDrawer() {
        AppPreferences preferences = AppPreferences.getInstance(getActivity());
        boolean loggedIn = preferences.isLoggedIn();

        String[] titles = getResources().getStringArray(
                loggedIn ? R.array.drawer_titles_logged_in : R.array.drawer_titles);
        mItems.clear();
        for (String title : titles) {
            mItems.add(new NavigationDrawerAdapter.NavigationDrawerItem(title, null));
        }
        mAdapter.notifyDataSetChanged();

        User user = preferences.getUser();
        if (loggedIn && user != null) {
            mHeader.setHeadLine(user.getUsername());
            mHeader.setSubHeadLine(user.getEmail());
        } else {
            mHeader.setHeadLine(getString(R.string.app_name));
            mHeader.setSubHeadLine(null);
        }
    }
}
