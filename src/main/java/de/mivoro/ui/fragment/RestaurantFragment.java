/*
 * Shows the details of one restaurant. The fragment is created from either a serialized Restaurant
 * or an id plus a distance. Once its view exists, it queues a RestaurantDetail request on the
 * app's shared request queue, and onResponse fills the header, contact rows, opening times, tab
 * buttons and update proposal link. mRestaurant stays null until that response arrives, and the
 * menu preparation and action handlers read it. The watch list and favorite actions send add or
 * delete requests and flip the local flag only on success. Scrolling fades the action bar color in
 * over the header image, and results from the shake tutorial and the image chooser lead on to the
 * menu card and the image upload screens.
 */
package de.mivoro.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.obreto.android.ui.widget.NotifyingScrollView;

import de.mivoro.App;
import de.mivoro.R;
import de.mivoro.model.Address;
import de.mivoro.model.OpeningTimes;
import de.mivoro.model.Restaurant;
import de.mivoro.model.RestaurantDetail;
import de.mivoro.request.ErrorListener;
import de.mivoro.request.FavoriteRestaurantsRequest;
import de.mivoro.request.RestaurantRequest;
import de.mivoro.request.WatchedRestaurantsRequest;
import de.mivoro.ui.MenuCardActivity;
import de.mivoro.ui.RestaurantDetailDescriptionActivity;
import de.mivoro.ui.RestaurantGalleryActivity;
import de.mivoro.ui.RestaurantImageUploadActivity;
import de.mivoro.ui.RestaurantMapActivity;
import de.mivoro.ui.RestaurantRatingActivity;
import de.mivoro.ui.RestaurantReviewsActivity;
import de.mivoro.ui.RestaurantShakeTutorialActivity;
import de.mivoro.ui.TableBookingActivity;
import de.mivoro.ui.UpdateProposalActivity;
import de.mivoro.util.ImageSourceHelper;

import java.util.List;

/**
 * Fragment to show restaurant detail information.
 */
public class RestaurantFragment extends BaseFragment implements Response.Listener<RestaurantDetail> {

	/**
	 * These keys name the fragment arguments, and ARG_RESTAURANT is also the extra under which the
	 * restaurant is handed to the detail activities this screen opens.
	 */
	private static final String ARG_RESTAURANT = "restaurant";
	private static final String ARG_RESTAURANT_ID = "restaurant_id";
	private static final String ARG_RESTAURANT_DISTANCE = "restaurant_distance";

	/**
	 * Request codes that onActivityResult uses to tell its two result sources apart.
	 */
	private static final int REQUEST_CODE_SHAKE_DETECTED = 1;
	private static final int REQUEST_CODE_IMAGE_CHOOSER = 2;

	/**
	 * Holds the loaded detail, stored in onResponse. mDistance always comes from the arguments,
	 * never from the response, and is shown on the direction button.
	 */
	private Restaurant mRestaurant;
	/**
	 * Primary-colored action bar background whose alpha, 0 to 255, follows the scroll position.
	 */
	private Drawable mActionBarBackgroundDrawable;
	private double mDistance;

	private MenuItem mShakeTutorialMenuItem;
	private MenuItem mWatchListMenuItem;
	private MenuItem mFavoriteMenuItem;

	@InjectView(R.id.primary_cuisine)
	TextView mPrimaryCuisine;

	@InjectView(R.id.name)
	TextView mName;

	@InjectView(R.id.menu)
	Button mMenuCard;

	@InjectView(R.id.images)
	Button mImagesBtn;

	@InjectView(R.id.direction)
	Button mDirectionBtn;

	@InjectView(R.id.ratings)
	Button mRatingsBtn;

	@InjectView(R.id.profileImage)
	NetworkImageView mImage;

