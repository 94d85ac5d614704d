/*
 * Tests RestaurantActivity and the screens it opens: the detail's contents, which options-menu
 * actions are visible depending on login and loaded data, the dial, browser and navigation
 * intents, the booking web view, watch-list and favourite toggles checked against the server, and
 * update proposals. Several tests stop and restart the app's request queue to hold back network
 * answers. This fixes the order of frames, clicks and responses, including answers that arrive
 * after a screen was left. open reaches a restaurant through MainActivity's list, next scans
 * started activities for a class name or action, and ids reads the server's stored lists directly.
 */
package de.mivoro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import de.mivoro.App;
import de.mivoro.AppTestCase;
import de.mivoro.R;
import de.mivoro.model.Restaurant;
import server.RestaurantServer;

/** The restaurant detail page and what it offers. */
public class RestaurantActivityTest extends AppTestCase {
    /**
     * The local test server's base URL; the port comes from the system property server.port and
     * defaults to 8080.
     */
    private static final String SERVER = "http://localhost:" + Integer.getInteger("server.port", 8080);

    @Test
    public void detailShowsAddressOpeningTimesAndFullDescription() {
        RestaurantActivity anker = open("Bodega Anker");
        // Address and opening hours are single texts with line breaks, so each is matched whole,
        // line break included.
        assertTrue(texts(anker.findViewById(R.id.content)).containsAll(Arrays.asList("Bodega Anker", "spanisch", "0.21 km",
                "Brückenstraße 27\n50667 Köln", "Di–So 17:00–23:00", "Mo", "Di–So 17:30–22:00", "Spanische Küche in Altstadt-Nord.")));
        // Logged out, the login-only actions are hidden.
        Menu menu = shadowOf(anker).getOptionsMenu();
        // While logged out, these four actions are hidden.
        for (int id : new int[] {R.id.action_watch_list, R.id.action_favorite, R.id.action_upload_image, R.id.action_rate_restaurant}) {
            assertFalse(menu.findItem(id).isVisible());
        }
        assertTrue("the shake tutorial follows the menu card", menu.findItem(R.id.action_open_shake_tutorial).isVisible());
        click(anker, R.id.description);
        RestaurantDetailDescriptionActivity description = start(RestaurantDetailDescriptionActivity.class,
                next(RestaurantDetailDescriptionActivity.class.getName()));
        assertEquals("Spanische Küche in Altstadt-Nord.", ((TextView) description.findViewById(R.id.description)).getText().toString());

        // Two opening lines, no description and no days off: those rows are hidden.
        List<String> lotus = texts(open("Haus Lotus").findViewById(R.id.content));
        // Several opening lines are joined into one text, one line per range.
        assertTrue(lotus.containsAll(Arrays.asList("Mindener Straße 8\n50679 Köln", "Mo–Fr 11:30–23:00\nSa–So 12:00–24:00")));
        assertFalse(lotus.contains("Beschreibung") || lotus.contains("Ruhetage"));
    }

