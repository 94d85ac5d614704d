/*
 * Holds a review header view with five rating bars and a count line. It fills them either from a
 * whole set of reviews, using the mean of each category, or from one review's own scores with the
 * count line hidden. Views are bound from the given or inflated header view in the constructor.
 * Every setter skips a field that is null.
 */
package de.mivoro.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.mivoro.R;
import de.mivoro.model.RestaurantReview;
import de.mivoro.model.RestaurantReviewScore;
import de.mivoro.model.RestaurantReviews;

public class RestaurantReviewsHeaderViewHolder {

	private View mHeaderView;
	private String mReviewsCountText;

	@InjectView(R.id.restaurant_review_average) RatingBar reviewAverage;
	@InjectView(R.id.restaurant_review_price) RatingBar reviewPrice;
	@InjectView(R.id.restaurant_review_quality) RatingBar reviewQuality;
	@InjectView(R.id.restaurant_review_atmosphere) RatingBar reviewAtmosphere;
	@InjectView(R.id.restaurant_review_service) RatingBar reviewService;
	@InjectView(R.id.restaurant_review_average_title) TextView reviewAverageText;
	
	public RestaurantReviewsHeaderViewHolder(Context context) {
		// Inflates with no parent, so the caller must add getView() to a container.
		this(context, LayoutInflater.from(context).inflate(R.layout.list_header_restaurant_review, null));
	}

	public RestaurantReviewsHeaderViewHolder(Context context, View view) {
		// Read once; setReviewsCount formats the count into it.
		mReviewsCountText = context.getResources().getString(R.string.restaurant_review_reviews_count_title);
		mHeaderView = view;
		ButterKnife.inject(this, mHeaderView);
	}

	public void update(RestaurantReviews reviews) {
		float average = 0, service = 0, price = 0, atmosphere = 0, quality = 0;
		// A null set or a null list changes nothing, so the previous ratings stay on screen.
		if (reviews != null && reviews.getReviews() != null) {
			// An empty list gives count 0, so each 0f/0 becomes NaN before the setters run.
			int count = reviews.getReviews().size();
			for (RestaurantReview review : reviews.getReviews()) {
				RestaurantReviewScore score = review.getScore();
				average += score.getAverage();
				service += score.getService();
				price += score.getPrice();
				atmosphere += score.getAtmosphere();
				quality += score.getQuality();
			}
			
			// Each category is the plain mean over all reviews: average scores of 4 and 5 sum to
			// 9, and 9 / 2 gives 4.5.
			average = average / count;
			service = service / count;
			price = price / count;
			atmosphere = atmosphere / count;
			quality = quality / count;
			
			setAverageRating(average);
			setServiceRating(service);
			setPriceRating(price);
			setAtmosphereRating(atmosphere);
			setQualityRating(quality);
			setReviewsCount(count);
		}
	}

	/**
	 * The review and its score must be non-null. The count line is hidden here, and neither update
	 * method makes it visible again.
	 */
	public void update(RestaurantReview review) {
		RestaurantReviewScore score = review.getScore();
		setAverageRating(score.getAverage());
		setServiceRating(score.getService());
		setPriceRating(score.getPrice());
		setAtmosphereRating(score.getAtmosphere());
		setQualityRating(score.getQuality());
		reviewAverageText.setVisibility(View.GONE);
	}

	public View getView() {
		return mHeaderView;
	}

	public void setReviewsCount(int count) {
		if (reviewAverageText != null) {
			// With a count of 3, the count placeholder in the resource string is replaced by 3.
			reviewAverageText.setText(String.format(mReviewsCountText, count));
		}
	}

	public void setAverageRating(float rating) {
		// Each rating setter checks its field so it does nothing once the holder's views have been
		// reset.
		if (reviewAverage != null) {
			reviewAverage.setRating(rating);
		}
	}

	public void setPriceRating(float rating) {
		if (reviewPrice != null) {
			reviewPrice.setRating(rating);
		}
	}

	public void setServiceRating(float rating) {
		if (reviewService != null) {
			reviewService.setRating(rating);
		}
	}

	public void setAtmosphereRating(float rating) {
		if (reviewAtmosphere != null) {
			reviewAtmosphere.setRating(rating);
		}
	}

	public void setQualityRating(float rating) {
		if (reviewQuality != null) {
			reviewQuality.setRating(rating);
		}
	}
	
}
