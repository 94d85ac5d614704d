/*
 * Checks the "Mmmh" photo gallery of MainActivity, which shows photos near the fix in a grid and a
 * list inside a ViewSwitcher. The views switch through menu items or by tapping a grid cell.
 * openGallery starts the activity, opens drawer position 3 and waits for more than five grid items
 * with at least one attached cell; row scrolls the list and waits for the row's view; shows
 * reports which child the switcher displays. Tests follow the links in a row's upload text and
 * open a photo's restaurant. They also pick a far location, rebind a recycled row, re-attach the
 * location header, and toggle favourites, with favourite reading the server's state.
 */
package de.mivoro.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import de.mivoro.AppTestCase;
import de.mivoro.R;
import de.mivoro.model.RestaurantImage;
import de.mivoro.ui.LocationPickerActivity;
import de.mivoro.ui.MainActivity;
import de.mivoro.ui.RestaurantActivity;
import de.mivoro.ui.adapter.RestaurantMmmhGalleryListAdapter;
import de.mivoro.ui.view.LocationHeaderView;
import de.mivoro.util.AppPreferences;

public class RestaurantMmmhGalleryFragmentTest extends AppTestCase {

    /**
     * Set anew by openGallery in each test.
     */
    private MainActivity mActivity;

    private ListView openGallery() {
        mActivity = start(MainActivity.class, null);
        shadowOf((ListView) mActivity.findViewById(R.id.navigation_drawer_list)).performItemClick(3);
        await("photos near the fix", () -> {
            GridView grid = (GridView) mActivity.findViewById(R.id.restaurant_mmmh_image_grid);
            // Needs both a filled adapter and a laid-out cell, so the grid is ready for taps.
            return grid.getCount() > 5 && grid.getChildCount() > 0;
        });
        assertEquals("Mmmh", mActivity.getTitle());
        return (ListView) mActivity.findViewById(R.id.restaurant_mmmh_image_list);
    }

