/*
 * Checks the Restaurants section of MainActivity, a RestaurantListFragment that lists restaurants
 * around the location fix under a header row showing the fix's address. The test loads a further
 * page as the list scrolls, opens a restaurant on tap and shows the empty text after re-locating.
 * FakeGeocoder is registered as a shadow for the address lookups. A second test leaves the section
 * before any fix arrives and checks that the fix arriving later leaves no progress bar on the next
 * section.
 */
package de.mivoro.ui.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import de.mivoro.AppTestCase;
import de.mivoro.FakeGeocoder;
import de.mivoro.R;
import de.mivoro.model.Restaurant;
import de.mivoro.ui.MainActivity;
import de.mivoro.ui.RestaurantActivity;

@Config(shadows = FakeGeocoder.class)
public class RestaurantLocationFragmentTest extends AppTestCase {

    @Test
    public void listsRestaurantsAroundTheFixPagesOnAndOpensOne() {
        final MainActivity main = start(MainActivity.class, new Intent(context(), MainActivity.class));
        final ListView list = ((RestaurantListFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer)).getListView();
        await("the fix's address and first page", () -> texts(list).containsAll(asList(
                "Domkloster 4 50667 Köln Deutschland", "Bodega Anker", "spanisch", "0.21 km", "Brasserie Bambus", "0.28 km")));
        // Bodega Anker's row, recycled for Brasserie Bambus, which has no photo, drops Anker's.
        View row = list.getAdapter().getView(1, null, list);
        list.getAdapter().getView(2, row, list);
        // The icon's private mUrl, read by reflection, must be null after the rebind.
        assertNull(ReflectionHelpers.getField(row.findViewById(android.R.id.icon), "mUrl"));
        // One header row, then a row for each of the 48 restaurants within 50 km, loaded or not.
        assertEquals(49, list.getCount());
        // Position 31 has no loaded item yet; selecting it below makes the list load the page that
        // holds it.
        assertNull(list.getItemAtPosition(31));

        list.setSelection(31);
        await("the second page", () -> texts(list).containsAll(asList("Tapasbar Löwe", "3.01 km")));

        // Clicks with a null view, which the item click handling accepts.
        list.performItemClick(null, 31, 31);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(RestaurantActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Tapasbar Löwe", ((Restaurant) opened.getSerializableExtra("restaurant")).getName());

        // Re-located where nothing is near, once the pages asked for have come: a late one would
        // still answer to the earlier search.
        await("the pages asked for", () -> loadingCount() == 0);
        setLocation(53.5511, 9.9937);
        // The locate menu item starts a new search at the fix set just before.
        shadowOf(main).clickMenuItem(R.id.action_locate);
        await("the empty text", () -> texts(main.findViewById(R.id.fragmentContainer)).contains("Keine Restaurants gefunden"));
    }

    @Test
    public void aListLeftBeforeItsFixLeavesNoSpinnerOnTheNextSection() {
        clearLocation();
        login();
        final MainActivity main = start(MainActivity.class, new Intent(context(), MainActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        // With no fix, the section shows the progress bar while it waits.
        assertEquals("waiting for a fix", View.VISIBLE, main.findViewById(R.id.progress_bar).getVisibility());

        shadowOf((ListView) main.findViewById(R.id.navigation_drawer_list)).performItemClick(7);
        await("anna's watch list", () -> texts(main.findViewById(R.id.fragmentContainer)).contains("Haus Bambus"));
        // The fix arrives only after the list was left for the watch list.
        setLocation(LATITUDE, LONGITUDE);
        shadowOf(Looper.getMainLooper()).idle();
        // The late fix must not bring the progress bar back over the watch list.
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
    }
}
