package de.mivoro.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.mivoro.AppTestCase;
import de.mivoro.R;
import de.mivoro.ui.MainActivity;
import de.mivoro.ui.RestaurantSearchResultActivity;

@Config(shadows = FavoriteIngredientsNearbyFragmentTest.KoelnGeocoder.class)
public class FavoriteIngredientsNearbyFragmentTest extends AppTestCase {

    /** The device's geocoder: every fix lies at the Heumarkt. */
    @Implements(Geocoder.class)
    public static class KoelnGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.GERMANY);
            address.setAddressLine(0, "Heumarkt");
            address.setAddressLine(1, "50667 Köln");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void favouriteIngredientsListedAndATapSearchesRestaurantsAroundTheFix() {
        login();
        final MainActivity activity = start(MainActivity.class, null);
        shadowOf((ListView) activity.findViewById(R.id.navigation_drawer_list)).performItemClick(5);
        await("anna's ingredients", () -> texts(activity.findViewById(R.id.favorite_ingredients_nearby_lv))
                .containsAll(Arrays.asList("Bärlauch", "Lachs", "Spargel")));
        assertEquals("Geschmacksknospe", activity.getTitle());
        ListView list = (ListView) activity.findViewById(R.id.favorite_ingredients_nearby_lv);
        assertEquals(4, list.getCount());

        // The header row starts no search.
        shadowOf(list).performItemClick(0);
        assertNull(nextSearch());

        shadowOf(list).performItemClick(1);
        Intent search = nextSearch();
        assertEquals(Collections.singletonList("Bärlauch"), search.getStringArrayListExtra("ingredients"));
        final RestaurantSearchResultActivity result = start(RestaurantSearchResultActivity.class, search);
        await("restaurants with Bärlauch within 10 km", () -> texts(result.findViewById(android.R.id.list))
                .containsAll(Arrays.asList("Haus Bambus", "Haus Lotus", "Zum Sol")));
        // Gaststätte Hirsch serves it too, but in Bonn.
        assertFalse(texts(result.findViewById(android.R.id.list)).contains("Gaststätte Hirsch"));
        assertEquals(3, ((ListView) result.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    private static Intent nextSearch() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(RestaurantSearchResultActivity.class.getName()));
        return intent;
    }
}
