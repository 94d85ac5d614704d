/*
 * Tests MenuCardActivity: its sections as tabs of a ViewPager, the shake that jumps to a random
 * section and highlights one meal, the shake tutorial launched from the restaurant detail,
 * favourite dishes toggled against the test server, and MenuCard's section filter. Helpers reach
 * each page's ListFragment through the pager's FragmentHoldingAdapter. A row counts as highlighted
 * when its inner frame was drawn from card_selected. shake() feeds synthetic accelerometer events
 * to whatever listeners are registered, so it only acts while a screen listening for shakes runs.
 * The random picks are not seeded here, so tests shake or reopen the card until the wanted section
 * comes up, under a fixed cap.
 */
package de.mivoro.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import de.mivoro.AppTestCase;
import de.mivoro.R;
import de.mivoro.model.Image;
import de.mivoro.model.MenuCard;
import de.mivoro.model.MenuCardSection;
import de.mivoro.model.MenuCardSectionEntry;
import de.mivoro.model.User;
import de.mivoro.ui.adapter.FragmentHoldingAdapter;
import de.mivoro.util.AppPreferences;

/** The menu card, a random meal by shaking, favourite dishes. */
public class MenuCardActivityTest extends AppTestCase {

    @Test
    public void menuCardShowsATabPerSectionAndPagesByTabAndSwipe() {
        RestaurantActivity detail = detail(7);
        // For a restaurant without a menu card the detail's menu button is disabled rather than
        // hidden.
        assertFalse("Café Krone has no menu card", detail.findViewById(R.id.menu).isEnabled());

        MenuCardActivity card = openMenuCard(1);
        // One tab per section, in the card's section order.
        assertEquals(asList("Vorspeisen", "Hauptgerichte", "Mittagstisch"), texts(card.findViewById(R.id.sliding_tabs)));
        // The first page shows its section title, the section's note, the dish names and prices
        // formatted with two decimals and the euro sign.
        assertTrue(texts(page(card, 0).getView()).containsAll(asList("Vorspeisen", "Hausgemacht", "Gambas al ajillo", "9.40 €", "Patatas bravas")));

        ViewPager pager = pager(card);
        // Four fake moves of a fifth of the width each drag 80 % of a page to the left. The 16 ms
        // idles between them let the pager see a drag spread over time, so endFakeDrag settles on
        // page 1.
        pager.beginFakeDrag();
        for (int i = 0; i < 4; i++) {
            pager.fakeDragBy(-pager.getWidth() * 0.2f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        pager.endFakeDrag();
        await("swiped to the main courses", () -> pager.getCurrentItem() == 1
                && texts(page(card, 1).getView()).containsAll(asList("Hauptgerichte", "Paella", "für eine Person", "17.40 €")));

        ((ViewGroup) ((ViewGroup) card.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(2).performClick();
        await("the lunch tab's page", () -> pager.getCurrentItem() == 2
                && texts(page(card, 2).getView()).containsAll(asList("Mittagsmenü", "ab 9.90 €", "1. Gang", "Paella")));

        // A row recycled for a dish without courses shows none of the lunch menu's.
        View row = page(card, 2).getListAdapter().getView(0, null, page(card, 2).getListView());
        assertFalse(texts(page(card, 1).getListAdapter().getView(0, row, page(card, 1).getListView())).contains("1. Gang"));
        // The first page, made anew after the jump, keeps its header.
        ((ViewGroup) ((ViewGroup) card.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(0).performClick();
        await("the starters' page again", () -> pager.getCurrentItem() == 0
                && texts(page(card, 0).getView()).containsAll(asList("Vorspeisen", "Hausgemacht", "Gambas al ajillo")));
    }

    @Test
    public void aMealWhoseImageHasNoSizesHasNoImageUri() {
        // An Image with no sizes yields no URI: getImage returns null rather than failing.
        assertNull(new MenuCardSectionEntry(1, "Paella", null, 0, false, null, new Image(), null).getImage(context()));
    }

    @Test
    public void shakingJumpsToARandomSectionAndHighlightsOneMeal() {
        MenuCardActivity card = openMenuCard(1);
        Set<Integer> visited = new HashSet<>();
        // The loop ends once pages 0, 1 and 2 have each been shown after a shake. The cap of 100
        // turns an unlucky run into a failure instead of an endless loop.
        for (int shakes = 0; visited.size() < 3; shakes++) {
            assertTrue("100 shakes missed a section", shakes < 100);
            shake();
            // Each shake must leave exactly one highlighted row on the page it lands on.
            await("one highlighted meal on the shown page", () -> highlighted(page(card, pager(card).getCurrentItem())) == 1);
            visited.add(pager(card).getCurrentItem());
        }
    }

    @Test
    public void aMealShakenOnTheFirstPageIsClearedWhenThePageChanges() {
        MenuCardActivity card;
        // Opens a fresh card and shakes until the pick lands on page 0, giving up after 40 tries.
        for (int tries = 0; ; tries++) {
            assertTrue("40 shakes missed the first page", tries < 40);
            card = openMenuCard(1);
            shake();
            // The lambda needs an effectively final variable, and card is reassigned on each try.
            MenuCardActivity shaken = card;
            await("one highlighted meal", () -> highlighted(page(shaken, pager(shaken).getCurrentItem())) == 1);
            if (pager(card).getCurrentItem() == 0) {
                break;
            }
        }
        pager(card).setCurrentItem(1);
        // A second of main-looper time lets the page change and its callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Leaving the page clears the shaken meal, so no row on page 0 stays highlighted.
        assertEquals(0, highlighted(page(card, 0)));
    }

    @Test
    public void shakeTutorialFromTheDetailMenuOpensTheCardOnARandomMeal() throws Exception {
        login();
        RestaurantActivity detail = detail(13);
        shadowOf(detail).clickMenuItem(R.id.action_open_shake_tutorial);
        Intent request = next(RestaurantShakeTutorialActivity.class);

        // A cancelled tutorial result must start no menu card.
        shadowOf(detail).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull("Back in the tutorial opens nothing", next(MenuCardActivity.class));

        RestaurantShakeTutorialActivity tutorial = start(RestaurantShakeTutorialActivity.class, request);
        // A shake while the tutorial runs finishes it with RESULT_OK.
        shake();
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
        // The OK result is handed to the detail, which then starts the card with
        // choose_random_meal set.
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, shadowOf(tutorial).getResultIntent());

        Intent open = next(MenuCardActivity.class);
        assertTrue(open.getBooleanExtra("choose_random_meal", false));
        // Tapasbar Löwe's card has three sections; it is opened until a pick lands on the third,
        // a page the pager has not made when the card arrives.
        for (int tries = 0; ; tries++) {
            assertTrue("40 picks missed the third section", tries < 40);
            // Each try shows a new card from the same intent, so every try draws a new random
            // pick.
            MenuCardActivity card = show(MenuCardActivity.class, open);
            await("a meal chosen at random", () -> highlighted(page(card, pager(card).getCurrentItem())) == 1);
            if (pager(card).getCurrentItem() == 2) {
                break;
            }
        }
    }

    @Test
    public void aCardWithoutRestaurantClosesAndAShakeOnAnEmptyCardPicksNothing() {
        // Without a restaurant extra the card finishes at once.
        assertTrue(start(MenuCardActivity.class, new Intent(context(), MenuCardActivity.class)).isFinishing());

        // Café Krone has no menu card: its card comes without sections.
        RestaurantActivity detail = detail(7);
        // Reads the detail fragment's private mRestaurant by reflection and passes it as the
        // restaurant extra.
        Object krone = ReflectionHelpers.getField(detail.getSupportFragmentManager().findFragmentById(R.id.content), "mRestaurant");
        MenuCardActivity card = show(MenuCardActivity.class, new Intent(context(), MenuCardActivity.class).putExtra("restaurant", (Serializable) krone));
        // The adapter is set only once the card has loaded, even when it has no sections.
        await("the empty card", () -> pager(card).getAdapter() != null);
        shake();
        // A shake on a card with zero pages picks nothing, and the pager stays empty.
        assertEquals(0, pager(card).getAdapter().getCount());
    }

    @Test
    public void favouriteDishesToggleOnTheServerAndAnInvalidTokenLogsOut() throws Exception {
        User anna = login();
        MenuCardActivity card = openMenuCard(1);
        View gambas = row(card, "Gambas al ajillo").findViewById(R.id.favorite);
        View patatas = row(card, "Patatas bravas").findViewById(R.id.favorite);
        // The starting states come from the server's data for the logged-in user.
        assertTrue(gambas.isSelected());
        assertFalse(patatas.isSelected());

        patatas.performClick();
        // Rows are looked up again because the list may redraw them after the server answers.
        await("Patatas bravas a favourite", () -> row(card, "Patatas bravas").findViewById(R.id.favorite).isSelected());
        gambas.performClick();
        await("Gambas no favourite", () -> !row(card, "Gambas al ajillo").findViewById(R.id.favorite).isSelected());
        // Reads both flags back from the server, so the toggles are checked where they are stored
        // and not only in the UI.
        assertEquals(asList(false, true), asList(favoriteOnServer(anna, 101), favoriteOnServer(anna, 103)));

        // Saves a user whose token the server rejects. The next favourite click must log out,
        // start MainActivity and finish the card.
        AppPreferences.getInstance(context()).saveUser(new User("anna", "anna@mivoro.example", "expired"));
        row(card, "Patatas bravas").findViewById(R.id.favorite).performClick();
        await("forced logout", () -> !AppPreferences.getInstance(context()).isLoggedIn());
        assertTrue(next(MainActivity.class) != null);
        assertTrue(card.isFinishing());
        // The rejected click left the server's flag for that dish unchanged.
        assertTrue(favoriteOnServer(anna, 103));
    }

    @Test
    public void filteredSectionsKeepOnlySectionsWithDishes() {
        MenuCardSection full = new MenuCardSection("Suppen", null, asList(new MenuCardSectionEntry(1, "Soljanka", "", 0, false,
                new ArrayList<List<String>>(), null, null)));
        MenuCardSection empty = new MenuCardSection("Desserts", null, new ArrayList<MenuCardSectionEntry>());
        MenuCardSection none = new MenuCardSection("Getränke", null, null);
        // Only sections with at least one entry survive: an empty list and a null list are both
        // dropped, and the kept sections stay in order.
        assertEquals(asList(full), new MenuCard(1, asList(empty, full, none)).getFilteredSections());
        // A card with null sections yields null, not an empty list.
        assertNull(new MenuCard(1, null).getFilteredSections());
    }

    /** The card as the detail's menu button opens it. */
    private MenuCardActivity openMenuCard(long id) {
        RestaurantActivity detail = detail(id);
        detail.findViewById(R.id.menu).performClick();
        MenuCardActivity card = show(MenuCardActivity.class, next(MenuCardActivity.class));
        // More than one child on the first page means its rows have been laid out, not only its
        // header.
        await("menu card", () -> page(card, 0).getListView().getChildCount() > 1);
        return card;
    }

    private static ViewPager pager(MenuCardActivity card) {
        return (ViewPager) card.findViewById(R.id.pager);
    }

    private static android.support.v4.app.ListFragment page(MenuCardActivity card, int position) {
        // Goes through the FragmentHoldingAdapter because ViewPager has no public accessor for its
        // page fragments.
        return (android.support.v4.app.ListFragment) ((FragmentHoldingAdapter) pager(card).getAdapter()).getFragmentAtPosition(position);
    }

    private static View row(MenuCardActivity card, String name) {
        // Searches only the rows currently laid out on the first page and throws if the name is
        // not among them.
        ListView list = page(card, 0).getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.name);
            if (text != null && text.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new IllegalStateException("no row " + name);
    }

    /** The rows of a page drawn as selected. */
    private static int highlighted(android.support.v4.app.ListFragment page) {
        int rows = 0;
        for (int i = 0; i < page.getListView().getChildCount(); i++) {
            View frame = page.getListView().getChildAt(i).findViewById(R.id.inner_frame);
            // Rows without an inner frame count as zero; a frame counts when its background was
            // inflated from card_selected.
            rows += frame != null && shadowOf(frame.getBackground()).getCreatedFromResId() == R.drawable.card_selected ? 1 : 0;
        }
        return rows;
    }

    /** Plays the device being shaken: the accelerometer swings both ways on every axis, twice. */
    static void shake() {
        SensorManager manager = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 4; i++) {
            // Alternates +15 and -15 on every axis. The timestamps are 1, 300 000 001, 600 000 001
            // and 900 000 001 ns, so the four swings span 0.9 s.
            float a = i % 2 == 0 ? 15 : -15;
            shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{a, a, a}).setTimestamp(1 + i * 300_000_000L).build());
        }
    }

    private static boolean favoriteOnServer(User user, int dish) throws Exception {
        // Requests the menu card of restaurant 1 with the user's token, so isFavorite is that
        // user's flag.
        HttpURLConnection connection = (HttpURLConnection) new URL(context().getString(R.string.api_url) + "/restaurants/1/menuCard").openConnection();
        connection.setRequestProperty("X-AUTH-TOKEN", user.getAuthenticationToken());
        JsonElement card = JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        for (JsonElement section : card.getAsJsonObject().getAsJsonArray("sections")) {
            for (JsonElement entry : section.getAsJsonObject().getAsJsonArray("entries")) {
                // Scans every section's entries for the dish id and throws if no entry has it.
                if (entry.getAsJsonObject().get("id").getAsInt() == dish) {
                    return entry.getAsJsonObject().get("isFavorite").getAsBoolean();
                }
            }
        }
        throw new IllegalStateException("no dish " + dish);
    }
}
