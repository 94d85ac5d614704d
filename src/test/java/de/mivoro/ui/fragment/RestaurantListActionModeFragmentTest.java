/*
 * Exercises the watch list (drawer position 7) and the favourites (drawer position 8) of a
 * logged-in MainActivity. Tests open a restaurant from a list or remove restaurants through the
 * list's contextual action mode. open logs in and starts the activity once per test, clicks a
 * drawer entry and waits for its title and visible rows; shown reads the first text of each
 * attached row. opens taps a row and looks for the RestaurantActivity intent; remove long-presses
 * rows and runs the action mode's remove item. ids reads the server's copy of a list over HTTP.
 * Several tests stop App's request queue so a delete stays pending while the list is changed or
 * left.
 */
package de.mivoro.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.mivoro.App;
import de.mivoro.AppTestCase;
import de.mivoro.R;
import de.mivoro.model.Restaurant;
import de.mivoro.model.User;
import de.mivoro.ui.MainActivity;
import de.mivoro.ui.RestaurantActivity;
import de.mivoro.util.AppPreferences;

public class RestaurantListActionModeFragmentTest extends AppTestCase {

    /**
     * Null until open first runs; after that, open only switches sections within the same
     * activity.
     */
    private MainActivity mActivity;

    /** Logs anna in and opens the drawer position; waits for the listed restaurants. */
    private ListView open(int position, String title, String... names) {
        if (mActivity == null) {
            login();
            mActivity = start(MainActivity.class, null);
        }
        shadowOf((ListView) mActivity.findViewById(R.id.navigation_drawer_list)).performItemClick(position);
        // Requires both the title and the exact order of the visible rows, so a list still showing
        // the previous section does not match.
        await(title, () -> title.equals(mActivity.getTitle()) && shown().equals(Arrays.asList(names)));
        // Looked up inside the fragment container, so the list belongs to the section now shown.
        return (ListView) mActivity.findViewById(R.id.fragmentContainer).findViewById(android.R.id.list);
    }