    @Test
    public void aPageLeftBeforeItsAnswerLeavesNoSpinnerOnTheNext() {
        // Starts a detail directly and leaves it before its answer arrives.
        RestaurantActivity loewe = show(RestaurantActivity.class, new Intent(context(), RestaurantActivity.class)
                .putExtra("restaurant_id", 38L).putExtra("restaurant_distance", 0.5));
        loewe.onBackPressed();
        // Waiting until the loading count drops to zero shows that the abandoned request still
        // counted itself down.
        await("Thai Löwe's answer", () -> loadingCount() == 0);
        // So the next detail starts with no leftover spinner.
        assertEquals(View.GONE, detail(20).findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void screensStartedWithoutTheirRestaurantClose() {
        for (Class<? extends BaseActivity> screen : Arrays.asList(UpdateProposalActivity.class, TableBookingActivity.class)) {
            // Each screen started without a restaurant in its intent finishes at once.
            assertTrue(screen.getSimpleName(), start(screen, new Intent(context(), screen)).isFinishing());
        }
    }

    @Test
    public void aRecreatedPageShowsItsFragmentOnce() {
        // An ActivityController is needed so the activity can be recreated as a configuration
        // change would.
        ActivityController<RestaurantActivity> page = Robolectric.buildActivity(RestaurantActivity.class,
                new Intent(context(), RestaurantActivity.class).putExtra("restaurant_id", 20L)).setup();
        await("the detail", () -> page.get().findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
        page.recreate();
        await("the detail again", () -> page.get().findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
        // After recreation the content holds one fragment view, not a restored one plus a newly
        // added one.
        assertEquals(1, ((ViewGroup) page.get().findViewById(R.id.content)).getChildCount());
        // Tears the activity down, since it was built outside start().
        page.pause().stop().destroy();
    }

    @Test
    public void callStartsTheDialerWithTheNumber() {
        click(open("Bodega Anker"), R.id.call);
        // The dial intent carries the number as a tel: URI, with its spaces kept.
        assertEquals("tel:+49 221 450727", next(Intent.ACTION_DIAL).getDataString());
    }

    @Test
    public void websiteOpensInTheBrowserWithAScheme() {
        RestaurantActivity activity = open("Bodega Anker");
        assertEquals("http://www.bodega-anker.example", ((TextView) activity.findViewById(R.id.website)).getText().toString());
        click(activity, R.id.website);
        assertEquals("http://www.bodega-anker.example", next(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void directionsShowThePinThenStartNavigation() {
        click(open("Bodega Anker"), R.id.direction);
        RestaurantMapActivity map = start(RestaurantMapActivity.class, next(RestaurantMapActivity.class.getName()));
        // Reads the map fragment's private mMap to check where the camera points.
        CameraPosition camera = ((GoogleMap) ReflectionHelpers.getField(fragment(map), "mMap")).getCameraPosition();
        assertEquals(50.93653, camera.target.latitude, 1e-6);
        assertEquals(6.95776, camera.target.longitude, 1e-6);
        // The zoom must be exactly 12.
        assertEquals(12, camera.zoom, 0);
        // The pin's bubble is open; tapping it starts turn-by-turn navigation.
        View bubble = find(map.findViewById(R.id.content), "Bodega Anker");
        // Climbs from the text view to its nearest ancestor with a click listener, the view that
        // handles taps on the bubble.
        while (!bubble.hasOnClickListeners()) {
            bubble = (View) bubble.getParent();
        }
        bubble.performClick();
        Intent navigation = next(Intent.ACTION_VIEW);
        assertEquals("google.navigation:q=50.93653,6.95776", navigation.getDataString());
        // Navigation starts in a new task.
        assertTrue((navigation.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bookingLoadsTheBookingPageOnlyWhereOffered() {
        // For a restaurant without table booking the button is disabled.
        assertFalse(open("Bodega Anker").findViewById(R.id.bookings).isEnabled());
        RestaurantActivity lotus = open("Haus Lotus");
        assertTrue(lotus.findViewById(R.id.bookings).isEnabled());
        click(lotus, R.id.bookings);
        TableBookingActivity booking = start(TableBookingActivity.class, next(TableBookingActivity.class.getName()));
        WebView web = (WebView) booking.findViewById(R.id.table_booking_webview);
        // The web view loads the server's booking page for that restaurant id.
        assertEquals(SERVER + "/booking/24", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void watchListRemoveAndAddAgain() throws Exception {
        String token = login().getAuthenticationToken();
        RestaurantActivity eiche = open("Thai Eiche");
        // The title starts as "remove", so this restaurant is on the list at first. Removing it
        // leaves only id 12 on the server.
        toggle(eiche, R.id.action_watch_list, "Von der Merkliste entfernen", "Auf die Merkliste");
        assertEquals(Arrays.asList(12L), ids("user/watchedRestaurants", token));
        toggle(eiche, R.id.action_watch_list, "Auf die Merkliste", "Von der Merkliste entfernen");
        // Adding it again appends it after 12, so the server keeps the order in which restaurants
        // were added.
        assertEquals(Arrays.asList(12L, 2L), ids("user/watchedRestaurants", token));
    }

    @Test
    public void favouriteAddAndRemove() throws Exception {
        String token = login().getAuthenticationToken();
        RestaurantActivity luna = open("Restaurant Luna");
        toggle(luna, R.id.action_favorite, "Zu Favoriten hinzufügen", "Aus Favoriten entfernen");
        // Adding appends the new id after the existing favourites 1, 4 and 12; removing restores
        // the first list.
        assertEquals(Arrays.asList(1L, 4L, 12L, 28L), ids("user/favoriteRestaurants", token));
        toggle(luna, R.id.action_favorite, "Aus Favoriten entfernen", "Zu Favoriten hinzufügen");
        assertEquals(Arrays.asList(1L, 4L, 12L), ids("user/favoriteRestaurants", token));
        // Without a menu card there is no shake tutorial, also after the menu was redrawn.
        assertFalse(shadowOf(luna).getOptionsMenu().findItem(R.id.action_open_shake_tutorial).isVisible());
    }

    @Test
    public void watchListWaitsForTheDetailAndMayAnswerAfterThePageWasLeft() throws Exception {
        String token = login().getAuthenticationToken();
        // Holds the detail's request back while the activity is set up and its first frames build
        // the options menu.
        App.getRequestQueue().stop();
        ActivityController<RestaurantActivity> eiche = Robolectric.buildActivity(RestaurantActivity.class,
                new Intent(context(), RestaurantActivity.class).putExtra("restaurant_id", 2L).putExtra("restaurant_distance", 0.5)).setup();
        frames();
        // Before the detail has come there is nothing to put on a list.
        Menu menu = shadowOf(eiche.get()).getOptionsMenu();
        // Before the detail arrives, neither list action is visible.
        assertFalse(menu.findItem(R.id.action_watch_list).isVisible() || menu.findItem(R.id.action_favorite).isVisible());
        App.getRequestQueue().start();
        await("the detail", () -> shadowOf(eiche.get()).getOptionsMenu().findItem(R.id.action_watch_list).isVisible());
        frames();
        // Keeps this MenuItem object so it can still be watched after the activity is destroyed.
        MenuItem item = shadowOf(eiche.get()).getOptionsMenu().findItem(R.id.action_watch_list);
        // The page is left before the watch list answers.
        App.getRequestQueue().stop();
        // The click is queued while the queue is stopped, and the activity is destroyed before the
        // answer.
        shadowOf(eiche.get()).clickMenuItem(R.id.action_watch_list);
        eiche.pause().stop().destroy();
        App.getRequestQueue().start();
        // The answer re-enables the item even though its page is gone, and the server has applied
        // the removal.
        await("the answer", item::isEnabled);
        assertEquals(Arrays.asList(12L), ids("user/watchedRestaurants", token));
    }

    @Test
    public void anUpdateProposalMayAnswerAfterTheFormWasLeft() {
        click(detail(37), R.id.update_proposal);
        ActivityController<UpdateProposalActivity> form = Robolectric.buildActivity(UpdateProposalActivity.class,
                next(UpdateProposalActivity.class.getName())).setup();
        ((EditText) form.get().findViewById(R.id.message)).setText("Neue Öffnungszeiten");
        ((EditText) form.get().findViewById(R.id.email)).setText("anna@mivoro.example");
        // Remembers the loading count so the test can check that the late answer brings it back.
        int loading = loadingCount();
        // The form is left before the proposal answers.
        App.getRequestQueue().stop();
        shadowOf(form.get()).clickMenuItem(R.id.action_send);
        form.pause().stop().destroy();
        App.getRequestQueue().start();
        await("the proposal's answer", () -> loadingCount() == loading);
        // The proposal reached the server although its form was gone.
        assertEquals(1, RestaurantServer.proposals().size());
    }

    @Test
    public void updateProposalReportsInvalidFieldsThenSends() {
        RestaurantActivity anker = open("Bodega Anker");
        UpdateProposalActivity form = proposalForm(anker);
        int loading = loadingCount();
        // Sending an empty form shows both field errors in one text, sends nothing and leaves the
        // loading count alone.
        shadowOf(form).clickMenuItem(R.id.action_send);
        await("the field errors", () -> texts(form.getWindow().getDecorView())
                .contains("Bitte gib eine Nachricht ein.\nBitte gib eine gültige E-Mail-Adresse ein."));
        assertTrue(RestaurantServer.proposals().isEmpty());
        assertEquals(loading, loadingCount());

        propose(form, 1, "Neue Öffnungszeiten");
        // Each proposal uses a fresh form, since propose waits for the previous form to close.
        propose(proposalForm(anker), 0, "Gibt es nicht mehr");
        List<List<Object>> sent = new ArrayList<>();
        // Reduces each server record to id, type, notice and sender, in the order the server
        // received them.
        for (Map<String, Object> proposal : RestaurantServer.proposals()) {
            sent.add(Arrays.asList(proposal.get("restaurantId"), proposal.get("type"), proposal.get("notice"), proposal.get("sourceEmail")));
        }
        assertEquals(Arrays.asList(Arrays.asList(37L, "update", "Neue Öffnungszeiten", "anna@mivoro.example"),
                Arrays.asList(37L, "delete", "Gibt es nicht mehr", "anna@mivoro.example")), sent);
        // The app-wide loading count is back where it was, so later screens show no spinner.
        assertEquals(loading, loadingCount());
    }

    private UpdateProposalActivity proposalForm(RestaurantActivity detail) {
        click(detail, R.id.update_proposal);
        return start(UpdateProposalActivity.class, next(UpdateProposalActivity.class.getName()));
    }

    /** Chooses the type (0 deletion, 1 update), fills in the form and sends it. */
    private static void propose(UpdateProposalActivity form, int type, String notice) {
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(type);
        ((EditText) form.findViewById(R.id.message)).setText(notice);
        ((EditText) form.findViewById(R.id.email)).setText("anna@mivoro.example");
        shadowOf(form).clickMenuItem(R.id.action_send);
        await("the form to close", form::isFinishing);
    }

    /** Opens the restaurant the way the near-me list does: a tap on its row. */
    private RestaurantActivity open(String name) {
        MainActivity main = start(MainActivity.class, new Intent(context(), MainActivity.class));
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Waits until the list's adapter holds the restaurant, then taps its adapter position,
        // which may be off screen.
        await(name + " in the list", () -> position(list, name) >= 0);
        list.performItemClick(null, position(list, name), 0);
        // The network answers after the first frame, which builds the options menu, as on a device.
        App.getRequestQueue().stop();
        // Started while the queue is stopped, so the first frames run before the detail can
        // arrive.
        RestaurantActivity activity = start(RestaurantActivity.class, next(RestaurantActivity.class.getName()));
        frames();
        App.getRequestQueue().start();
        await("the detail of " + name, () -> activity.findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
        // More frames let the options menu rebuild now that the detail is shown.
        frames();
        return activity;
    }

    private static int position(ListView list, String name) {
        // Walks adapter items rather than child views, so rows off screen are found too; items
        // that are not a Restaurant are skipped.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Restaurant && name.equals(((Restaurant) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The next activity the app started with the given class or action. */
    private static Intent next(String what) {
        Intent intent;
        // Consumes started activities in order and drops each one that doesn't match, so an intent
        // can be returned only once. A match is an equal action or an equal component class name.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (what.equals(intent.getAction()) || intent.getComponent() != null && what.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("nothing started: " + what);
    }

    private static void click(RestaurantActivity activity, int id) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // here.
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Chooses the menu item, waits for the server's answer and the redrawn menu. */
    private static void toggle(RestaurantActivity activity, int id, String before, String after) {
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(id);
        assertTrue(item.isVisible());
        assertEquals(before, item.getTitle().toString());
        shadowOf(activity).clickMenuItem(id);
        // The item is disabled while its request is pending and enabled again when the answer
        // comes.
        assertFalse(item.isEnabled());
        await("the answer", item::isEnabled);
        frames();
        // Fetches the item again after the frames, since the menu has been rebuilt with the new
        // title.
        assertEquals(after, shadowOf(activity).getOptionsMenu().findItem(id).getTitle().toString());
    }

    /** Lets the frames pass that rebuild the options menu. */
    private static void frames() {
        // Runs one second of main-looper time, including any delayed tasks that fall within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Object fragment(BaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static View find(View view, String text) {
        // A depth-first search that returns the first match in child order, or null if no text
        // view matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The restaurant ids of a list the server keeps for the user of the token. */
    private static List<Long> ids(String resource, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + "/" + resource).openConnection();
        // Sends the same token header the app uses, so the server answers with that user's list,
        // in the server's order.
        connection.setRequestProperty("X-AUTH-TOKEN", token);
        List<Long> ids = new ArrayList<>();
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            for (JsonElement restaurant : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("restaurants")) {
                ids.add(restaurant.getAsJsonObject().get("id").getAsLong());
            }
        }
        return ids;
    }
}