    private View row(ListView list, int position) {
        list.setSelection(position);
        // getChildAt counts from the first visible row, so position 5 with row 3 on top is child
        // 2. The wait lets setSelection finish its layout.
        await("row " + position, () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private boolean shows(View view) {
        // Compares identity with the view the switcher shows now.
        return ((ViewSwitcher) mActivity.findViewById(R.id.restaurant_mmmh_view_switcher)).getCurrentView() == view;
    }

    @Test
    public void galleryNearTheFixSwitchesGridAndListAndOpensTheRestaurant() {
        ListView list = openGallery();
        GridView grid = (GridView) mActivity.findViewById(R.id.restaurant_mmmh_image_grid);
        assertTrue(shows(grid));

        shadowOf(mActivity).clickMenuItem(R.id.action_switch_to_list);
        assertTrue(shows(list));
        assertTrue(texts(row(list, 0)).containsAll(Arrays.asList("Der Gastraum", "Bodega Anker", "0.2 km")));
        // Not logged in, each row shows the logged-out variant of the favourite toggle.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.list_item_mmmh_gallery_favorite_logged_out).getVisibility());
        // The uploader's name and the photo's source are links to their pages.
        TextView upload = (TextView) row(list, 0).findViewById(R.id.list_item_mmmh_gallery_upload_text);
        List<String> opened = new ArrayList<>();
        // Clicks each ClickableSpan in order and drains the intents started after each click,
        // keeping only ACTION_VIEW data, so opened follows the order of the spans.
        for (ClickableSpan link : ((Spanned) upload.getText()).getSpans(0, upload.length(), ClickableSpan.class)) {
            link.onClick(upload);
            for (Intent intent; (intent = shadowOf(mActivity).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    opened.add(intent.getDataString());
                }
            }
        }
        String server = "http://localhost:" + Integer.getInteger("server.port", 8080);
        // The uploader's profile page first, then the photo's source page, both on the test
        // server.
        assertEquals(Arrays.asList(server + "/profiles/anna", server + "/app"), opened);
        shadowOf(mActivity).clickMenuItem(R.id.action_switch_to_grid);
        assertTrue(shows(grid));

        // A tap on the third cell shows that photo in the list; a tap there opens its restaurant.
        shadowOf(grid).performItemClick(2);
        assertTrue(shows(list));
        assertTrue(texts(row(list, 2)).contains("Brasserie Bambus"));
        shadowOf(list).performItemClick(2);
        Intent restaurant = next(RestaurantActivity.class);
        // Photo 2 belongs to restaurant id 20, and its distance travels along as an extra, checked
        // within 0.01.
        assertEquals(20, restaurant.getLongExtra("restaurant_id", 0));
        assertEquals(0.28, restaurant.getDoubleExtra("restaurant_distance", 0), 0.01);

        // A place without photos around, picked on the map, shows the empty label.
        mActivity.findViewById(R.id.restaurant_location_header).findViewById(R.id.location_header_view_root).performClick();
        Intent picker = next(LocationPickerActivity.class);
        Location far = new Location("picker");
        far.setLatitude(53.55);
        far.setLongitude(9.99);
        // Delivers the picker's result with the chosen Location under "target".
        shadowOf(mActivity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("target", far));
        await("the empty label", () -> texts(mActivity.findViewById(R.id.fragmentContainer)).contains("Keine Fotos in der Nähe gefunden."));
        // The list is emptied as well as labelled.
        assertEquals(0, list.getCount());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnPhotoAndAReattachedHeaderStillWorks() {
        ListView list = openGallery();
        shadowOf(mActivity).clickMenuItem(R.id.action_switch_to_list);
        View row = row(list, 0);
        ImageView image = (ImageView) row.findViewById(R.id.list_item_mmmh_gallery_image);
        // Waits until the first photo's bitmap is loaded, so the null check below shows the rebind
        // cleared it.
        await("the first photo", () -> ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        // A photo without date, thumbnail and restaurant, bound to the first row.
        new RestaurantMmmhGalleryListAdapter(mActivity, Arrays.asList(new RestaurantImage("Ohne alles", null, null)), false)
                .getView(0, row, list);
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // Only the bare label is left, and the restaurant and distance texts are blank.
        assertEquals(Arrays.asList("Hochgeladen", "", ""), Arrays.asList(text(row, R.id.list_item_mmmh_gallery_upload_text),
                text(row, R.id.list_item_mmmh_gallery_restaurant), text(row, R.id.list_item_mmmh_gallery_distance)));

        View header = mActivity.findViewById(R.id.restaurant_location_header);
        ViewGroup parent = (ViewGroup) header.getParent();
        int at = parent.indexOfChild(header);
        // Detaching and re-adding the header at its old index simulates a re-attach.
        parent.removeView(header);
        parent.addView(header, at);
        boolean[] clicked = {false};
        ((LocationHeaderView) header).setOnClickListener(() -> clicked[0] = true);
        header.findViewById(R.id.location_header_view_root).performClick();
        assertTrue(clicked[0]);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void favouriteTogglesReachTheServerAndAnInvalidTokenLogsOut() throws IOException {
        setLocation(50.9264, 6.95313); // At Thai Eiche: its photo 3 (anna's favourite), then photo 2.
        login();
        ListView list = openGallery();
        shadowOf(mActivity).clickMenuItem(R.id.action_switch_to_list);

        // Row 1 holds photo 2 and row 0 holds photo 3, as the coordinate comment states.
        row(list, 1).findViewById(R.id.list_item_mmmh_gallery_favorite).performClick();
        await("photo 2 favoured", () -> favourite(2));
        row(list, 0).findViewById(R.id.list_item_mmmh_gallery_favorite).performClick();
        await("photo 3 unfavoured", () -> !favourite(3));
        // The toggles' selected state follows the server's answers.
        await("toggles follow", () -> row(list, 1).findViewById(R.id.list_item_mmmh_gallery_favorite).isSelected()
                && !row(list, 0).findViewById(R.id.list_item_mmmh_gallery_favorite).isSelected());

        // The server no longer knows the stored token: the failed toggle must log out.
        context().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).edit()
                .putString("user", "{\"username\":\"anna\",\"authenticationToken\":\"abgelaufen\"}").commit();
        // A toggle sent with the rejected token.
        row(list, 0).findViewById(R.id.list_item_mmmh_gallery_favorite).performClick();
        await("forced logout", () -> !AppPreferences.getInstance(context()).isLoggedIn());
        assertEquals(context().getString(R.string.error_login_token_invalid), ShadowToast.getTextOfLatestToast());
        // The failed toggle left photo 3 unchanged on the server.
        assertFalse(favourite(3));
        // After the logout, the rows are rebuilt with logged-out toggles.
        await("logged-out rows", () -> row(list, 0).findViewById(R.id.list_item_mmmh_gallery_favorite_logged_out).getVisibility() == View.VISIBLE);
    }

    /** Whether the server holds the photo as anna's favourite. */
    private static boolean favourite(int id) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + Integer.getInteger("server.port", 8080)
                    + "/images?latitude=" + LATITUDE + "&longitude=" + LONGITUDE).openConnection();
            c.setRequestProperty("X-AUTH-TOKEN", "ff905f69d8ea4c73768a88347aaa3aa2");
            String json = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            for (JsonElement image : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("images")) {
                if (image.getAsJsonObject().get("id").getAsInt() == id) {
                    return image.getAsJsonObject().get("isFavorite").getAsBoolean();
                }
            }
            throw new AssertionError("no photo " + id);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
