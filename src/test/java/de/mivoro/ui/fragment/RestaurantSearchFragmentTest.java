/*
 * Drives the restaurant search form through MainActivity under FakeGeocoder. It opens the form
 * from the navigation drawer, lets the location fix fill the address, picks ingredient and cuisine
 * suggestions and sends the search, then starts the recorded intent by hand so the result list can
 * be checked. A second test adds the fragment directly and hands it a fix before the toolbar menu
 * exists, checking that the address still arrives and the send action ends up enabled. Both use
 * await from AppTestCase for results that come later.
 */
package de.mivoro.ui.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import de.mivoro.AppTestCase;
import de.mivoro.FakeGeocoder;
import de.mivoro.R;
import de.mivoro.model.Restaurant;
import de.mivoro.ui.MainActivity;
import de.mivoro.ui.RestaurantSearchResultActivity;

@Config(shadows = FakeGeocoder.class)
public class RestaurantSearchFragmentTest extends AppTestCase {

    @Test
    public void detailedSearchListsTheRestaurantsMatchingEveryField() {
        MainActivity main = start(MainActivity.class, new Intent(context(), MainActivity.class));
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer_list);
        // Clicks the drawer's second row, the one expected to show the search form in
        // fragmentContainer; idling the main looper then runs the queued fragment transaction
        // before the form's views are looked up.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View form = main.findViewById(R.id.fragmentContainer);
        final EditText location = (EditText) form.findViewById(R.id.et_location);
        await("the fix's address", () -> location.getText().toString().equals("Domkloster 4 50667 Köln Deutschland"));

        final AutoCompleteTextView ingredients = (AutoCompleteTextView) form.findViewById(R.id.tv_ingredients);
        ingredients.setText("Ch");
        // Typing a two-letter prefix brings up suggestions, and only the adapter's items are
        // compared; setText with false afterwards sets the chosen value without filtering again.
        await("ingredient suggestions", () -> items(ingredients.getAdapter()).equals(asList("Champignons", "Chili")));
        ingredients.setText("Chili", false);
        final AutoCompleteTextView cuisines = (AutoCompleteTextView) form.findViewById(R.id.tv_cuisines);
        cuisines.setText("in");
        await("cuisine suggestions", () -> items(cuisines.getAdapter()).equals(asList("indisch")));
        cuisines.setText("indisch", false);
        ((EditText) form.findViewById(R.id.et_restaurant_name)).setText("Restaurant");
        ((SeekBar) form.findViewById(R.id.sb_radius)).setProgress(27);
        // The radius label follows the seek bar: progress 27 reads as 20 km.
        assertEquals("Umkreis: 20 km", ((TextView) form.findViewById(R.id.tv_radius)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.action_send);
        // Robolectric records the intent of the send action instead of starting the activity, so
        // the result activity is started from that intent here.
        RestaurantSearchResultActivity results = start(RestaurantSearchResultActivity.class, shadowOf(main).getNextStartedActivity());
        final ListView list = ((RestaurantListFragment) results.getSupportFragmentManager().findFragmentById(R.id.content)).getListView();
        // Restaurant Sonne (indisch) has no menu card with chili.
        await("the results", () -> items(list.getAdapter()).equals(asList("Restaurant Mühle", "Restaurant Rose", "Restaurant Lotus")));
        await("their rows", () -> texts(list).containsAll(asList("Restaurant Mühle", "indisch", "1.13 km")));

        // An empty location must block sending; clearing the recorded intents first makes the null
        // check below see only this click.
        location.setText("");
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.action_send);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Bitte gib einen Ort an.", location.getError().toString());
    }

    @Test
    public void aFixBeforeTheMenuIsMadeFillsTheAddress() {
        MainActivity main = start(MainActivity.class, new Intent(context(), MainActivity.class));
        RestaurantSearchFragment search = RestaurantSearchFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, search).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        // The helper's fix comes before the next frame has made the menu.
        Location fix = new Location("gps");
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        search.onLocationChanged(fix, false);
        final EditText location = (EditText) main.findViewById(R.id.et_location);
        await("the fix's address", () -> location.getText().toString().equals("Domkloster 4 50667 Köln Deutschland"));
        // The send item is looked up on the toolbar only after the address has arrived, so its
        // enabled state reflects the fix that came earlier.
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_send).isEnabled());
    }

    /**
     * Turns an adapter's items into strings for comparison, in adapter order: Restaurant items by
     * name, anything else through String.valueOf.
     */
    private static List<String> items(Adapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            items.add(item instanceof Restaurant ? ((Restaurant) item).getName() : String.valueOf(item));
        }
        return items;
    }
}
