/*
 * Shows restaurant images as gallery rows. Each row has a description, a thumbnail, the restaurant
 * name and distance, a favourite toggle, and an upload line with tappable links. getView inflates
 * or reuses a row and then runs five setUp steps on its holder. Each step sets or hides every view
 * it owns, so a recycled row keeps nothing from its previous item. The favourite button shows only
 * while the logged-in flag is set, and taps on it go to an OnFavouredListener. The adapter itself
 * changes neither the image's favourite flag nor the button's selection. setLoggedIn affects only
 * rows bound after the call.
 */
package de.mivoro.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.toolbox.NetworkImageView;
import com.obreto.android.ui.widget.SilkTextView;

import de.mivoro.App;
import de.mivoro.R;
import de.mivoro.model.ImageSource;
import de.mivoro.model.ImageUser;
import de.mivoro.model.Restaurant;
import de.mivoro.model.RestaurantImage;
import de.mivoro.ui.view.ToggleButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RestaurantMmmhGalleryListAdapter extends ArrayAdapter<RestaurantImage> {

	/**
	 * Receives favourite taps with the tapped button, its image and the opposite of the image's
	 * favourite flag at the time of the tap.
	 */
	public interface OnFavouredListener {
		void onFavoured(ToggleButton button, RestaurantImage image, boolean newState);
	}

	/**
	 * Clickable span drawn underlined, in a colour that is read from resources when the text is
	 * drawn.
	 */
	private abstract static class ColorClickableSpan extends ClickableSpan {

		private final Context mContext;
		private final int mColorRes;

		private ColorClickableSpan(Context context, int colorRes) {
			this.mContext = context;
			mColorRes = colorRes;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(mContext.getResources().getColor(mColorRes));
			ds.setUnderlineText(true);
		}
	}

	private LayoutInflater mInflater;
	private boolean mIsLoggedIn;
	private OnFavouredListener mOnFavouredListener;

	public RestaurantMmmhGalleryListAdapter(Context context, List<RestaurantImage> objects, boolean loggedIn) {
		super(context, R.layout.list_item_mmmh_gallery, objects);
		mInflater = LayoutInflater.from(context);
		mIsLoggedIn = loggedIn;
	}

	/**
	 * Spans the first occurrence of name after prefix. For example, in "Hochgeladen von anna" the
	 * name "anna" after " von " covers index 16 to 20. An empty name adds no span.
	 */
	private void setSpan(SpannableString spannableString, String prefix, String name, ClickableSpan span) {
		if (!TextUtils.isEmpty(name)) {
			final int nameStartIndex = spannableString.toString().indexOf(prefix + name) + prefix.length();
			final int nameEndIndex = nameStartIndex + name.length();
			spannableString.setSpan(span, nameStartIndex, nameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Opens the URL with whatever activity handles ACTION_VIEW for it, started from the adapter's
	 * context.
	 */
	private void openUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		getContext().startActivity(i);
	}

	private void setUpDescription(ViewHolder holder, RestaurantImage img) {
		String description = img.getTitle();
		if (!TextUtils.isEmpty(description)) {
			holder.description.setText(description);
			holder.description.setVisibility(View.VISIBLE);
		} else {
			holder.description.setVisibility(View.GONE);
		}
	}

	/**
	 * The thumbnail URL is used only when the URI is present and its string is non-empty; both
	 * other cases fall through to the clearing call.
	 */
	private void setUpImage(ViewHolder holder, RestaurantImage img) {
		final Uri thumbnailUri = img.getThumbnailUri(getContext());
		if (thumbnailUri != null) {
			String url = thumbnailUri.toString();
			if (!TextUtils.isEmpty(url)) {
				holder.image.setImageUrl(url, App.getImageLoader());
				return;
			}
		}
		// A null URL clears the image a recycled row showed.
		holder.image.setImageUrl(null, App.getImageLoader());
	}

	/**
	 * Without a restaurant, both texts are set to null so that a recycled row does not keep the
	 * previous restaurant. The distance text comes from formatting the distance_value resource
	 * with the restaurant's distance as its argument.
	 */
	private void setUpRestaurantDetails(ViewHolder holder, RestaurantImage img) {
		final Restaurant r = img.getRestaurant();
		if (r != null) {
			holder.restaurant.setText(r.getName());
			String distanceString = getContext().getString(R.string.distance_value, r.getDistance());
			holder.distance.setText(distanceString);
		} else {
			holder.restaurant.setText(null);
			holder.distance.setText(null);
		}
	}

	private void setUpToggleButton(ViewHolder h, final RestaurantImage img) {
		if (mIsLoggedIn) {
			h.loggedOutInfo.setVisibility(View.GONE);
			h.favorite.setVisibility(View.VISIBLE);
			h.favorite.setSelected(img.isFavorite());
			// A new listener is set on each bind so that it captures this row's image. It passes
			// the inverse of the image's favourite flag, not the button's selection.
			h.favorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ToggleButton btn = (ToggleButton) v;
					if (mOnFavouredListener != null) {
						mOnFavouredListener.onFavoured(btn, img, !img.isFavorite());
					}
				}
			});
		} else {
			// When logged out, the hint replaces the button; the button's old listener stays, but
			// a GONE view receives no taps.
			h.loggedOutInfo.setVisibility(View.VISIBLE);
			h.favorite.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds the German upload line from whichever parts exist, then turns the user name and the
	 * source name into links. For a user anna and a source Web, the line reads "Hochgeladen von
	 * anna via Web am " followed by the localized date.
	 */
	private void setUpUploadDetails(ViewHolder holder, RestaurantImage img) {
		final ImageUser user = img.getUser();
		final ImageSource source = img.getSource();
		StringBuilder sb = new StringBuilder("Hochgeladen");
		String date;
		try {
			// The upload date is expected as year-month-day text and is shown in the device's date
			// format; if parsing fails, the raw text is shown instead.
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			Date d = f.parse(img.getUploadDate());
			java.text.DateFormat df = DateFormat.getDateFormat(getContext());
			date = df.format(d);
		} catch (ParseException | NullPointerException e) {
			// parse throws NullPointerException for a missing date.
			date = img.getUploadDate();
		}
		if (user != null && !TextUtils.isEmpty(user.getUsername())) {
			sb.append(" von ").append(user.getUsername());
		}
		if (source != null && !TextUtils.isEmpty(source.getName())) {
			sb.append(" via ").append(source.getName());
		}
		// A missing date stays null through the catch, so the "am" part is left out.
		if (date != null) {
			sb.append(" am ").append(date);
		}
		SpannableString spannableString = new SpannableString(sb.toString());
		// The link is added only when a profile URL exists; setSpan also skips an empty user name,
		// so a URL without a name adds no link.
		if (user != null && !TextUtils.isEmpty(user.getProfileUrl())) {
			setSpan(spannableString, " von ", user.getUsername(),
					new ColorClickableSpan(getContext(), R.color.colorPrimaryDark) {
						@Override
						public void onClick(View widget) {
							openUrl(user.getProfileUrl());
						}
					});
		}
		if (source != null && !TextUtils.isEmpty(source.getUrl())) {
			setSpan(spannableString, " via ", source.getName(),
					new ColorClickableSpan(getContext(), R.color.colorPrimaryDark) {
						@Override
						public void onClick(View widget) {
							openUrl(source.getUrl());
						}
					});
		}
		// LinkMovementMethod makes the clickable spans respond to taps.
		holder.uploadInfo.setText(spannableString);
		holder.uploadInfo.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RestaurantImage img = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_mmmh_gallery, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The five steps write separate views, so the order of the calls does not matter.
		setUpDescription(holder, img);
		setUpImage(holder, img);
		setUpRestaurantDetails(holder, img);
		setUpToggleButton(holder, img);
		setUpUploadDetails(holder, img);

		return convertView;
	}

	public void setOnFavouredListener(OnFavouredListener listener) {
		mOnFavouredListener = listener;
	}

	public void setLoggedIn(boolean isLoggedIn) {
		mIsLoggedIn = isLoggedIn;

	}

	/**
	 * Holds the seven row views that ButterKnife binds by id when the holder is built.
	 */
	static class ViewHolder {
		@InjectView(R.id.list_item_mmmh_gallery_favorite_logged_out)
		SilkTextView loggedOutInfo;
		@InjectView(R.id.list_item_mmmh_gallery_favorite)
		ToggleButton favorite;
		@InjectView(R.id.list_item_mmmh_gallery_description)
		SilkTextView description;
		@InjectView(R.id.list_item_mmmh_gallery_image)
		NetworkImageView image;
		@InjectView(R.id.list_item_mmmh_gallery_restaurant)
		SilkTextView restaurant;
		@InjectView(R.id.list_item_mmmh_gallery_distance)
		SilkTextView distance;
		@InjectView(R.id.list_item_mmmh_gallery_upload_text)
		SilkTextView uploadInfo;

		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
