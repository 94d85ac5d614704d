/*
 * Lists restaurant reviews, each row showing a rating bar and an author line. The author line
 * formats the restaurant_review_author_title string with the reviewer's name and the review's
 * update date in dd.MM.yy form. A review without a user name shows the removed-user string in
 * place of the name. Both strings are read once, in the constructor.
 */
package de.mivoro.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.mivoro.R;
import de.mivoro.model.RestaurantReview;

import java.util.List;

public class RestaurantReviewsAdapter extends ArrayAdapter<RestaurantReview> {

	private final LayoutInflater mInflater;
	private String mAuthorText;
	private final String mRemovedUserText;

	public RestaurantReviewsAdapter(Context context, List<RestaurantReview> ratings) {
		super(context, R.layout.list_item_restaurant_review, ratings);
		mAuthorText = context.getResources().getString(R.string.restaurant_review_author_title);
		mRemovedUserText = context.getResources().getString(R.string.restaurant_review_removed_user);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RestaurantReview review = getItem(position);
		String userName = review.getUsername();
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_restaurant_review, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The fallback covers only null; an empty name is shown as it is.
		if (userName == null) {
			userName = mRemovedUserText;
		}
		// The bar shows the average of the review's score.
		holder.ratingBar.setRating(review.getScore().getAverage());
		holder.author.setText(String.format(mAuthorText, userName, review.getUpdatedAt("dd.MM.yy")));
		return convertView;
	}

	static class ViewHolder {
		@InjectView(R.id.restaurant_review_average)
		RatingBar ratingBar;
		@InjectView(R.id.restaurant_review_author)
		TextView author;

		private ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
