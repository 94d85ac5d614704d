/*
 * Lists every review of one restaurant. The restaurant arrives through the arguments. onCreateView
 * binds the list and builds a standalone header. onViewCreated attaches the header and adapter,
 * then sends a Volley request for the reviews. A successful response updates the header and
 * refills the shared mReviews list that the adapter reads. On success or error, the loading state
 * ends and the list is shown again.
 */
package de.mivoro.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.mivoro.App;
import de.mivoro.R;
import de.mivoro.model.Restaurant;
import de.mivoro.model.RestaurantReview;
import de.mivoro.model.RestaurantReviews;
import de.mivoro.request.ErrorListener;
import de.mivoro.request.RestaurantReviewsRequest;
import de.mivoro.ui.RestaurantReviewActivity;
import de.mivoro.ui.adapter.RestaurantReviewsAdapter;
import de.mivoro.ui.view.RestaurantReviewsHeaderViewHolder;

import java.util.ArrayList;

public class RestaurantReviewsFragment extends BaseFragment implements Response.Listener<RestaurantReviews> {

    private static final String ARG_RESTAURANT = "restaurant";

    private RestaurantReviewsAdapter mAdapter;
    /**
     * The adapter and the review activity both get this list, so it is refilled in place and never
     * replaced.
     */
    private ArrayList<RestaurantReview> mReviews = new ArrayList<RestaurantReview>();
    @InjectView(R.id.listView)
    ListView mListView;
    private RestaurantReviewsHeaderViewHolder mHeaderView;
    /**
     * True from sending the request until its response or error arrives; it blocks a second
     * request in that window.
     */
    private boolean mIsLoading;

    private Restaurant mRestaurant;

    public static Fragment newInstance(Restaurant restaurant) {
        RestaurantReviewsFragment fragment = new RestaurantReviewsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RESTAURANT, restaurant);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isAuthorizationRequired() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRestaurant = (Restaurant) getArguments().getSerializable(ARG_RESTAURANT);
        View view = inflater.inflate(R.layout.fragment_restaurant_reviews, container, false);
        ButterKnife.inject(this, view);
        // Built without a parent view so its view can be added to the list as a header in
        // onViewCreated.
        mHeaderView = new RestaurantReviewsHeaderViewHolder(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header is added before setAdapter, which older ListView versions require, and it is
        // not selectable.
        mListView.addHeaderView(mHeaderView.getView(), null, false);
        mAdapter = new RestaurantReviewsAdapter(getActivity(), mReviews);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the whole review list and the tapped index, so tapping the first review
                // (position 1) sends index 0.
                Intent intent = new Intent(getActivity(), RestaurantReviewActivity.class);
                intent.putExtra("reviews", mReviews);
                // the list's header view occupies position 0
                intent.putExtra("position", position - 1);
                startActivity(intent);
            }
        });

        // A new request goes out each time the view is created.
        loadReviews();
    }

    private void loadReviews() {
        // Returns without a new request if one is already in flight.
        if (!mIsLoading) {
            showLoadingIndicator();
            onLoadingStateChanged(true);
            // The error listener ends the loading state after the base handling, so a later call
            // can try again.
            App.getRequestQueue().add(new RestaurantReviewsRequest.Get(mRestaurant.getId(), this, new ErrorListener(getActivity()) {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);
                    hideLoadingIndicator();
                    onLoadingStateChanged(false);
                }
            }));
        }
    }

    private void onLoadingStateChanged(boolean isProgressing) {
        mIsLoading = isProgressing;
        // The list stays hidden while loading and is shown again on success or failure.
        if (!mIsLoading) {
            mListView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(RestaurantReviews response) {
        // The header is updated from the whole response before the list items are.
        mHeaderView.update(response);
        updateReviews(response);

        hideLoadingIndicator();
        onLoadingStateChanged(false);
    }

    private void updateReviews(RestaurantReviews response) {
        // A null response keeps the reviews shown before.
        if (response != null) {
            // Clearing and refilling the shared list, then notifying, lets the adapter redraw
            // without a new adapter.
            mReviews.clear();
            mReviews.addAll(response.getReviews());
            mAdapter.notifyDataSetChanged();
        }
    }
}
