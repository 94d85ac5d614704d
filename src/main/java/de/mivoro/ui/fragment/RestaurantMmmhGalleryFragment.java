/*
 * Shows restaurant images near a chosen location, either as a grid or as a list, with a
 * ViewSwitcher flipping between the two. When the location header reports a new location,
 * getImages sends one ImagesRequest at a time, and onResponse refills the single image list that
 * both adapters were built on, then refreshes both. Tapping a grid cell scrolls the list to that
 * image and switches to the list, and tapping a list row opens that image's restaurant. List rows
 * can be favoured or unfavoured through add or delete requests. The login state is passed on to
 * the list adapter only when it differs from the last value it received.
 */
package de.mivoro.ui.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;

import de.mivoro.App;
import de.mivoro.R;
import de.mivoro.model.Restaurant;
import de.mivoro.model.RestaurantImage;
import de.mivoro.model.RestaurantImages;
import de.mivoro.request.ErrorListener;
import de.mivoro.request.FavoriteImagesRequest;
import de.mivoro.request.ImagesRequest;
import de.mivoro.ui.LocationPickerActivity;
import de.mivoro.ui.RestaurantActivity;
import de.mivoro.ui.adapter.RestaurantGalleryAdapter;
import de.mivoro.ui.adapter.RestaurantMmmhGalleryListAdapter;
import de.mivoro.ui.view.LocationHeaderView;
import de.mivoro.ui.view.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class RestaurantMmmhGalleryFragment extends BaseFragment implements Response.Listener<RestaurantImages> {

    /**
     * Matches the map picker's result in onActivityResult.
     */
    private static final int REQUEST_CODE_LOCATION_PICKER = 1;

    @InjectView(R.id.restaurant_location_header)
    LocationHeaderView mHeaderView;
    @InjectView(R.id.restaurant_mmmh_image_grid)
    GridView mImageGridView;
    @InjectView(R.id.restaurant_mmmh_image_list)
    ListView mImageListView;
    @InjectView(R.id.restaurant_mmmh_view_switcher)
    ViewSwitcher mViewSwitcher;
    @InjectView(android.R.id.empty)
    TextView mLoadingProgressInfo;

    private RestaurantMmmhGalleryListAdapter mListAdapter;
    private RestaurantGalleryAdapter mGridAdapter;

    /**
     * Passed to both adapters, and the list's click handler indexes it by position, so onResponse
     * refills this same instance with clear and addAll rather than assigning a new list.
     */
    private List<RestaurantImage> mImages = new ArrayList<>();

    /**
     * Drives only the progress text: Started shows the search label, Error shows the error label,
     * and Completed hides the text.
     */
    private enum LoadingProgressState {
        Started,
        Completed,
        Error
    }

    private enum ViewType {
        List,
        Grid
    }

    /**
     * Starts as Grid to match the switcher's first child, and is reset with the view. The switch
     * methods rely on this, since they call showNext() rather than picking a child by index.
     */
    private ViewType mCurrentViewType = ViewType.Grid;
    /**
     * Null until onCreateOptionsMenu runs; while either item is null, both switch methods do
     * nothing.
     */
    private MenuItem mSwitchToListMenuItem;
    private MenuItem mSwitchToGridMenuItem;

    /**
     * The state the list adapter last received, first in initListView.
     */
    private boolean mPrevLoginState;
    /**
     * True from the start of getImages until onResponse or the error listener runs. While true,
     * new location changes send no request, and setLoadingProgressState accepts only Started.
     */
    private boolean mIsLoading;

    public static BaseFragment newInstance() {
        return new RestaurantMmmhGalleryFragment();
    }

    /**
     * ButterKnife.inject must run before the init methods, because each of them uses the injected
     * views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_restaurant_mmmh_gallery, container, false);
        ButterKnife.inject(this, rootView);
        initHeaderView();
        initGridView();
        initListView();
        return rootView;
    }

    /**
     * The header's search state feeds the progress text: COMPLETED and ERROR both map to
     * Completed, which hides the text, and IN_PROGRESS maps to Started. Completed is ignored while
     * an image request is still loading.
     */
    private void initHeaderView() {
        mHeaderView.setOnLocationSearchListener(new LocationHeaderView.OnLocationSearchListener() {
            @Override
            public void onSearchingStateChange(LocationHeaderView.SearchingState state) {
                switch (state) {
                    case COMPLETED:
                    case ERROR:
                        setLoadingProgressState(LoadingProgressState.Completed);
                        break;
                    case IN_PROGRESS:
                        setLoadingProgressState(LoadingProgressState.Started);
                        break;
                }
            }

            @Override
            public void onLocationChanged(Location location) {
                // Ignored if an image request is still in flight, so a location reported during
                // loading gets no images of its own.
                getImages(location);
            }
        });
        mHeaderView.setOnClickListener(new LocationHeaderView.OnClickListener() {
            @Override
            public void onClick() {
                openMap();
            }
        });
    }

    /**
     * The grid adapter is built on mImages, the same list the list adapter uses, so a grid
     * position is also valid in the list.
     */
    private void initGridView() {
        mGridAdapter = new RestaurantGalleryAdapter(getActivity(), mImages);
        mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showListAt(position);
            }
        });
        mImageGridView.setAdapter(mGridAdapter);
    }

    /**
     * Records the current login state before building the adapter with it, so setLoginState later
     * skips the refresh when nothing changed.
     */
    private void initListView() {
        mPrevLoginState = isLoggedIn();
        mListAdapter = new RestaurantMmmhGalleryListAdapter(getActivity(), mImages, mPrevLoginState);
        mListAdapter.setOnFavouredListener(new RestaurantMmmhGalleryListAdapter.OnFavouredListener() {
            @Override
            public void onFavoured(ToggleButton sender, RestaurantImage image, boolean isFavoured) {
                setImageFavoured(sender, image, isFavoured);
            }
        });
        mImageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the image by row position from mImages, which holds only because the list
                // adapter was built on this same list.
                RestaurantImage img = mImages.get(position);
                openRestaurant(img.getRestaurant());
            }
        });
        mImageListView.setAdapter(mListAdapter);
    }

    /**
     * The selection is set before the switch, so the list is already positioned when it comes into
     * view. If the list is already shown, only the selection changes.
     */
    private void showListAt(int position) {
        mImageListView.setSelection(position);
        switchToListView();
    }

    /**
     * Marks the button as busy and pressed before the request. On success it stops the progress,
     * stores the new favoured flag on the image and refreshes the list. On failure it reports the
     * error through ErrorListener and unpresses the button, leaving the image's flag unchanged.
     */
    private void setImageFavoured(final ToggleButton button, final RestaurantImage image, final boolean isFavoured) {
        button.setProgressEnabled(true);
        button.setPressed(true);

        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                button.setProgressEnabled(false);
                image.setFavoured(isFavoured);
                mListAdapter.notifyDataSetChanged();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new ErrorListener(getActivity()).onErrorResponse(error);
                button.setProgressEnabled(false);
                button.setPressed(false);
            }
        };

        // true sends an add request for the image id, and false sends a delete request; both share
        // the same listeners.
        if (isFavoured) {
            App.getRequestQueue().add(new FavoriteImagesRequest.Add(image.getId(), listener, errorListener));
        } else {
            App.getRequestQueue().add(new FavoriteImagesRequest.Delete(image.getId(), listener, errorListener));
        }
    }

    private void openRestaurant(Restaurant restaurant) {
        // Passes the restaurant's id and distance to the restaurant screen.
        RestaurantActivity.startActivity(getActivity(), restaurant.getId(), restaurant.getDistance());
    }


    /**
     * The picked location comes back through onActivityResult under REQUEST_CODE_LOCATION_PICKER.
     */
    private void openMap() {
        Intent intent = new Intent(getActivity(), LocationPickerActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOCATION_PICKER);
    }

    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {
        setLoginState(isLoggedIn);
    }

    /**
     * Each time the fragment is selected it returns to the grid and re-checks the login, which
     * catches changes made while it was not selected.
     */
    @Override
    public void onSelected() {
        switchToGridView();
        setLoginState(isLoggedIn());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * resultCode is not checked here; what decides is whether the returned intent carries a
     * non-null Location under the "target" extra, which is then handed to the header.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PICKER:
                if (data != null && data.hasExtra("target")) {
                    Location loc = data.getParcelableExtra("target");
                    if (loc != null) {
                        mHeaderView.setLocation(loc);
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the injected views, which is why setLoadingProgressState and the switch methods
        // check them for null.
        ButterKnife.reset(this);
        // A new view's switcher starts on the grid again.
        mCurrentViewType = ViewType.Grid;
    }

    /**
     * When the menu is rebuilt while the list is showing, the to-list item is hidden and the
     * to-grid item is shown. Otherwise both items keep the visibility that the menu resource gives
     * them.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.restaurant_mmmh_gallery_menu, menu);
        mSwitchToGridMenuItem = menu.findItem(R.id.action_switch_to_grid);
        mSwitchToListMenuItem = menu.findItem(R.id.action_switch_to_list);
        if (mCurrentViewType == ViewType.List) {
            mSwitchToListMenuItem.setVisible(false);
            mSwitchToGridMenuItem.setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The two switch items are consumed here; any other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed;

        switch (item.getItemId()) {
            case R.id.action_switch_to_list:
                isConsumed = true;
                switchToListView();
                break;
            case R.id.action_switch_to_grid:
                isConsumed = true;
                switchToGridView();
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }

        return isConsumed;
    }

    /**
     * While loading, only Started gets through, so a header Completed does not hide the search
     * label during a request. Both Started and Error show their label only when no images are
     * held, and hide the text otherwise. Example: an empty response leaves mImages with size 0, so
     * Error shows the error label; a failed reload while 12 images are held just hides the text.
     */
    private void setLoadingProgressState(LoadingProgressState state) {
        if (mLoadingProgressInfo != null && (!mIsLoading || state == LoadingProgressState.Started)) {
            switch (state) {
                case Started:
                    if (mImages.size() == 0) {
                        mLoadingProgressInfo.setText(getString(R.string.restaurant_mmmh_gallery_search_label));
                        mLoadingProgressInfo.setVisibility(View.VISIBLE);
                    } else {
                        mLoadingProgressInfo.setVisibility(View.GONE);
                    }
                    break;
                case Error:
                    if (mImages.size() == 0) {
                        mLoadingProgressInfo.setText(getString(R.string.restaurant_mmmh_gallery_search_error_label));
                        mLoadingProgressInfo.setVisibility(View.VISIBLE);
                    } else {
                        mLoadingProgressInfo.setVisibility(View.GONE);
                    }
                    break;
                default:
                    mLoadingProgressInfo.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Sets mIsLoading and shows the progress before queueing the request, so a second location
     * arriving meanwhile is dropped.
     */
    private void getImages(Location location) {
        if (!mIsLoading) {
            mIsLoading = true;
            setLoadingProgressState(LoadingProgressState.Started);
            showLoadingIndicator();

            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // This fragment is the success listener. On error the base listener reports the
            // failure first; then loading is cleared before Error is set, because
            // setLoadingProgressState would otherwise ignore Error.
            App.getRequestQueue().add(new ImagesRequest(latLng, this, new ErrorListener(getActivity()) {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);
                    mIsLoading = false;
                    hideLoadingIndicator();
                    setLoadingProgressState(LoadingProgressState.Error);
                }
            }));
        }
    }

    /**
     * showNext just flips to the other of the switcher's two children, so it may be called only on
     * a real change of view type; the mCurrentViewType check keeps the switcher and the field in
     * step. If the switcher or the menu items are not yet there, nothing changes, including the
     * field.
     */
    private void switchToGridView() {
        if (mCurrentViewType != ViewType.Grid && mViewSwitcher != null && mSwitchToGridMenuItem != null && mSwitchToListMenuItem != null) {
            mCurrentViewType = ViewType.Grid;
            mViewSwitcher.showNext();
            mSwitchToGridMenuItem.setVisible(false);
            mSwitchToListMenuItem.setVisible(true);
        }
    }

    /**
     * Mirrors switchToGridView: the same checks, a flip by showNext, and the opposite menu items
     * shown and hidden.
     */
    private void switchToListView() {
        if (mCurrentViewType != ViewType.List && mViewSwitcher != null && mSwitchToGridMenuItem != null && mSwitchToListMenuItem != null) {
            mCurrentViewType = ViewType.List;
            mViewSwitcher.showNext();
            mSwitchToListMenuItem.setVisible(false);
            mSwitchToGridMenuItem.setVisible(true);
        }
    }

    /**
     * Does nothing before initListView has built the adapter, or when the state matches the last
     * one sent, so the list is refreshed only on a real change.
     */
    private void setLoginState(boolean isLoggedIn) {
        if (mListAdapter != null && mPrevLoginState != isLoggedIn) {
            mListAdapter.setLoggedIn(isLoggedIn);
            mListAdapter.notifyDataSetChanged();
            mPrevLoginState = isLoggedIn;
        }
    }

    @Override
    public boolean isAuthorizationRequired() {
        return false;
    }

    /**
     * Refills the shared list in place and refreshes both adapters. mIsLoading is cleared before
     * the state update so that Completed or Error is not ignored. A non-empty result hides the
     * text; an empty one shows the error label.
     */
    @Override
    public void onResponse(RestaurantImages response) {
        mImages.clear();
        mImages.addAll(response.getImages());
        mListAdapter.notifyDataSetChanged();
        mGridAdapter.notifyDataSetChanged();
        mIsLoading = false;

        if (response.getImages().size() > 0) {
            setLoadingProgressState(LoadingProgressState.Completed);
        } else {
            setLoadingProgressState(LoadingProgressState.Error);
        }

        hideLoadingIndicator();
    }
}