	/**
	 * Only the id and distance of this restaurant are read later; onViewCreated still fetches the
	 * full detail by that id.
	 */
	public static RestaurantFragment newInstance(Restaurant restaurant) {
		RestaurantFragment fragment = new RestaurantFragment();
		final Bundle arguments = new Bundle();
		arguments.putSerializable(ARG_RESTAURANT, restaurant);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Stores the distance next to the id, because the detail fetched later is not used for the
	 * distance shown.
	 */
	public static RestaurantFragment newInstance(long restaurantId, double distance) {
		RestaurantFragment fragment = new RestaurantFragment();
		final Bundle arguments = new Bundle();
		arguments.putDouble(ARG_RESTAURANT_DISTANCE, distance);
		arguments.putLong(ARG_RESTAURANT_ID, restaurantId);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The three items are kept for onPrepareOptionsMenu and the toggle handlers. Upload and
		// rate are shown only when logged in, checked once each time the menu is created.
		inflater.inflate(R.menu.restaurant_menu, menu);
		mShakeTutorialMenuItem = menu.findItem(R.id.action_open_shake_tutorial);
		mWatchListMenuItem = menu.findItem(R.id.action_watch_list);
		mFavoriteMenuItem = menu.findItem(R.id.action_favorite);
		menu.findItem(R.id.action_upload_image).setVisible(isLoggedIn());
		menu.findItem(R.id.action_rate_restaurant).setVisible(isLoggedIn());
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// A shake result opens the menu card, so the tutorial item is offered only once a loaded
		// restaurant reports one.
		mShakeTutorialMenuItem.setVisible(mRestaurant != null && mRestaurant.getFeatures().hasMenuCard());
		mWatchListMenuItem.setVisible(isLoggedIn() && mRestaurant != null);
		// Before the detail response arrives mRestaurant is null, so watch list and favorite stay
		// hidden, as there is nothing to toggle yet.
		if(mRestaurant != null) {
			mWatchListMenuItem.setTitle(mRestaurant.isOnWatchList() ?
					R.string.action_restaurant_watch_list_remove :
					R.string.action_restaurant_watch_list_add);
		}
		mFavoriteMenuItem.setVisible(isLoggedIn() && mRestaurant != null);
		if(mRestaurant != null) {
			mFavoriteMenuItem.setTitle(mRestaurant.isFavorite() ?
					R.string.action_restaurant_favorite_remove :
					R.string.action_restaurant_favorite_add);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The upload, tutorial and rate cases always report the item as consumed. The watch list
		// and favorite cases keep whatever the superclass returned.
		boolean isConsumed = super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.action_upload_image:
				isConsumed = true;
				openImageChooser();
				break;
			case R.id.action_watch_list:
				toggleWatchList();
				break;
			case R.id.action_favorite:
				toggleFavorite();
				break;
			case R.id.action_open_shake_tutorial:
				openShakeTutorial();
				isConsumed = true;
				break;
			case R.id.action_rate_restaurant:
				isConsumed = true;
				openRating(mRestaurant);
				break;
			default:
				break;
		}
		return isConsumed;
	}

	/**
	 * The flag is true when reached from a shake result and false from the menu button, and it
	 * travels as the choose_random_meal extra.
	 */
	private void openMenuCard(boolean chooseRandomMeal) {
		Intent intent = new Intent(getActivity(), MenuCardActivity.class);
		intent.putExtra(ARG_RESTAURANT, mRestaurant);
		intent.putExtra("choose_random_meal", chooseRandomMeal);
		startActivity(intent);
	}

	private void openShakeTutorial() {
		Intent intent = new Intent(getActivity(), RestaurantShakeTutorialActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SHAKE_DETECTED);
	}

	private void openImageChooser() {
		startActivityForResult(ImageSourceHelper.createImageSourceIntent(getActivity(),
				getString(R.string.image_chooser_title), getString(R.string.image_chooser_file_name)), REQUEST_CODE_IMAGE_CHOOSER);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK acts, so a cancelled tutorial or image choice does nothing. The same file
		// name string given to createImageSourceIntent is passed to getImageUri to resolve the
		// chosen image.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_SHAKE_DETECTED:
					openMenuCard(true);
					break;
				case REQUEST_CODE_IMAGE_CHOOSER:
					final Uri uri = ImageSourceHelper.getImageUri(getActivity(), data, getString(R.string.image_chooser_file_name));
					openImageUpload(uri, mRestaurant);
					break;
			}
		}
	}

	private void openImageUpload(Uri imageUri, Restaurant restaurant) {
		Intent intent = new Intent(getActivity(), RestaurantImageUploadActivity.class);
		intent.putExtra(ARG_RESTAURANT, restaurant);
		intent.setData(imageUri);
		startActivity(intent);
	}

	private void openRating(Restaurant restaurant) {
		Intent intent = new Intent(getActivity(), RestaurantRatingActivity.class);
		intent.putExtra(ARG_RESTAURANT, restaurant);
		startActivity(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The background starts fully transparent so the header image shows under the action bar,
		// and the scroll listener raises its alpha. Below API 17 a callback is attached that sets
		// the background again each time the drawable invalidates, which carries each alpha change
		// to the action bar.
		setHasOptionsMenu(true);
		mActionBarBackgroundDrawable = new ColorDrawable(getResources().getColor(R.color.colorPrimary));
		mActionBarBackgroundDrawable.setAlpha(0);
		getActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mActionBarBackgroundDrawable.setCallback(mDrawableCallback);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_restaurant, container, false);
		// Injection has to run before mImage is used on the next line. The placeholder stays
		// visible until updateRestaurantInfo sets a URL.
		ButterKnife.inject(this, view);
		mImage.setDefaultImageResId(R.drawable.placeholder_restaurant);
		((NotifyingScrollView) view.findViewById(R.id.scroll_view)).setOnScrollChangedListener(mOnScrollChangedListener);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The fetch starts here and not earlier because onResponse writes into this view. id stays
		// 0 unless one of the two branches supplies it.
		final boolean hasRestaurant = getArguments().containsKey(ARG_RESTAURANT);
		final boolean hasRestaurantId = getArguments().containsKey(ARG_RESTAURANT_ID);
		final boolean hasRestaurantDistance = getArguments().containsKey(ARG_RESTAURANT_DISTANCE);
		long id = 0L;
		if (hasRestaurant) {
			final Restaurant restaurant = (Restaurant) getArguments().get(ARG_RESTAURANT);
			mDistance = restaurant.getDistance();
			id = restaurant.getId();
		} else if (hasRestaurantId && hasRestaurantDistance) {
			mDistance = getArguments().getDouble(ARG_RESTAURANT_DISTANCE);
			id = getArguments().getLong(ARG_RESTAURANT_ID);
		}
		if (hasRestaurant || hasRestaurantId) {
			getRestaurant(id);
		}
	}

	private void getRestaurant(long restaurantId) {
		// The indicator shown here is hidden either in onResponse or in the error override below,
		// after the base ErrorListener handling runs.
		showLoadingIndicator();
		App.getRequestQueue().add(new RestaurantRequest(restaurantId, this, new ErrorListener(getActivity()) {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				super.onErrorResponse(volleyError);
				hideLoadingIndicator();
			}
		}));
	}

	@Override
	public void onResponse(RestaurantDetail restaurantDetail) {
		// Responses can arrive after the fragment left its activity or its view was destroyed; they
		// are dropped then, but the indicator is still hidden, since its count is shared by all
		// screens.
		if (getActivity() != null && !getActivity().isFinishing() && getView() != null) {
			mRestaurant = restaurantDetail;
			updateUi(restaurantDetail, mDistance);
		}
		hideLoadingIndicator();
	}

	private void updateUi(final RestaurantDetail restaurant, final double distance) {
		// content_container is made visible only after every section has been filled, so partly
		// filled content is never shown.
		updateRestaurantInfo(restaurant, distance);
		updateContactInfo(restaurant);
		updateOpeningInfo(restaurant);
		updateTabBar(restaurant);
		// Re-runs onPrepareOptionsMenu so titles reflect the loaded watch list and favorite state,
		// and the shake item the menu card.
		ActivityCompat.invalidateOptionsMenu(getActivity());
		setText(R.id.update_proposal, getString(R.string.update_proposal), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UpdateProposalActivity.class);
				intent.putExtra(ARG_RESTAURANT, restaurant);
				startActivity(intent);
			}
		});
		getView().findViewById(R.id.content_container).setVisibility(View.VISIBLE);
	}

	private void updateRestaurantInfo(final RestaurantDetail restaurant, double distance) {
		// Without an image URI the placeholder set in onCreateView remains.
		final Uri image = restaurant.getImage(getActivity());
		if (image != null) {
			mImage.setImageUrl(image.toString(), App.getImageLoader());
		}
		mName.setText(restaurant.getName());
		mPrimaryCuisine.setText(restaurant.getPrimaryCuisine());
		// An empty or null primary cuisine hides its text view completely.
		mPrimaryCuisine.setVisibility(TextUtils.isEmpty(restaurant.getPrimaryCuisine()) ? View.GONE : View.VISIBLE);
		setText(R.id.description, restaurant.getDescription(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getActivity(), RestaurantDetailDescriptionActivity.class);
				intent.putExtra(ARG_RESTAURANT, restaurant);
				startActivity(intent);
			}
		});
		final String number = restaurant.getPhone();
		// With no phone number setText is not called, so the call row keeps the visibility it has
		// in the layout.
		if (!TextUtils.isEmpty(number)) {
			setText(R.id.call, getString(R.string.call), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + restaurant.getPhone()));
					startActivity(intent);
				}
			});
		}
		// The distance is formatted with two decimals in the default locale, for example 1.234
		// becomes 1.23 inside format_distance.
		mDirectionBtn.setText(getString(R.string.format_distance, String.format("%.2f", distance)));
		mDirectionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RestaurantMapActivity.class);
				intent.putExtra(ARG_RESTAURANT, restaurant);
				startActivity(intent);
			}
		});
	}

	private void updateTabBar(final RestaurantDetail restaurant) {
		// Each button is enabled only if the matching feature is present. A listener is attached
		// either way, but a disabled view does not dispatch clicks.
		mMenuCard.setEnabled(restaurant.getFeatures().hasMenuCard());
		mMenuCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMenuCard(false);
			}
		});
		mRatingsBtn.setEnabled(restaurant.getFeatures().hasReviews());
		mRatingsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getActivity(), RestaurantReviewsActivity.class);
				intent.putExtra(ARG_RESTAURANT, restaurant);
				startActivity(intent);
			}
		});
		mImagesBtn.setEnabled(restaurant.getFeatures().hasDishImages());
		mImagesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RestaurantGalleryActivity.class);
				intent.putExtra(ARG_RESTAURANT, restaurant);
				startActivity(intent);
			}
		});
	}

	private void updateOpeningInfo(final RestaurantDetail restaurant) {
		final OpeningTimes openingTimes = restaurant.getOpeningTimes();
		// Each list is joined into one multi-line string, and setText hides its row when that
		// string is null or empty. The whole opening times block is hidden only when all three
		// strings are empty.
		final String openingTimesDescription = buildOpeningTimes(openingTimes.getRestaurant());
		setText(R.id.opening_times_restaurant, openingTimesDescription);
		final String days_off = buildOpeningTimes(openingTimes.getDaysOff());
		setText(R.id.opening_times_days_off, days_off);
		final String kitchen = buildOpeningTimes(openingTimes.getKitchen());
		setText(R.id.opening_times_kitchen, kitchen);
		final boolean hasOpeningTimes = !TextUtils.isEmpty(openingTimesDescription)
				|| !TextUtils.isEmpty(days_off)
				|| !TextUtils.isEmpty(kitchen);
		getView().findViewById(R.id.opening_times).setVisibility(hasOpeningTimes ? View.VISIBLE : View.GONE);
	}

	private void updateContactInfo(final RestaurantDetail restaurant) {
		setText(R.id.address, buildAddress(restaurant.getAddress()));
		setText(R.id.website, restaurant.getWebsite(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(restaurant.getWebsite()));
				startActivity(intent);
			}
		});
		// The bookings view is enabled or disabled by the online booking feature before setText
		// shows it and attaches the click handler.
		getView().findViewById(R.id.bookings).setEnabled(restaurant.getFeatures().hasTableBookingOnline());
		setText(R.id.bookings, getString(R.string.action_bookings), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TableBookingActivity.class);
				intent.putExtra(ARG_RESTAURANT, restaurant);
				startActivity(intent);
			}
		});
	}

	/**
	 * Returns null for an empty list. Otherwise the lines are joined with newlines and the
	 * trailing newline is removed, so ["Mo 11-22", "Tu 11-22"] becomes "Mo 11-22\nTu 11-22".
	 */
	private String buildOpeningTimes(List<String> openingTimes) {
		String result = null;
		StringBuilder sb = new StringBuilder();
		if (openingTimes.size() > 0) {
			for (String value : openingTimes) {
				sb.append(value);
				sb.append("\n");
			}
			result = sb.toString();
			if (result.length() > 0) {
				final int indexOfLastLineFeed = result.lastIndexOf("\n");
				result = sb.replace(indexOfLastLineFeed, indexOfLastLineFeed + 1, "").toString();
			}
		}
		return result;
	}

	/**
	 * Each text view must sit exactly two levels inside the row it controls, since the grandparent
	 * is the view that gets shown or hidden. Empty or null text hides the row, and a listener is
	 * attached only when there is text.
	 */
	void setText(int id, String text) {
		setText(id, text, null);
	}

	void setText(int id, String text, View.OnClickListener listener) {
		TextView textView = (TextView) getView().findViewById(id);
		if (!TextUtils.isEmpty(text)) {
			((View) textView.getParent().getParent()).setVisibility(View.VISIBLE);
			textView.setText(text);
			if (listener != null) {
				textView.setOnClickListener(listener);
			}
		} else {
			((View) textView.getParent().getParent()).setVisibility(View.GONE);
		}
	}

	/**
	 * Two lines: street and number, then zip and city, for example "Main 5\n12345 Town".
	 */
	private String buildAddress(Address address) {
		return String.format("%s %s\n%s %s", address.getStreet(), address.getStreetNumber(),
				address.getZip(), address.getCity());
	}

	@Override
	public boolean isAuthorizationRequired() {
		return false;
	}

	private void toggleWatchList() {
		// The item is disabled while the request is pending so it cannot be toggled twice. The
		// current flag decides between Delete and Add, and only a successful response flips it. An
		// error re-enables the item and leaves the flag as it was.
		mWatchListMenuItem.setEnabled(false);
		final Response.Listener responseListener = new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				mWatchListMenuItem.setEnabled(true);
				mRestaurant.setOnWatchList(!mRestaurant.isOnWatchList());
				if (getActivity() != null) {
					ActivityCompat.invalidateOptionsMenu(getActivity());
				}
			}
		};
		final ErrorListener errorListener = new ErrorListener(getActivity()) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				mWatchListMenuItem.setEnabled(true);
			}
		};
		if (mRestaurant.isOnWatchList()) {
			App.getRequestQueue().add(new WatchedRestaurantsRequest.Delete(mRestaurant.getId(), responseListener, errorListener));
		} else {
			App.getRequestQueue().add(new WatchedRestaurantsRequest.Add(mRestaurant.getId(), responseListener, errorListener));
		}
	}

	private void toggleFavorite() {
		// Works like toggleWatchList, but uses the favorite flag, item and requests.
		mFavoriteMenuItem.setEnabled(false);
		final Response.Listener responseListener = new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				mFavoriteMenuItem.setEnabled(true);
				mRestaurant.setFavorite(!mRestaurant.isFavorite());
				if (getActivity() != null) {
					ActivityCompat.invalidateOptionsMenu(getActivity());
				}
			}
		};
		final ErrorListener errorListener = new ErrorListener(getActivity()) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				mFavoriteMenuItem.setEnabled(true);
			}
		};
		if (mRestaurant.isFavorite()) {
			App.getRequestQueue().add(new FavoriteRestaurantsRequest.Delete(mRestaurant.getId(), responseListener, errorListener));
		} else {
			App.getRequestQueue().add(new FavoriteRestaurantsRequest.Add(mRestaurant.getId(), responseListener, errorListener));
		}
	}


	private NotifyingScrollView.OnScrollChangedListener mOnScrollChangedListener = new NotifyingScrollView.OnScrollChangedListener() {
		@Override
		public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
			// headerHeight is the image height minus the action bar height. With 400 minus 100, a
			// scroll of t = 150 gives a ratio of 0.5 and an alpha of 127. Any t of 300 or more
			// gives 255, and a negative t is clamped to 0.
			final int headerHeight = getView().findViewById(R.id.profileImage).getHeight() - getActionBar().getHeight();
			final float ratio = (float) Math.min(Math.max(t, 0), headerHeight) / headerHeight;
			final int newAlpha = (int) (ratio * 255);
			mActionBarBackgroundDrawable.setAlpha(newAlpha);
			// The image moves at half the scroll speed using integer division, so t = 151 shifts
			// it by 75.
			mImage.setTranslationY(t / 2);
		}
	};

	private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
			// Setting the background again on each invalidation is what makes the alpha changes
			// show on the older versions that get this callback. The two scheduling methods do
			// nothing.
			getActionBar().setBackgroundDrawable(who);
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {

		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {

		}
	};
}
