/*
 * Robolectric tests of the reviews list, the single-review pager and the rating form, driven
 * through the AppTestCase helpers. Results are checked on screen and, for rating, against the stub
 * server's restaurant JSON read by restaurant().
 */
package de.mivoro.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import de.mivoro.AppTestCase;
import de.mivoro.R;

/** The reviews list and single reviews, rating a restaurant. */
public class RestaurantReviewsTest extends AppTestCase {

    /**
     * The tall h1000dp screen lets the list lay out the header and all three reviews at once, so
     * the child count is 4.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void reviewsListAveragesTheScoresAndOpensSingleReviewsToPageThrough() {
        RestaurantActivity detail = detail(3);
        detail.findViewById(R.id.ratings).performClick();
        RestaurantReviewsActivity reviews = show(RestaurantReviewsActivity.class, next(RestaurantReviewsActivity.class));
        ListView list = (ListView) reviews.findViewById(R.id.listView);
        await("three reviews", () -> list.getChildCount() == 4);
        // The header contributes the average label and the four category labels before the three
        // review rows.
        assertEquals(asList("Durchschnitt aus 3 Bewertungen", "Preis/Leistung", "Qualität", "Atmosphäre", "Service", "ben am 04.06.15", "felix am 04.05.15", "dieter am 04.04.15"), texts(list));
        View header = list.getChildAt(0);
        assertRatings(header, 2.9f, 3.3f, 2.7f, 2.7f, 3.0f);

        // List position 2 is the second review because the header takes position 0, so the pager
        // opens at index 1.
        list.performItemClick(list.getChildAt(2), 2, 0);
        RestaurantReviewActivity review = show(RestaurantReviewActivity.class, next(RestaurantReviewActivity.class));
        ViewPager pager = (ViewPager) review.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        View felix = page(pager);
        assertEquals("felix am 04.05.15", texts(felix).get(0));
        assertEquals("no comment", View.GONE, felix.findViewById(R.id.descriptionContainer).getVisibility());
        assertRatings(felix, 2.5f, 5, 1, 1, 3);

        // Four drags of 20 percent of the width each, with 16 ms of main-looper time between them,
        // move 80 percent to the left. This is enough for the pager to settle on the next page.
        pager.beginFakeDrag();
        for (int i = 0; i < 4; i++) {
            pager.fakeDragBy(-pager.getWidth() * 0.2f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        pager.endFakeDrag();
        await("the next review", () -> pager.getCurrentItem() == 2
                && texts(page(pager)).containsAll(asList("dieter am 04.04.15", "Wir kommen wieder.")));
        // Dieter's scores 4, 5, 4 and 2 average to 3.75.
        assertRatings(page(pager), 3.75f, 4, 5, 4, 2);
    }

    @Test
    public void ratingNeedsAllFourScoresThenPostsTheReview() {
        // Rating requires a signed-in user.
        login();
        RestaurantActivity detail = detail(3);
        shadowOf(detail).clickMenuItem(R.id.action_rate_restaurant);
        RestaurantRatingActivity rating = show(RestaurantRatingActivity.class, next(RestaurantRatingActivity.class));
        assertEquals("Restaurant bewerten", rating.getTitle().toString());
        assertTrue(texts(rating.findViewById(R.id.content)).contains("Restaurant Bambus"));
        ((RatingBar) rating.findViewById(R.id.restaurant_rating_atmosphere)).setRating(5);
        ((RatingBar) rating.findViewById(R.id.restaurant_rating_quality)).setRating(4);
        ((RatingBar) rating.findViewById(R.id.restaurant_rating_price)).setRating(2);
        ((EditText) rating.findViewById(R.id.restaurant_rating_comment)).setText("Gute Tapas, freundlich.");

        // The service score is still unset, so sending must show the error dialog instead of the
        // confirmation.
        shadowOf(rating).clickMenuItem(R.id.action_send_rating);
        assertEquals(rating.getString(R.string.restaurant_rating_error_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((RatingBar) rating.findViewById(R.id.restaurant_rating_service)).setRating(3);
        shadowOf(rating).clickMenuItem(R.id.action_send_rating);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(rating.getString(R.string.restaurant_rating_confirm_dialog_title), shadowOf(confirm).getTitle().toString());
        // The count is still 3, which shows that the review is posted only after the positive
        // button is pressed.
        assertEquals("nothing sent before confirming", 3, restaurant(3).get("reviewsCount").getAsInt());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        await("the review on the server", () -> restaurant(3).get("reviewsCount").getAsInt() == 4);
        // The new review averages (5+4+2+3)/4 = 3.5. With the existing per-review averages 2.5,
        // 2.5 and 3.75, the server's summary becomes 3.0625.
        assertEquals((2.5 + 2.5 + 3.75 + 3.5) / 4, restaurant(3).get("reviewsSummary").getAsDouble(), 1e-9);
        // After sending, the form is enabled again and stays open instead of finishing.
        await("the form enabled again", () -> rating.findViewById(R.id.restaurant_rating_comment).isEnabled());
        assertFalse(rating.isFinishing());
    }

    /** Average, atmosphere, quality, price and service as the bars show them. */
    private static void assertRatings(View view, float... scores) {
        int[] bars = {R.id.restaurant_review_average, R.id.restaurant_review_atmosphere, R.id.restaurant_review_quality,
                R.id.restaurant_review_price, R.id.restaurant_review_service};
        for (int i = 0; i < bars.length; i++) {
            // The 0.05 tolerance lets rounded expectations such as 2.9 match computed averages.
            assertEquals(scores[i], ((RatingBar) view.findViewById(bars[i])).getRating(), 0.05);
        }
    }

    /** The current page's fragment, under the tag its FragmentPagerAdapter gives it. */
    private static View page(ViewPager pager) {
        // The tag "android:switcher:<pager id>:<position>" is the one FragmentPagerAdapter
        // assigns. If the page has not been created yet, the lookup returns null and getView
        // throws.
        return ((FragmentActivity) pager.getContext()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem()).getView();
    }

    /**
     * Reads one restaurant's JSON from the stub server, so counts and averages can be compared
     * after posting.
     */
    private static JsonObject restaurant(long id) {
        try (InputStreamReader reader = new InputStreamReader(new URL(context().getString(R.string.api_url) + "/restaurants/" + id).openStream(), "UTF-8")) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
