/*
 * Exercises the round trip from the nearby restaurant list into LocationPickerActivity and back.
 * openPickerAndSearch starts MainActivity, taps the list's first row to capture the picker's
 * intent, starts the picker and types a query. pick chooses a suggestion and then a button, and
 * returnToList hands the picker's result back to the main activity. The helpers share the main
 * activity, its list and the picker intent through fields, so openPickerAndSearch must run first
 * in each test.
 */
package de.mivoro.ui;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import de.mivoro.AppTestCase;
import de.mivoro.FakeGeocoder;
import de.mivoro.R;
import de.mivoro.ui.fragment.RestaurantListFragment;

/**
 * Robolectric applies the FakeGeocoder shadow to every test here, and the addresses and
 * suggestions asserted below depend on it.
 */
@Config(shadows = FakeGeocoder.class)
public class LocationPickerActivityTest extends AppTestCase {
    /**
     * Set by openPickerAndSearch and read afterwards by the tests and by returnToList.
     */
    private MainActivity mMain;
    private ListView mList;
    /**
     * The intent the main activity started the picker with, kept so that returnToList can route
     * the result back to the matching request.
     */
    private Intent mPickerIntent;

    @Test
    public void addressFoundInThePickerBecomesTheListsLocation() {
        LocationPickerActivity picker = openPickerAndSearch("platz");
        // Vienna's square is no German address; on this English-speaking device the others still
        // come in German, with all their lines.
        Cursor suggestions = picker.mSearchView.getSuggestionsAdapter().getCursor();
        List<String> texts = new ArrayList<>();
        // Reads the first text column of each suggestion row in cursor order, so the expected
        // list's order is the order the picker offers.
        while (suggestions.moveToNext()) {
            texts.add(suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        assertEquals(asList("Roncalliplatz 2 50667 Köln Deutschland", "Münsterplatz 1 53111 Bonn Deutschland"), texts);

        // Index 1 is the second suggestion above, the one in Bonn, which matches the coordinates
        // asserted next.
        pick(picker, 1, "Fertig");
        assertEquals(RESULT_OK, shadowOf(picker).getResultCode());
        // The chosen place comes back as a Location under the extra "target".
        Location target = shadowOf(picker).getResultIntent().getParcelableExtra("target");
        assertEquals(50.7374, target.getLatitude(), 1e-6);
        assertEquals(7.0982, target.getLongitude(), 1e-6);
        returnToList(picker);
        // After the result is delivered, the list must show the chosen address in its header, a
        // restaurant near that place and its distance.
        await("Bonn's restaurants", () -> texts(mList).containsAll(asList("Münsterplatz 1 53111 Bonn Deutschland", "Restaurant Garten", "0.43 km")));
    }

    @Test
    public void discardKeepsTheListsLocation() {
        LocationPickerActivity picker = openPickerAndSearch("Bonn");
        pick(picker, 0, "Abbrechen");
        assertTrue(picker.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(picker).getResultCode());
        // A cancelled picker sets no result intent at all, so the main activity receives no
        // location.
        assertNull(shadowOf(picker).getResultIntent());
        returnToList(picker);
        // Runs the queued main-looper work so that anything the cancelled result triggers has
        // happened before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The first row still names the original nearest restaurant, so the list kept its
        // location.
        assertEquals("Bodega Anker", ((TextView) mList.findViewById(android.R.id.title)).getText().toString());
    }

    /** Opens the picker from the nearby list's header and types an address into its search view. */
    private LocationPickerActivity openPickerAndSearch(String query) {
        mMain = start(MainActivity.class, new Intent(context(), MainActivity.class));
        mList = ((RestaurantListFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).getListView();
        await("the nearby list", () -> texts(mList).contains("Bodega Anker"));
        // Position 0 is the list's header row, and tapping it starts the picker for a result.
        mList.performItemClick(mList.getChildAt(0), 0, 0);
        mPickerIntent = shadowOf(mMain).getNextStartedActivityForResult().intent;
        // The picker is started with exactly the captured intent, so it sees what the main
        // activity passed.
        final LocationPickerActivity picker = start(LocationPickerActivity.class, mPickerIntent);
        // The camera moves to the device's fix, and once it rests its address shows.
        await("the fix's address", () -> ((TextView) picker.findViewById(R.id.address)).getText().toString()
                .equals("Domkloster 4 50667 Köln Deutschland"));
        // With submit false the query is only typed, not submitted; the suggestions come from the
        // search view's suggestions adapter.
        picker.mSearchView.setQuery(query, false);
        await("suggestions", () -> picker.mSearchView.getSuggestionsAdapter().getCount() > 0);
        return picker;
    }

    /** Chooses the suggestion in Bonn, which moves the camera there, and then a button. */
    private void pick(LocationPickerActivity picker, int suggestion, String button) {
        AutoCompleteTextView query = (AutoCompleteTextView) picker.mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Calls the suggestion dropdown's click listener directly, with the index as both position
        // and id, as a tap on that row would.
        query.getOnItemClickListener().onItemClick(null, null, suggestion, suggestion);
        // Both callers pick a suggestion in Bonn, so the camera's longitude must match it.
        assertEquals(7.0982, picker.mMap.getCameraPosition().target.longitude, 1e-6);
        ArrayList<View> found = new ArrayList<>();
        // Finds the button by its visible German label and clicks the first view that matches.
        picker.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private void returnToList(LocationPickerActivity picker) {
        // Robolectric does not route results on its own. This delivers the picker's code and
        // intent to the main activity for the recorded request intent.
        shadowOf(mMain).receiveResult(mPickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
