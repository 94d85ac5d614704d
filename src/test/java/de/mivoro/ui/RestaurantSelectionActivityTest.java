/*
 * Tests that RestaurantSelectionActivity waits for its nearby list and returns the clicked
 * restaurant as a serialized "restaurant" extra with RESULT_OK.
 */
package de.mivoro.ui;

import static android.app.Activity.RESULT_OK;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import de.mivoro.AppTestCase;
import de.mivoro.R;
import de.mivoro.model.Restaurant;
import de.mivoro.ui.fragment.RestaurantListFragment;

public class RestaurantSelectionActivityTest extends AppTestCase {

    @Test
    public void chosenRowIsReturnedAsResult() {
        RestaurantSelectionActivity activity = start(RestaurantSelectionActivity.class,
                new Intent(context(), RestaurantSelectionActivity.class));
        final ListView list = ((RestaurantListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).getListView();
        await("the nearby list", () -> texts(list).containsAll(asList("Bodega Anker", "Brasserie Bambus")));

        // A row of the second page, still loading, chooses nothing.
        list.performItemClick(null, 26, 26);
        assertFalse(activity.isFinishing());

        // Clicking position 2, Brasserie Bambus, finishes the activity with that row as the
        // result.
        list.performItemClick(null, 2, 2);
        assertTrue(activity.isFinishing());
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
        Restaurant chosen = (Restaurant) shadowOf(activity).getResultIntent().getSerializableExtra("restaurant");
        // The returned id 20 and name must match the clicked row's data.
        assertEquals(20, chosen.getId());
        assertEquals("Brasserie Bambus", chosen.getName());
    }
}
