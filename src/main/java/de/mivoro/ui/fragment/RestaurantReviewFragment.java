/*
 * Shows a single restaurant review: newInstance stores the review in the fragment's argument
 * bundle, and onCreateView reads it back, binds the injected views, then fills in the author line,
 * the rating header and the comment text.
 */
package de.mivoro.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.mivoro.R;
import de.mivoro.model.RestaurantReview;
import de.mivoro.ui.view.RestaurantReviewsHeaderViewHolder;

public class RestaurantReviewFragment extends Fragment {

    private static final String ARG_RESTAURANT_REVIEW = "restaurant_review";

    /**
     * The review goes into the arguments as a Serializable so it is still there when the framework
     * recreates the fragment.
     */
    public static RestaurantReviewFragment newInstance(RestaurantReview review) {
        RestaurantReviewFragment fragment = new RestaurantReviewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RESTAURANT_REVIEW, review);
        fragment.setArguments(args);
        return fragment;
    }

    @InjectView(R.id.restaurant_review_author)
    TextView reviewAuthor;
    @InjectView(R.id.descriptionContainer)
    ViewGroup descriptionContainer;
    @InjectView(R.id.description)
    TextView description;

    private RestaurantReview mRestaurantReview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Relies on newInstance having set the arguments; a fragment built any other way has no
        // review to show.
        mRestaurantReview = (RestaurantReview) getArguments().get(ARG_RESTAURANT_REVIEW);
        View view = inflater.inflate(R.layout.fragment_restaurant_review, container, false);
        // Injection must follow inflation and come before any injected view is used, or those
        // fields are still null.
        ButterKnife.inject(this, view);

        final Resources resources = getActivity().getResources();

        // TextUtils.isEmpty covers both null and "", so either case shows the removed-user label.
        String author = TextUtils.isEmpty(mRestaurantReview.getUsername()) ?
                resources.getString(R.string.restaurant_review_removed_user) :
                mRestaurantReview.getUsername();
        // The title string takes two values: the author and the update date as
        // day.month.two-digit-year, e.g. 05.03.14.
        String reviewerTitle = resources.getString(
                R.string.restaurant_review_author_title,
                author, mRestaurantReview.getUpdatedAt("dd.MM.yy"));
        reviewAuthor.setText(reviewerTitle);

        // The header holder wraps views inside this fragment's own layout rather than creating a
        // separate view.
        final RestaurantReviewsHeaderViewHolder header = new RestaurantReviewsHeaderViewHolder(getActivity(), view);
        header.update(mRestaurantReview);

        // An empty or null comment hides the whole container, so no blank description area
        // remains.
        if(TextUtils.isEmpty(mRestaurantReview.getComment())) {
            descriptionContainer.setVisibility(View.GONE);
        } else {
            description.setText(mRestaurantReview.getComment());
        }

        return view;
    }

}
