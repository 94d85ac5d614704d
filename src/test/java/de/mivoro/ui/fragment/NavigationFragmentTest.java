/*
 * Checks how the navigation drawer of MainActivity, and the section it shows, follow the login
 * state against the test server. titles renders each drawer row through the adapter and takes its
 * first text. header reads the drawer header's texts, and favourite renders the first gallery row
 * to reach its favourite toggle. Two tests overwrite the stored user in the "AppPreferences"
 * shared preferences with a token the server rejects, so the next request forces a logout. The
 * last test sets images on NavigationDrawerHeader directly.
 */
package de.mivoro.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import de.mivoro.AppTestCase;
import de.mivoro.R;
import de.mivoro.ui.MainActivity;
import de.mivoro.ui.view.NavigationDrawerHeader;
import de.mivoro.util.AppPreferences;

public class NavigationFragmentTest extends AppTestCase {

    /**
     * Drawer titles when logged out; the logged-in drawer has nine rows.
     */
    private static final List<String> LOGGED_OUT = Arrays.asList("Restaurants", "Suche", "Anmelden", "Mmmh");

    private MainActivity mActivity;

    private ListView drawer() {
        return (ListView) mActivity.findViewById(R.id.navigation_drawer_list);
    }

    private List<String> titles() {
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < drawer().getCount(); i++) {
            // getView with a null convertView builds a new row for each index, so the titles come
            // from the adapter's data and not from the attached views.
            titles.add(texts(drawer().getAdapter().getView(i, null, drawer())).get(0));
        }
        return titles;
    }

    private List<String> header() {
        return texts(mActivity.findViewById(R.id.navigation_drawer_header));
    }

    @Test
    public void drawerLogsOutWithPositionTwo() {
        login();
        mActivity = start(MainActivity.class, null);
        // Logged in, position 2 reads as logout, the same slot that reads as login when logged
        // out.
        assertEquals("Abmelden", titles().get(2));
        // Position 7 opens the watch list, a section that needs a login.
        shadowOf(drawer()).performItemClick(7);
        await("the watch list", () -> "Merkliste".equals(mActivity.getTitle()));

        shadowOf(drawer()).performItemClick(2);
        assertFalse(AppPreferences.getInstance(context()).isLoggedIn());
        assertEquals("Du wurdest abgemeldet.", ShadowToast.getTextOfLatestToast());
        assertEquals("Restaurants", mActivity.getTitle());
        await("the logged-out drawer", () -> titles().equals(LOGGED_OUT));
        // After the logout the drawer marks the first entry, Restaurants, again.
        assertEquals(0, drawer().getCheckedItemPosition());
    }

    @Test
    public void drawerAndShownScreenFollowTheLoginState() {
        login();
        mActivity = start(MainActivity.class, null);
        assertEquals(9, titles().size());
        assertTrue(header().containsAll(Arrays.asList("anna", "anna@mivoro.example")));
        shadowOf(drawer()).performItemClick(3);
        // Position 3 opens the photo gallery; a visible favourite toggle shows the rows were built
        // for a logged-in user.
        await("the photo list", () -> favourite().getVisibility() == View.VISIBLE);

        // The server has forgotten the token: re-locating the gallery forces the logout.
        context().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).edit()
                .putString("user", "{\"username\":\"anna\",\"authenticationToken\":\"abgelaufen\"}").commit();
        // The click and the new fix make the gallery query the server again, now with the rejected
        // token.
        mActivity.findViewById(android.R.id.button1).performClick();
        setLocation(LATITUDE, LONGITUDE);
        await("forced logout", () -> !AppPreferences.getInstance(context()).isLoggedIn());
        await("the logged-out drawer", () -> titles().equals(LOGGED_OUT));
        // The logged-out header shows only "mivoro".
        assertEquals(Arrays.asList("mivoro"), header());
        // The gallery needs no login, so it stays, shown and marked.
        assertEquals("Mmmh", mActivity.getTitle());
        assertEquals(3, drawer().getCheckedItemPosition());
        assertEquals(View.GONE, favourite().getVisibility());

        // Logging in again restores the drawer, the header and the toggle without restarting the
        // activity.
        login();
        await("the logged-in drawer", () -> titles().size() == 9 && header().contains("anna"));
        assertEquals(View.VISIBLE, favourite().getVisibility());
    }

    @Test
    public void forcedLogoutLeavesALoginOnlySection() {
        login();
        mActivity = start(MainActivity.class, null);
        // The server has forgotten the token by the time the watch list asks.
        context().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).edit()
                .putString("user", "{\"username\":\"anna\",\"authenticationToken\":\"abgelaufen\"}").commit();
        // The watch list queries the server with the rejected token as soon as it opens.
        shadowOf(drawer()).performItemClick(7);
        assertEquals("Merkliste", mActivity.getTitle());

        await("forced logout", () -> !AppPreferences.getInstance(context()).isLoggedIn());
        // After the forced logout, the login-only section is replaced by
        // RestaurantLocationFragment.
        await("the first section", () -> mActivity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer) instanceof RestaurantLocationFragment);
        assertEquals("Restaurants", mActivity.getTitle());
    }

    @Test
    public void headerShowsTheProfileImageItIsGiven() {
        mActivity = start(MainActivity.class, null);
        NavigationDrawerHeader header = (NavigationDrawerHeader) mActivity.findViewById(R.id.navigation_drawer_header);
        ImageView profile = (ImageView) header.findViewById(R.id.profileImage);
        // An 8x8 bitmap only gives the header a drawable that can be identified.
        BitmapDrawable image = new BitmapDrawable(context().getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        header.setImageDrawable(image);
        // The header hands the same drawable instance to its profile ImageView.
        assertSame(image, profile.getDrawable());
        header.setImageDrawable(R.drawable.ic_favorite_on);
        // With a resource id, Robolectric's shadow records which resource the drawable was created
        // from.
        assertEquals(R.drawable.ic_favorite_on, shadowOf(profile.getDrawable()).getCreatedFromResId());
    }

    /** The favourite toggle of the first photo in the gallery's list. */
    private View favourite() {
        // Renders row 0 with a null convertView, so the toggle reflects the adapter's current
        // login state.
        ListView list = (ListView) mActivity.findViewById(R.id.restaurant_mmmh_image_list);
        return list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_mmmh_gallery_favorite);
    }
}
