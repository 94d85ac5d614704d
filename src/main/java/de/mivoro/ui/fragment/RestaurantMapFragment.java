/*
 * Pins restaurants on a Google map and loads more of them from a search request each time the
 * camera settles at zoom 12 or closer. If the hosting activity's intent carries a "restaurant"
 * extra, that one restaurant is pinned with its bubble open, location tracking is not started, and
 * tapping the bubble starts navigation. Otherwise the first new location fix centres the map and
 * installs the camera listener, and a bubble tap opens the restaurant screen. mItemMap links each
 * marker id to its restaurant. mLoadingBlocked and a delayed handler message keep searches one at
 * a time and debounced.
 */
package de.mivoro.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obreto.android.ui.fragment.LocationAwareFragment;

import de.mivoro.App;
import de.mivoro.R;
import de.mivoro.model.Restaurant;
import de.mivoro.model.SearchResult;
import de.mivoro.request.ErrorListener;
import de.mivoro.request.SearchRequest;
import de.mivoro.ui.RestaurantActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RestaurantMapFragment extends LocationAwareFragment
{
  /**
   * Search radius in km that getRadius returns while mMap is null.
   */
  public static final int RADIUS = 10;
  /**
   * Upper bound on results asked for in one search.
   */
  public static final int PAGE_SIZE = 30;

  /**
   * Marker id to restaurant, filled only by addPin; hasMarker scans it for duplicates and the
   * bubble-click listener reads it to find the tapped restaurant.
   */
  private HashMap<String, Restaurant> mItemMap = new HashMap<String, Restaurant>();

  private GoogleMap mMap;

  /**
   * startUpdates starts location tracking only while this is true, and clears it afterwards, so
   * tracking is started at most once per fragment; onActivityCreated clears it early in
   * single-restaurant mode.
   */
  private boolean mUpdateData = true;

  /**
   * True from the start of a search until its response or error; also drives the action bar
   * spinner.
   */
  private boolean mLoadingBlocked = false;

  /**
   * Last fix accepted by onLocationChanged, used by isNewLocation.
   */
  private Location mLocation;

  /**
   * Any message runs a search; onCameraChange removes pending message 0 and reposts it 500 ms
   * later, so only the last camera change in a burst triggers a request.
   */
  private Handler mHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      searchRestaurants();
    }
  };

  public static RestaurantMapFragment newInstance()
  {
    RestaurantMapFragment fragment = new RestaurantMapFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  public RestaurantMapFragment()
  {

  }

  /**
   * Fragments get this callback after onCreateView and onViewCreated, so mMap exists here and the
   * zoom below replaces the fixed starting view from onViewCreated.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    final Intent intent = getActivity().getIntent();
    if (intent.hasExtra("restaurant"))
    {
      // Keeping tracking off means onLocationChanged never installs the camera listener, so no
      // searches run and the camera stays on this restaurant.
      mUpdateData = false;

      final Restaurant restaurant = (Restaurant) intent.getSerializableExtra("restaurant");
      addPin(restaurant, true);
      zoomTo(new LatLng(restaurant.getLocation().getLatitude(), restaurant.getLocation().getLongitude()), 12);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Required for onCreateOptionsMenu to be called and add the locate action.
    setHasOptionsMenu(true);
    final View rootView = inflater.inflate(R.layout.fragment_restaurants_map, container, false);
    init();
    return rootView;
  }

  /**
   * Sets up the my-location layer, a custom bubble layout and what a bubble tap does.
   */
  private void init()
  {
    mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    mMap.getUiSettings().setMyLocationButtonEnabled(true);
    mMap.setMyLocationEnabled(true);
    mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
    {
      @Override
      public View getInfoWindow(Marker marker)
      {
        return null;
      }

      @Override
      public View getInfoContents(Marker marker)
      {
        final View content = LayoutInflater.from(RestaurantMapFragment.this.getActivity()).inflate(R.layout.list_item_search_result_map_bubble, null);
        final TextView titleLbl = (TextView) content.findViewById(R.id.title);
        titleLbl.setText(marker.getTitle());
        final String snippet = marker.getSnippet();
        // The subtitle keeps its layout-defined visibility unless the snippet, the restaurant's
        // primary cuisine from addPin, is non-empty.
        if (!TextUtils.isEmpty(snippet))
        {
          final TextView subTitleLbl = (TextView) content.findViewById(R.id.subTitle);
          subTitleLbl.setText(snippet);
          subTitleLbl.setVisibility(View.VISIBLE);
        }
        return content;
      }
    });

    mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
    {
      @Override
      public void onInfoWindowClick(final Marker marker)
      {
        final Intent intent = getActivity().getIntent();
        // Single-restaurant mode: builds a "google.navigation:q=<lat>,<lng>" URI from the marker
        // position and hands it to whatever app handles that scheme.
        if (intent.hasExtra("restaurant"))
        {
          String uri = String.format("google.navigation:q=%s,%s", marker.getPosition().latitude, marker.getPosition().longitude);
          Intent navigationIntent = new Intent(android.content.Intent.ACTION_VIEW,
              Uri.parse(uri));
          navigationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(navigationIntent);
        }
        else
        {
          // The marker id is the key addPin stored, so this yields the restaurant shown by the
          // tapped pin.
          RestaurantActivity.startActivity(getActivity(), mItemMap.get(marker.getId()));
        }
      }
    });
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Fixed starting view spanning two corner points; it holds until a location fix or a passed
    // restaurant moves the camera.
    zoomTo(Arrays.asList(new LatLng(55.329144, 4.54834), new LatLng(45.243953, 18.764648)));
  }

  @Override
  public void onConnected(Bundle bundle)
  {
    super.onConnected(bundle);
    startUpdates();
  }

  @Override
  public void startUpdates()
  {
    // With location services off, a settings dialog is shown; a cancelled return from settings is
    // handled in onActivityResult.
    if (isLocationServiceActivated())
    {
      if (mUpdateData)
      {
        super.startUpdates();
      }
      mUpdateData = false;
    }
    else
    {
      showSettingsDialog();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // A cancelled result from the location settings screen re-initialises the location client.
    if (requestCode == REQUEST_CODE_LOCATION_SETTINGS && resultCode == Activity.RESULT_CANCELED)
    {
      initLocationClient();
    }
  }

  @Override
  public void onLocationChanged(Location location)
  {
    super.onLocationChanged(location);

    // Skips repeated fixes and the case where init has not yet created the map.
    if (isNewLocation(location) && mMap != null)
    {
      mLocation = location;
      final LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
      mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
      // moveCamera jumps straight to zoom 12 and so overrides the animation started just above.
      zoomTo(latLng, 12);

      // Searches depend on this listener, so none run before the first new fix; setting it again
      // on later fixes replaces the old one.
      mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
      {
        @Override
        public void onCameraChange(CameraPosition cameraPosition)
        {
          // debounce searches while the camera keeps moving
          if (mMap.getCameraPosition().zoom >= 12F)
          {
            // Below zoom 12 nothing is scheduled, so zoomed-out views never query.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 500);
          }
        }
      });
    }

    // Called on every callback, so each startUpdates yields in practice one handled fix.
    stopUpdates();

  }

  private boolean isNewLocation(Location location)
  {
    // True for the first fix or any fix not equal to the stored one.
    return mLocation == null || !mLocation.equals(location);
  }

  /**
   * Half of the visible region's diagonal, in km, rounded. Example: corners 20,000 m apart give
   * 20000 / 2 / 1000 = 10; a diagonal under 1,000 m rounds to 0.
   */
  public int getRadius()
  {
    int radiusInKm;
    if (mMap != null)
    {
      Projection projection = mMap.getProjection();
      LatLng northeast = projection.getVisibleRegion().latLngBounds.northeast;
      LatLng southwest = projection.getVisibleRegion().latLngBounds.southwest;
      Location northeastLoc = new Location("");
      northeastLoc.setLatitude(northeast.latitude);
      northeastLoc.setLongitude(northeast.longitude);
      Location southwestLoc = new Location("");
      southwestLoc.setLatitude(southwest.latitude);
      southwestLoc.setLongitude(southwest.longitude);
      float distance = northeastLoc.distanceTo(southwestLoc);
      radiusInKm = Math.round((distance / 2F) / 1000);
    }
    else
    {
      radiusInKm = RADIUS;
    }
    return radiusInKm;
  }

  private void searchRestaurants()
  {
    // Blocks overlapping searches. The flag is cleared when the request answers or fails, so no
    // second request starts before then.
    if (!mLoadingBlocked)
    {
      // Set before the request is built, so a handler message arriving meanwhile returns at once.
      mLoadingBlocked = true;
      final ActionBarActivity activity = (ActionBarActivity) getActivity();

      if (activity != null && !activity.isFinishing())
      {
        activity.setSupportProgressBarIndeterminateVisibility(mLoadingBlocked);
      }

      // Searches around the current camera centre and asks for the first page only, with at most
      // PAGE_SIZE results.
      final LatLng location = mMap.getCameraPosition().target;
      SearchRequest request = new SearchRequest(location, 0, PAGE_SIZE, getRadius(), new Response.Listener<SearchResult>()
      {
        @Override
        public void onResponse(SearchResult data)
        {
          final List<Restaurant> items = data.getRestaurants();
          for (Restaurant item : items)
          {
            // addPin skips restaurants already pinned, so results from overlapping map areas add
            // no duplicate markers.
            addPin(item);
          }
          mLoadingBlocked = false;

          if (activity != null && !activity.isFinishing())
          {
            activity.setSupportProgressBarIndeterminateVisibility(mLoadingBlocked);
          }
        }
      }, new ErrorListener(getActivity())
      {
        @Override
        public void onErrorResponse(VolleyError volleyError)
        {
          super.onErrorResponse(volleyError);
          // Errors clear the flag too, so later camera moves can search again.
          mLoadingBlocked = false;

          if (activity != null && !activity.isFinishing())
          {
            activity.setSupportProgressBarIndeterminateVisibility(mLoadingBlocked);
          }
        }
      });
      App.getRequestQueue().add(request);
    }
  }

  /**
   * Pins without opening the bubble.
   */
  private void addPin(final Restaurant item)
  {
    addPin(item, false);
  }

  private void addPin(final Restaurant item, boolean activated)
  {
    if (mMap != null)
    {
      // Duplicates are judged by restaurant id, not by position.
      if (!hasMarker(item))
      {
        final LatLng position = new LatLng(item.getLocation().getLatitude(), item.getLocation().getLongitude());
        final Marker marker = mMap.addMarker(new MarkerOptions()
            .position(position)
            .title(item.getName())
            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
            .snippet(item.getPrimaryCuisine())
            .alpha(0.9f)
            .flat(false));
        // Stored only after addMarker returns, because the marker id is the key.
        mItemMap.put(marker.getId(), item);

        if (activated)
        {
          marker.showInfoWindow();
        }
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.map, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // True reports the item as handled, even when no location is known.
    boolean result = true;
    switch (item.getItemId())
    {
      case R.id.action_locate:

        // The map may not have a fix yet; then the camera stays put.
        final Location location = mMap.getMyLocation();

        if (location != null)
        {
          LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
          // Keeps the current zoom and only recentres.
          mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mMap.getCameraPosition().zoom));
        }

        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  /**
   * Linear scan over every pinned restaurant, so cost grows with the number of pins.
   */
  private boolean hasMarker(final Restaurant restaurant)
  {
    boolean result = false;
    for (Restaurant item : mItemMap.values())
    {
      if (item.getId() == restaurant.getId())
      {
        result = true;
        break;
      }
    }

    return result;
  }

  /**
   * Fits the camera to the bounding box of all given points; the list needs at least one point, as
   * LatLngBounds.Builder cannot build empty bounds.
   */
  public void zoomTo(final List<LatLng> coordinates)
  {
    if (mMap != null)
    {
      final LatLngBounds.Builder builder = new LatLngBounds.Builder();

      for (LatLng coordinate : coordinates)
      {
        builder.include(new LatLng(coordinate.latitude, coordinate.longitude));
      }

      int padding = 10; // offset from edges of the map in pixels
      CameraUpdate cu = null;
      DisplayMetrics dm = new DisplayMetrics();
      // Giving explicit width and height lets newLatLngBounds work before the map view is laid
      // out; screen metrics are used as the map's size.
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
      int width = dm.widthPixels;
      int height = dm.heightPixels;
      cu = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding);
      mMap.moveCamera(cu);
    }
  }

  /**
   * Jumps without animation; the Integer zoom is unboxed, so null throws.
   */
  public void zoomTo(final LatLng coordinate, final Integer zoom)
  {
    if (mMap != null)
    {
      CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(coordinate.latitude, coordinate.longitude), zoom);
      mMap.moveCamera(cu);
    }
  }
}