    private List<String> shown() {
        ListView list = (ListView) mActivity.findViewById(R.id.fragmentContainer).findViewById(android.R.id.list);
        List<String> names = new java.util.ArrayList<>();
        // getChildCount counts only attached rows, so shown returns the visible rows rather than
        // the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(texts(list.getChildAt(i)).get(0));
        }
        return names;
    }

    private void opens(ListView list, int position, long id) {
        shadowOf(list).performItemClick(position);
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(RestaurantActivity.class.getName()));
        // The restaurant travels as a serializable extra, and its id is compared.
        assertEquals(id, ((Restaurant) intent.getSerializableExtra("restaurant")).getId());
    }

    @Test
    public void watchListShowsTheWatchedRestaurantsAndOpensOne() {
        ListView list = open(7, "Merkliste", "Thai Eiche", "Haus Bambus");
        // Row 1 of the watch list, Haus Bambus, has id 12.
        opens(list, 1, 12);
    }

    @Test
    public void favouritesShowTheFavouriteRestaurantsAndOpenOne() {
        ListView list = open(8, "Favoriten", "Tapasbar Mühle", "Pho Anker", "Haus Bambus");
        // Row 0 of the favourites, Tapasbar Mühle, has id 1.
        opens(list, 0, 1);
    }

    @Test
    public void longPressedRestaurantsAreRemovedFromFavouritesAndWatchList() throws Exception {
        // A second long press on Pho Anker takes it back out of the selection.
        remove(open(8, "Favoriten", "Tapasbar Mühle", "Pho Anker", "Haus Bambus"), 0, 1, 2, 1);
        await("favourites reloaded", () -> shown().equals(Arrays.asList("Pho Anker")));
        // The server keeps only Pho Anker, id 4.
        assertEquals("[4]", ids("user/favoriteRestaurants"));

        remove(open(7, "Merkliste", "Thai Eiche", "Haus Bambus"), 1);
        await("watch list reloaded", () -> shown().equals(Arrays.asList("Thai Eiche")));
        // Removing Haus Bambus leaves Thai Eiche, id 2, on the server.
        assertEquals("[2]", ids("user/watchedRestaurants"));
    }

    @Test
    public void aRestaurantCheckedWhileRemovingStays() throws Exception {
        ListView list = open(8, "Favoriten", "Tapasbar Mühle", "Pho Anker", "Haus Bambus");
        // While the queue is stopped, new requests wait in it until start is called.
        App.getRequestQueue().stop();
        int loading = loadingCount();
        remove(list, 0);
        // A higher loading count shows the removal has started its delete, which cannot complete
        // yet.
        await("the first delete", () -> loadingCount() > loading);
        // Haus Bambus, checked once the removal runs, stays.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
        App.getRequestQueue().start();
        await("favourites reloaded", () -> shown().equals(Arrays.asList("Pho Anker", "Haus Bambus")));
        // Only Tapasbar Mühle, id 1, is deleted; ids 4 and 12 remain.
        assertEquals("[4, 12]", ids("user/favoriteRestaurants"));
    }

    @Test
    public void favouritesLeftWhileRemovingStillRemove() throws Exception {
        ListView list = open(8, "Favoriten", "Tapasbar Mühle", "Pho Anker", "Haus Bambus");
        App.getRequestQueue().stop();
        remove(list, 0);
        // The list is left for another section before the delete answers.
        shadowOf((ListView) mActivity.findViewById(R.id.navigation_drawer_list)).performItemClick(0);
        // Runs the fragment switch before the queue restarts, so the favourites fragment is gone
        // before the delete is answered.
        shadowOf(Looper.getMainLooper()).idle();
        App.getRequestQueue().start();
        // The closing of the latest dialog is taken as the end of the removal.
        await("the end of the removal", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The delete still reached the server after the list was left.
        assertEquals("[4, 12]", ids("user/favoriteRestaurants"));
    }

    @Test
    public void anEmptyWatchListLeftBeforeItsAnswerLeavesRestaurantsShown() {
        // Stores ben's account and token directly, with no login request.
        AppPreferences.getInstance(context()).saveUser(new User("ben", "ben@mivoro.example", "c6fbf0de1d8838d5577a95d677387ba0"));
        mActivity = start(MainActivity.class, null);
        // Waits until the first section's requests are answered, so the later count only tracks
        // the watch list.
        await("the first screen's answer", () -> loadingCount() == 0);

        App.getRequestQueue().stop();
        ListView drawer = (ListView) mActivity.findViewById(R.id.navigation_drawer_list);
        // With the queue held, the watch list opens and is left for Restaurants before its request
        // can be answered.
        shadowOf(drawer).performItemClick(7);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(drawer).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        App.getRequestQueue().start();

        await("the empty watch list's answer", () -> loadingCount() == 0);
        assertEquals("Restaurants", mActivity.getTitle());
        // The late answer must not leave the progress bar shown over the Restaurants section.
        assertEquals(View.GONE, mActivity.findViewById(R.id.progress_bar).getVisibility());
    }

    /**
     * Long-presses each position with its adapter id, then reads the fragment's private mMode
     * field by reflection to reach the action mode's menu. The expected checked count fits the
     * calls made here: a single position gives 1, and 0, 1, 2, 1 (four presses, one repeated)
     * gives 2.
     */
    private void remove(ListView list, int... positions) throws Exception {
        AdapterView.OnItemLongClickListener longPress = list.getOnItemLongClickListener();
        for (int position : positions) {
            longPress.onItemLongClick(list, list.getChildAt(position), position, list.getItemIdAtPosition(position));
        }
        android.support.v7.view.ActionMode mode = org.robolectric.util.ReflectionHelpers.getField(
                mActivity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer), "mMode");
        assertEquals(positions.length % 2 == 0 ? 2 : 1, list.getCheckedItemCount());
        // performIdentifierAction returns true when the menu item handled the action.
        assertTrue(mode.getMenu().performIdentifierAction(R.id.action_mode_remove, 0));
    }

    /** The restaurant ids the server holds in anna's list. */
    private static String ids(String path) throws IOException {
        // The port comes from the server.port system property, with 8080 as the default, as
        // elsewhere in these tests.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + Integer.getInteger("server.port", 8080) + "/" + path).openConnection();
        c.setRequestProperty("X-AUTH-TOKEN", "ff905f69d8ea4c73768a88347aaa3aa2");
        String json = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        List<Long> ids = new java.util.ArrayList<>();
        // Collects each id that directly precedes a "name" key, so it depends on that key order
        // and on compact JSON; the list prints as, for example, "[4, 12]".
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{\"id\":(\\d+),\"name\"").matcher(json);
        while (m.find()) {
            ids.add(Long.parseLong(m.group(1)));
        }
        return ids.toString();
    }
}
