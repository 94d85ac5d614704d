/*
 * Opens the map from the Restaurants section and checks the pins RestaurantMapFragment keeps in
 * its private mItemMap, keyed by marker id, as the camera moves. Each move is expected to fetch
 * restaurants around the new centre and add only the ones not yet pinned, so the total grows from
 * 30 to 37 to 40. A search made while RestaurantServer is stopped must show an error and not block
 * the next search. The test then calls the map's info-window listener with Bodega Anker's marker
 * id and checks the RestaurantActivity intent.
 */
package de.mivoro.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import de.mivoro.AppTestCase;
import de.mivoro.R;
import de.mivoro.model.Restaurant;
import de.mivoro.ui.MainActivity;
import de.mivoro.ui.RestaurantActivity;
import de.mivoro.ui.RestaurantMapActivity;
import server.RestaurantServer;

public class RestaurantMapFragmentTest extends AppTestCase {

    @Test
    public void mapPinsTheNearestRestaurantsAndItsBubbleOpensOne() {
        final MainActivity main = start(MainActivity.class, new Intent(context(), MainActivity.class));
        await("the nearby list", () -> texts(main.findViewById(R.id.fragmentContainer)).contains("Bodega Anker"));
        shadowOf(main).clickMenuItem(R.id.action_map);
        // The map menu item only queues an intent, so the test starts the map screen itself.
        RestaurantMapActivity activity = start(RestaurantMapActivity.class, shadowOf(main).getNextStartedActivity());
        RestaurantMapFragment fragment = (RestaurantMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        GoogleMap map = ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        // A live reference to the fragment's map, so awaitPins sees pins as they are added.
        final Map<String, Restaurant> pins = ReflectionHelpers.getField(fragment, "mItemMap");

        // A fresh fix centres the map; once the camera rests, the server's first page is pinned.
        shadowOf(Looper.getMainLooper()).idle();
        setLocation(LATITUDE, LONGITUDE);
        awaitPins(pins, 30);
        String nearest = null;
        // Finds the marker id pinned for Bodega Anker, used for the bubble click at the end.
        for (Map.Entry<String, Restaurant> pin : pins.entrySet()) {
            if (pin.getValue().getName().equals("Bodega Anker")) {
                nearest = pin.getKey();
            }
        }
        assertTrue(nearest != null);

        // Panned north, the 30 nearest there overlap those pinned: each restaurant keeps one pin.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(50.95, 6.96)));
        // The move north adds 7 new pins to the 30 already there.
        awaitPins(pins, 37);
        Set<Long> ids = new HashSet<>();
        for (Restaurant restaurant : pins.values()) {
            ids.add(restaurant.getId());
        }
        // 37 distinct ids for 37 pins, so no restaurant got a second pin.
        assertEquals(37, ids.size());

        // A search that fails, with the server down, does not keep the next one from running.
        RestaurantServer.stop();
        // The finally block restarts the server on the same port even if the wait fails.
        try {
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(51.2277, 6.7735)));
            await("the failed search", () -> texts(activity.getWindow().getDecorView()).contains("Ein unbekannter Fehler ist aufgetreten."));
        } finally {
            RestaurantServer.start(Integer.getInteger("server.port", 8080));
        }
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(50.7374, 7.0982)));
        // After the server is back, a further move adds 3 pins, for 40 in total.
        awaitPins(pins, 40);

        // The listener is read by reflection from the map's private field.
        GoogleMap.OnInfoWindowClickListener bubble = ReflectionHelpers.getField(map, "mOnInfoWindowClickListener");
        // A Marker built with Bodega Anker's id, with showInfoWindow overridden by an empty body.
        bubble.onInfoWindowClick(new Marker(nearest, new MarkerOptions()) {
            @Override
            public void showInfoWindow() {
            }
        });
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RestaurantActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Bodega Anker", ((Restaurant) opened.getSerializableExtra("restaurant")).getName());
    }

    /**
     * Waits until the map has gained at least one pin since the call began, then requires the
     * exact total; a move that adds none makes await fail.
     */
    private static void awaitPins(final Map<String, Restaurant> pins, int count) {
        final int before = pins.size();
        await("new pins", () -> pins.size() > before);
        assertEquals(count, pins.size());
    }
}
