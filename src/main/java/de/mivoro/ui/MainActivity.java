/*
 * Hosts the navigation drawer and swaps a single fragment into the main container based on the
 * chosen drawer position. Position 4 opens an image chooser, and its result starts the upload
 * activity. Position 2 logs out when a user is logged in and then shows position 0. Other
 * positions replace the fragment and take the title from the drawer title array that matches the
 * current login state. The options menu is inflated by the base class only while the drawer is
 * open.
 */
package de.mivoro.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import de.mivoro.R;
import de.mivoro.ui.fragment.BaseFragment;
import de.mivoro.ui.fragment.FavoriteIngredientsNearbyFragment;
import de.mivoro.ui.fragment.LoginFragment;
import de.mivoro.ui.fragment.NavigationFragment;
import de.mivoro.ui.fragment.RestaurantFavoritesFragment;
import de.mivoro.ui.fragment.RestaurantLocationFragment;
import de.mivoro.ui.fragment.RestaurantMmmhGalleryFragment;
import de.mivoro.ui.fragment.RestaurantRatingFragment;
import de.mivoro.ui.fragment.RestaurantSearchFragment;
import de.mivoro.ui.fragment.RestaurantWatchListFragment;
import de.mivoro.util.AppPreferences;
import de.mivoro.util.ImageSourceHelper;

public class MainActivity extends ActionBarActivity implements NavigationFragment.NavigationDrawerCallbacks {

    /**
     * Identifies the chooser's result in onActivityResult.
     */
    private static final int REQUEST_CODE_IMAGE_CHOOSER = 1;
    private NavigationFragment mNavigationFragment;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        mNavigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // The drawer fragment is set up with its own id, the DrawerLayout and the toolbar that was
        // just made the action bar.
        mNavigationFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
    }

    protected boolean isLoggedIn() {
        return AppPreferences.getInstance(this).isLoggedIn();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Position 4 never switches fragments; it only starts the chooser.
        if (position == 4) {
            openImageChooser();
        } else if (position == 2 && isLoggedIn()) {
            // While logged in, position 2 acts as logout: the saved user is replaced with null and
            // the first screen is shown.
            AppPreferences.getInstance(this).saveUser(null);
            Toast.makeText(getApplicationContext(), R.string.logout_success, Toast.LENGTH_SHORT).show();
            setCurrentFragment(0);
        } else {
            setCurrentFragment(position);
        }

    }

    private void setFragmentTitle(int pos) {
        // The position indexes the chosen array directly, so each array needs an entry for every
        // position passed here.
        setTitle(getResources().getStringArray(isLoggedIn() ? R.array.drawer_titles_logged_in : R.array.drawer_titles)[pos]);
    }

    private void setCurrentFragment(int pos) {
        setFragmentTitle(pos);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BaseFragment fragment = getFragment(pos);
        transaction.replace(R.id.fragmentContainer, fragment);
        // Allowing state loss lets the switch go ahead even after the activity's state has been
        // saved, but the change may be lost on restore.
        transaction.commitAllowingStateLoss();

        hideKeyboard();
    }

    private void hideKeyboard() {
        if (mToolbar != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the toolbar's window token to close any keyboard left open by the previous
            // fragment.
            imm.hideSoftInputFromWindow(mToolbar.getWindowToken(), 0);
        }
    }

    private BaseFragment getFragment(int pos) {
        BaseFragment fragment;

        // Position 4 is handled before this method is reached, so 4 and anything above 8 fall
        // through to the placeholder.
        switch (pos) {
            case 0: // Restaurants
                fragment = RestaurantLocationFragment.newInstance(pos);
                break;
            case 1: // Search
                fragment = RestaurantSearchFragment.newInstance();
                break;
            case 2: // Login
                fragment = LoginFragment.newInstance(pos);
                break;
            case 3: // Mmmh
                fragment = RestaurantMmmhGalleryFragment.newInstance();
                break;
            case 5: // Geschmacksknospe
                fragment = FavoriteIngredientsNearbyFragment.newInstance();
                break;
            case 6: // Bewertung
                fragment = RestaurantRatingFragment.newInstance();
                break;
            case 7: // Merkliste
                fragment = RestaurantWatchListFragment.newInstance();
                break;
            case 8: // Favoriten
                fragment = RestaurantFavoritesFragment.newInstance();
                break;
            default:
                fragment = PlaceholderFragment.newInstance();
                break;
        }
        return fragment;
    }

    private void openImageChooser() {
        Intent intent = ImageSourceHelper.createImageSourceIntent(this, getString(R.string.image_chooser_title), getString(R.string.image_chooser_file_name));
        startActivityForResult(intent, REQUEST_CODE_IMAGE_CHOOSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Only successful results are handled; a cancelled result is dropped without calling
        // super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_IMAGE_CHOOSER:
                    // Passes the same file name that was used to build the chooser intent, so the
                    // helper can resolve the image URI.
                    final Uri imageUri = ImageSourceHelper.getImageUri(this, resultIntent, getString(R.string.image_chooser_file_name));
                    openImageUpload(imageUri);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, resultIntent);
            }
        }
    }

    private void openImageUpload(Uri imageUri) {
        Intent intent = new Intent(this, RestaurantImageUploadActivity.class);
        // The image URI is passed to the upload activity as the intent data.
        intent.setData(imageUri);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the menu empty while the drawer is
        // closed.
        return mNavigationFragment.isDrawerOpen() ? super.onCreateOptionsMenu(menu) : true;
    }

    public static class PlaceholderFragment extends BaseFragment {

        public static PlaceholderFragment newInstance() {
            return new PlaceholderFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            return rootView;
        }

        @Override
        public boolean isAuthorizationRequired() {
            return false;
        }
    }
}
