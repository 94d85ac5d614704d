/*
 * A vertical header that gets the device location through a LocationHelper, turns it into an
 * address shown in its text view, and reports progress and new locations to an optional search
 * listener. The helper is created and started in the constructor, started again on attach and
 * stopped on detach. The injected views are bound on creation and on attach, and cleared on
 * detach. Each location fix starts one reverse-geocoding task and stops updates; tapping button1
 * starts them again. Clicks on the root view go to an optional OnClickListener.
 */
package de.mivoro.ui.view;

import android.content.Context;
import android.location.Location;
import android.support.v7.app.ActionBarActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.obreto.android.ui.widget.SilkTextView;

import de.mivoro.R;
import de.mivoro.helper.LocationHelper;
import de.mivoro.util.AppUtils;
import de.mivoro.util.GeoUtils;

public class LocationHeaderView extends LinearLayout implements LocationHelper.LocationChangeListener {

	/**
	 * IN_PROGRESS is sent when a lookup starts. COMPLETED is sent on a result, an empty lookup or
	 * a cancel. ERROR is sent on failure.
	 */
	public enum SearchingState {
		IN_PROGRESS, COMPLETED, ERROR
	}

	public interface OnLocationSearchListener {
		void onLocationChanged(Location location);
		void onSearchingStateChange(SearchingState state);
	}

	public interface OnClickListener {
		void onClick();
	}

	@InjectView(R.id.location_header_view_root)
	protected View rootView;

	@InjectView(R.id.address)
	protected SilkTextView mAddressTextView;

	private LocationHelper mLocationHelper;
	private OnLocationSearchListener mSearchListener;
	private OnClickListener mClickListener;

	public LocationHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUpLocationHelper();
		onCreateView();
	}

	public LocationHeaderView(Context context) {
		super(context);
		setUpLocationHelper();
		onCreateView();
	}

	private void onCreateView() {
		setOrientation(LinearLayout.VERTICAL);
		View.inflate(getContext(), R.layout.list_item_search_result_header, this);
		ButterKnife.inject(this);
	}

	public void setOnLocationSearchListener(OnLocationSearchListener listener) {
		mSearchListener = listener;
	}

	/**
	 * Overloads View.setOnClickListener with the header's own interface. The listener goes on
	 * rootView, not on this layout, and null removes it.
	 */
	public void setOnClickListener(OnClickListener listener) {
		mClickListener = listener;
		if (listener != null) {
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onHeaderClick();
				}
			});
		} else {
			rootView.setOnClickListener(null);
		}
	}

	/**
	 * Called by rootView's listener. It does nothing once the listener has been cleared.
	 */
	protected void onHeaderClick() {
		if (mClickListener != null) {
			mClickListener.onClick();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detaching resets the injected views, so a reattached header injects them again.
		ButterKnife.inject(this);
		mLocationHelper.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stopping here pairs with the start in onAttachedToWindow. reset then nulls both injected
		// fields, which is why the geocoding callback checks mAddressTextView for null.
		mLocationHelper.stop();
		ButterKnife.reset(this);
	}

	private void setUpLocationHelper() {
		// Creates the helper with this view as its change listener and update requests turned on,
		// then starts it. Each constructor calls this once, before the views are inflated.
		if (mLocationHelper == null) {
			mLocationHelper = new LocationHelper(getContext())
				.setLocationChangeListener(this)
				.requestUpdates(true)
				.start();
		}
	}

	@OnClick(android.R.id.button1)
	protected void startLocationSearch() {
		// Resumes updates, which onLocationChanged stops after the first fix.
		mLocationHelper.startUpdates();
	}

	@Override
	public void onServiceError(int errorCode) {
		// Casts the context to ActionBarActivity, so the view must be created with such an
		// activity. Any other context throws ClassCastException.
		AppUtils.showPlayServicesErrorDialog((ActionBarActivity) getContext(), errorCode);
	}

	@Override
	public void onLocationSettingsNotEnabled(int requestCode) {
		AppUtils.showLocationSettingsDialog((ActionBarActivity) getContext(), requestCode);
	}

	@Override
	public void onLocationChanged(Location location, boolean isStable) {
		// isStable is ignored: the first fix delivered is used, and updates stop until button1 is
		// tapped.
		setLocation(location);
		mLocationHelper.stopUpdates();
	}

	@Override
	public void onLocationServiceConnected() {}

	@Override
	public void onLocationUpdateStarted() {}

	/**
	 * Sends IN_PROGRESS before the task runs. Only onResult changes the text; onError ends with
	 * ERROR, and the other callbacks end with COMPLETED.
	 */
	private void reverseGeoCodeLocation(Location loc) {
		LatLng point = new LatLng(loc.getLatitude(), loc.getLongitude());

		if (mSearchListener != null) {
			mSearchListener.onSearchingStateChange(SearchingState.IN_PROGRESS);
		}

		new GeoUtils.ReverseGeoCodingTask(getContext(), new GeoUtils.ReverseGeoCodingListener() {
			@Override
			public void onResult(String address) {
				// The view may have been detached and its fields reset before the task reports
				// back.
				if (mAddressTextView != null) {
					mAddressTextView.setText(address);
				}

				if (mSearchListener != null) {
					mSearchListener.onSearchingStateChange(SearchingState.COMPLETED);
				}
			}

			@Override
			public void onError(String reason) {
				if (mSearchListener != null) {
					mSearchListener.onSearchingStateChange(SearchingState.ERROR);
				}
			}

			@Override
			public void onNoEntry() {
				if (mSearchListener != null) {
					mSearchListener.onSearchingStateChange(SearchingState.COMPLETED);
				}
			}

			@Override
			public void onCancelled() {
				if (mSearchListener != null) {
					mSearchListener.onSearchingStateChange(SearchingState.COMPLETED);
				}
			}
		}).execute(point);
	}
	
	/**
	 * The lookup starts first, so the listener sees IN_PROGRESS before onLocationChanged for the
	 * same location.
	 */
	public void setLocation(Location loc) {
		reverseGeoCodeLocation(loc);

		if (mSearchListener != null) {
			mSearchListener.onLocationChanged(loc);
		}
	}

}
