/*
 * Shows the images of one restaurant in a grid and loads them with a Volley request for that
 * restaurant's id. A load starts when the view is created, on swipe-to-refresh and from the
 * refresh menu item. mIsLoading drops further calls while one request is pending. A response
 * refills the shared mImages list that the adapter reads. Tapping a cell opens a full-screen
 * gallery that receives a copy of that list and the tapped position.
 */
package de.mivoro.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obreto.android.ui.GalleryActivity;
import com.obreto.android.util.MyLog;

import de.mivoro.App;
import de.mivoro.R;
import de.mivoro.model.Restaurant;
import de.mivoro.model.RestaurantImage;
import de.mivoro.model.RestaurantImages;
import de.mivoro.request.ErrorListener;
import de.mivoro.request.RestaurantImagesRequest;
import de.mivoro.ui.adapter.RestaurantGalleryAdapter;

import java.util.ArrayList;
import java.util.List;

public class RestaurantGalleryFragment extends BaseFragment implements Response.Listener<RestaurantImages> {

    private static final String ARG_RESTAURANT = "restaurant";
    @InjectView(R.id.swipeLayout)
    SwipeRefreshLayout mRootView;
    @InjectView(R.id.imageGrid)
    GridView mImageGrid;
    /**
     * The adapter holds this same list instance. updateImages clears and refills it in place
     * instead of replacing it, so notifyDataSetChanged is enough for the grid to show new content.
     */
    private List<RestaurantImage> mImages = new ArrayList<RestaurantImage>();

    private Restaurant mRestaurant;
    private RestaurantGalleryAdapter mAdapter;
    /**
     * Set to true before each request is queued and back to false on success or error. loadImages
     * does nothing while it is true.
     */
    private boolean mIsLoading;
    /**
     * Stays null until the options menu is created. onLoadingStateChanged checks for null because
     * a load can start before the menu exists.
     */
    private MenuItem mRefreshIcon;


    /**
     * The restaurant goes into the arguments bundle so that onCreateView can read it back,
     * including when the fragment is recreated from its arguments.
     */
    public static RestaurantGalleryFragment newInstance(Restaurant restaurant) {
        RestaurantGalleryFragment fragment = new RestaurantGalleryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RESTAURANT, restaurant);
        fragment.setArguments(args);

        return fragment;
    }

    public RestaurantGalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must run before onViewCreated, because loadImages reads mRestaurant's id.
        mRestaurant = (Restaurant) getArguments().getSerializable(ARG_RESTAURANT);

        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_restaurant_gallery, container, false);
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh, menu);
        // Kept so that onLoadingStateChanged can disable refresh while a request runs.
        mRefreshIcon = menu.findItem(R.id.action_refresh);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed;

        switch (item.getItemId()) {
            // Refresh is handled here, so true is returned. A press during a load is ignored by
            // the mIsLoading guard.
            case R.id.action_refresh:
                isConsumed = true;
                loadImages();
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
        }

        return isConsumed;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRootView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadImages();
            }
        });

        mImageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyLog.d(String.format("Item on pos %d clicked", position));
                Intent galleryIntent = new Intent(getActivity(), GalleryActivity.class);
                galleryIntent.putExtra("position", position);
                // A copy is passed so that the gallery gets a snapshot. A later refresh of mImages
                // does not change what the gallery received.
                galleryIntent.putExtra("data", new ArrayList<RestaurantImage>(mImages));
                startActivity(galleryIntent);
            }
        });

        // The adapter must exist before the first loadImages below, because onResponse calls
        // notifyDataSetChanged on it.
        mAdapter = new RestaurantGalleryAdapter(getActivity(), mImages);
        mImageGrid.setAdapter(mAdapter);

        loadImages();
    }

    private void loadImages() {
        if (!mIsLoading) {
            showLoadingIndicator();
            onLoadingStateChanged(true);
            // The fragment itself is the success listener. On error, the base ErrorListener
            // handling runs first and then the indicator and loading state are reset, so a new
            // load can start.
            RestaurantImagesRequest request = new RestaurantImagesRequest(mRestaurant.getId(), RestaurantGalleryFragment.this, new ErrorListener(getActivity()) {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);
                    hideLoadingIndicator();
                    onLoadingStateChanged(false);
                }
            });

            App.getRequestQueue().add(request);
        }
    }

    @Override
    public void onResponse(RestaurantImages restaurantImages) {
        // The list is updated before the loading state is cleared, so the grid shows the new
        // images when the spinner stops.
        updateImages(restaurantImages);
        hideLoadingIndicator();
        onLoadingStateChanged(false);
    }

    private void updateImages(RestaurantImages restaurantImages) {
        // A null response leaves the shown images as they were. onResponse still resets the
        // loading state.
        if (restaurantImages != null) {
            mImages.clear();
            mImages.addAll(restaurantImages.getImages());
            mAdapter.notifyDataSetChanged();
        }
    }

    private void onLoadingStateChanged(boolean isLoading) {
        mIsLoading = isLoading;

        if (mRefreshIcon != null) {
            mRefreshIcon.setEnabled(!isLoading);
        }

        // Guarded like the menu icon so that a state change never touches a missing view.
        if (mRootView != null) {
            mRootView.setRefreshing(isLoading);
        }
    }

    @Override
    public boolean isAuthorizationRequired() {
        return false;
    }
}
