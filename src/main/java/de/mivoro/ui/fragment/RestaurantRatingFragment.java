/*
 * Collects a restaurant rating: four rating bars, a comment, and a restaurant taken from the
 * fragment arguments or picked in a selection activity. The send menu item first checks that a
 * restaurant is set and every bar is above zero, then asks for confirmation. Only after
 * confirmation is a review-add request queued. While that request runs, the inputs and the send
 * item are disabled, and both the success and the error path enable them again.
 */
package de.mivoro.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.mivoro.App;
import de.mivoro.R;
import de.mivoro.model.Restaurant;
import de.mivoro.model.RestaurantReview;
import de.mivoro.request.ErrorListener;
import de.mivoro.request.RestaurantReviewsRequest;
import de.mivoro.ui.RestaurantSelectionActivity;

public class RestaurantRatingFragment extends BaseFragment {

    /**
     * Matches the selection activity's result in onActivityResult.
     */
    private static final int REQUEST_CODE_RESTAURANT_SELECTION = 1;
    /**
     * Used both as the argument key and as the extra that the selection result is read from.
     */
    private static final String ARG_RESTAURANT = "restaurant";

    @InjectView(R.id.restaurant_rating_comment)
    EditText mComment;
    @InjectView(R.id.restaurant_rating_choose_btn_title)
    TextView mChooseRestaurantBtnTitle;
    @InjectView(R.id.restaurant_rating_choose_btn)
    View mChooseRestaurantBtn;
    @InjectView(R.id.restaurant_rating_atmosphere)
    RatingBar mAtmosphere;
    @InjectView(R.id.restaurant_rating_price)
    RatingBar mPrice;
    @InjectView(R.id.restaurant_rating_quality)
    RatingBar mQuality;
    @InjectView(R.id.restaurant_rating_service)
    RatingBar mService;
    private Restaurant mRestaurant;

    private MenuItem mSendRatingMenuItem;

    public static RestaurantRatingFragment newInstance(Restaurant restaurant) {
        RestaurantRatingFragment fragment = new RestaurantRatingFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RESTAURANT, restaurant);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts with no restaurant, so the chooser title keeps its layout text until one is picked.
     */
    public static RestaurantRatingFragment newInstance() {
        return newInstance(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_restaurant_rating, container, false);
        ButterKnife.inject(this, rootView);
        init();
        return rootView;
    }

    /**
     * Reads the restaurant from the arguments each time the view is created, so a restaurant
     * stored there by setRestaurant survives the view being rebuilt.
     */
    private void init() {
        mRestaurant = (Restaurant) getArguments().getSerializable(ARG_RESTAURANT);
        if (mRestaurant != null) {
            mChooseRestaurantBtnTitle.setText(mRestaurant.getName());
        }
        mChooseRestaurantBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRestaurantSelection();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.restaurant_rating_menu, menu);
        mSendRatingMenuItem = menu.findItem(R.id.action_send_rating);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed;

        switch (item.getItemId()) {
            case R.id.action_send_rating:
                isConsumed = true;
                trySendRating();
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }

        return isConsumed;
    }

    /**
     * Turns the chooser, all four bars and the comment off while a request runs and back on
     * afterwards.
     */
    private void onLoadingStateChanged(boolean isLoading) {
        mChooseRestaurantBtn.setEnabled(!isLoading);
        mAtmosphere.setEnabled(!isLoading);
        mService.setEnabled(!isLoading);
        mQuality.setEnabled(!isLoading);
        mPrice.setEnabled(!isLoading);
        mComment.setEnabled(!isLoading);
    }

    @Override
    public String getTitle() {
        return getString(R.string.activity_restaurant_rating_title);
    }

    /**
     * Nothing is sent without confirmation, and an incomplete form gets only the error dialog.
     */
    private void trySendRating() {
        if (isSatisfied()) {
            showConfirmDialog();
        } else {
            showErrorDialog();
        }
    }

    /**
     * Each rating is truncated to an int before sending, so 3.5 stars goes out as 3. On success
     * the form is enabled again but keeps its values.
     */
    private void sendRating() {
        String comment = mComment.getText().toString();
        int atmosphere = (int) mAtmosphere.getRating();
        int quality = (int) mQuality.getRating();
        int service = (int) mService.getRating();
        int price = (int) mPrice.getRating();

        // Disabling the send item stops a second submission while this request is pending.
        mSendRatingMenuItem.setEnabled(false);
        showLoadingIndicator();
        onLoadingStateChanged(true);

        App.getRequestQueue().add(new RestaurantReviewsRequest.Add(mRestaurant.getId(), atmosphere, quality, service, price, comment, new Response.Listener<RestaurantReview>() {
            @Override
            public void onResponse(RestaurantReview review) {
                hideLoadingIndicator();
                onLoadingStateChanged(false);
                mSendRatingMenuItem.setEnabled(true);
            }
        }, new ErrorListener(getActivity()){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                hideLoadingIndicator();
                onLoadingStateChanged(false);
                mSendRatingMenuItem.setEnabled(true);
            }
        }));
    }

    private void openRestaurantSelection() {
        Intent intent = new Intent(getActivity(), RestaurantSelectionActivity.class);
        startActivityForResult(intent, REQUEST_CODE_RESTAURANT_SELECTION);
    }

    /**
     * Results other than RESULT_OK, such as a cancelled selection, leave the current restaurant
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_RESTAURANT_SELECTION:
                    setRestaurant(data);
                    break;
            }
        }
    }

    /**
     * Uses the same truncation as sendRating, so a bar at 0.5 counts as 0 and the form fails the
     * check. A restaurant is also required.
     */
    private boolean isSatisfied(){
        int atmosphere = (int) mAtmosphere.getRating();
        int quality = (int) mQuality.getRating();
        int service = (int) mService.getRating();
        int price = (int) mPrice.getRating();

        return mRestaurant != null && atmosphere > 0 && quality > 0 && service > 0 && price > 0;
    }

    /**
     * Does nothing if the result intent lacks the restaurant extra.
     */
    private void setRestaurant(Intent data) {
        if (data.hasExtra(ARG_RESTAURANT)) {
            mRestaurant = (Restaurant) data.getExtras().getSerializable(ARG_RESTAURANT);
            // Kept in the arguments too, as init reads them again when the view is made anew.
            getArguments().putSerializable(ARG_RESTAURANT, mRestaurant);
            mChooseRestaurantBtnTitle.setText(mRestaurant.getName());
        }
    }

    private void showErrorDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.restaurant_rating_error_dialog_title)
                .setMessage(R.string.restaurant_rating_error_dialog_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * sendRating runs only from the positive button; cancel does nothing.
     */
    private void showConfirmDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.restaurant_rating_confirm_dialog_title)
                .setMessage(R.string.restaurant_rating_confirm_dialog_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendRating();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public boolean isAuthorizationRequired() {
        return true;
    }
}
