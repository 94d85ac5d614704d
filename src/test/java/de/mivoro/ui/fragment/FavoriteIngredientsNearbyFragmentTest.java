package de.mivoro.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.mivoro.AppTestCase;
import de.mivoro.FakeGeocoder;
import de.mivoro.R;
import de.mivoro.ui.MainActivity;
import de.mivoro.ui.RestaurantSearchResultActivity;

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
