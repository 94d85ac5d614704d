/*
 * Drives the favourite-ingredients section of a logged-in MainActivity through Robolectric against
 * the test server, and checks that a tapped ingredient starts a restaurant search around the
 * location fix. The first test opens the section, taps list rows and starts each captured search
 * intent as a fresh RestaurantSearchResultActivity, then reads that screen's list. The second test
 * builds a result screen with no fix and takes it through its lifecycle to check the loading
 * count. nextSearch drains the application's queue of started activities, so each queued intent
 * can be read only once.
 */
package de.mivoro.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import de.mivoro.AppTestCase;
import de.mivoro.FakeGeocoder;
import de.mivoro.R;
import de.mivoro.ui.MainActivity;
import de.mivoro.ui.RestaurantSearchResultActivity;

/**
 * Registers FakeGeocoder as a Robolectric shadow for every test in the class.
 */
@Config(shadows = FakeGeocoder.class)
public class FavoriteIngredientsNearbyFragmentTest extends AppTestCase {

    @Test
    public void favouriteIngredientsListedAndATapSearchesRestaurantsAroundTheFix() {
        login();
        final MainActivity activity = start(MainActivity.class, null);
        shadowOf((ListView) activity.findViewById(R.id.navigation_drawer_list)).performItemClick(5);
        await("anna's ingredients", () -> texts(activity.findViewById(R.id.favorite_ingredients_nearby_lv))
                .containsAll(Arrays.asList("Bärlauch", "Lachs", "Spargel")));
        assertEquals("Geschmacksknospe", activity.getTitle());
        ListView list = (ListView) activity.findViewById(R.id.favorite_ingredients_nearby_lv);
        // Four rows: a header at position 0 and the three ingredients after it, so position 1 is
        // the first ingredient.
        assertEquals(4, list.getCount());

        // The header row starts no search.
        shadowOf(list).performItemClick(0);
        // nextSearch returns null when no intent for the result screen was queued.
        assertNull(nextSearch());

        shadowOf(list).performItemClick(1);
        // The intent carries only the tapped ingredient, as a one-element string list under
        // "ingredients".
        Intent search = nextSearch();
        assertEquals(Collections.singletonList("Bärlauch"), search.getStringArrayListExtra("ingredients"));
        // Robolectric only records the started intent, so the test launches the result screen
        // itself.
        final RestaurantSearchResultActivity result = start(RestaurantSearchResultActivity.class, search);
        await("restaurants with Bärlauch within 10 km", () -> texts(result.findViewById(android.R.id.list))
                .containsAll(Arrays.asList("Haus Bambus", "Haus Lotus", "Zum Sol")));
        // Gaststätte Hirsch serves it too, but in Bonn.
        assertFalse(texts(result.findViewById(android.R.id.list)).contains("Gaststätte Hirsch"));
        // Exactly three rows, so no restaurant beyond the three awaited slipped in.
        assertEquals(3, ((ListView) result.findViewById(android.R.id.list)).getAdapter().getCount());

        // Where the geocoder knows no address, the search runs around the fix's coordinates.
        setLocation(50.922, 6.923);
        // A second tap on the same row queues a new search intent, now made from the new fix.
        shadowOf(list).performItemClick(1);
        final RestaurantSearchResultActivity sulz = start(RestaurantSearchResultActivity.class, nextSearch());
        await("restaurants with Bärlauch around Sülz", () -> texts(sulz.findViewById(android.R.id.list))
                .containsAll(Arrays.asList("Haus Bambus", "Haus Lotus", "Zum Sol")));
    }

    @Test
    public void aResultScreenLeftBeforeItsFixLeavesNoSpinner() {
        // With no fix, the result screen has to wait, which is what the loading count checks.
        clearLocation();
        ActivityController<RestaurantSearchResultActivity> result = Robolectric.buildActivity(RestaurantSearchResultActivity.class,
                new Intent(context(), RestaurantSearchResultActivity.class).putStringArrayListExtra("ingredients", new ArrayList<>(Arrays.asList("Bärlauch"))))
                .setup();
        // Runs the pending main-looper tasks, so the screen's start-up work has run before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("waiting for a fix", 1, loadingCount());
        // Destroying the screen before any fix arrives must bring the loading count back to zero.
        result.pause().stop().destroy();
        assertEquals(0, loadingCount());
    }

    /**
     * Discards every queued intent that is not for RestaurantSearchResultActivity. It returns null
     * once the queue runs empty, which the header-row check relies on.
     */
    private static Intent nextSearch() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(RestaurantSearchResultActivity.class.getName()));
        return intent;
    }
}
