/*
 * Checks two layers of the restaurant search: the query URL a SearchRequest builds, and paged
 * loading through a RestaurantDataSource wrapped in a PrefetchingDataSourceAdapter. The first test
 * compares getUrl output for three sets of arguments. The second drives the adapter against the
 * test server and records every page number that reaches onPageRequested, so a repeated or
 * out-of-range fetch shows up in that list. Page numbers are zero-based in the code and appear one
 * higher in the URL.
 */
package de.mivoro.request;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.obreto.android.list.PrefetchingDataSourceAdapter;
import com.obreto.android.list.RemoteDataSource;
import com.obreto.android.list.prefetcher.PagePrefetcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import de.mivoro.AppTestCase;
import de.mivoro.R;
import de.mivoro.model.Restaurant;

public class SearchRequestTest extends AppTestCase {

    @Test
    public void urlCarriesZeroBasedPagePlusOneWithOrWithoutLocation() {
        // Every expected URL starts with this prefix, read from the same string resource the app
        // uses.
        String api = context().getString(R.string.api_url) + "/restaurants?";
        // In the six-argument form, a null location text and null filters leave their parameters
        // out entirely, and page 0 is sent as page=1.
        assertEquals(api + "latitude=50.9375&longitude=6.9603&page=1&perPage=20&radius=50",
                new SearchRequest(new LatLng(LATITUDE, LONGITUDE), 0, 20, 50, null, null).getUrl());
        // In the ten-argument form, null texts and filters still appear as parameters, only with
        // empty values; page 1 is sent as page=2.
        assertEquals(api + "latitude=50.9375&longitude=6.9603&page=2&perPage=20&radius=10"
                        + "&location=&name=&cuisines=&ingredients=",
                new SearchRequest(new LatLng(LATITUDE, LONGITUDE), 1, 20, 10, null, null, null, null, null, null).getUrl());
        // Without coordinates, latitude and longitude stay as empty parameters. Texts are
        // form-encoded, with a space as plus and umlauts as UTF-8 percent escapes, and list
        // filters are joined by an encoded comma.
        assertEquals(api + "latitude=&longitude=&page=3&perPage=20&radius=10"
                        + "&location=K%C3%B6ln+Deutz&name=Zum+Sol&cuisines=deutsch%2Ct%C3%BCrkisch&ingredients=Rind",
                new SearchRequest(null, 2, 20, 10, "Köln Deutz", "Zum Sol", asList("deutsch", "türkisch"),
                        Collections.singletonList("Rind"), null, null).getUrl());
    }

    @Test
    public void pagesAreFetchedOnceAndItemsKeptByAbsolutePosition() {
        Activity activity = start(Activity.class, null);
        // The assertions compare this list as an exact sequence, so its order and any duplicates
        // matter.
        final List<Integer> asked = new ArrayList<>();
        Location fix = new Location("gps");
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        // The subclass records each page before delegating, so asked holds every request that
        // actually went out.
        final RestaurantDataSource source = new RestaurantDataSource(fix) {
            @Override
            protected Request onPageRequested(int page) {
                asked.add(page);
                return super.onPageRequested(page);
            }
        };
        // getView returns null because the test only reads counts and items and never draws rows.
        final PrefetchingDataSourceAdapter<Restaurant> adapter = new PrefetchingDataSourceAdapter<Restaurant>(source) {
            {
                // The PagePrefetcher reacts to onScroll below by fetching the pages around the
                // visible rows.
                addPrefetcher(new PagePrefetcher<>(source));
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        };
        assertEquals(0, adapter.getCount());
        adapter.onStart(activity);
        source.fetchPage(0);
        // The count reaches 48 after one page of 20, while item 20 still reads null. The count is
        // therefore the full result size, and positions that have not loaded read as null.
        await("the first page", () -> adapter.getCount() == 48);
        assertEquals("Bodega Anker", adapter.getItem(0).getName());
        assertEquals("Cantina Rhein", adapter.getItem(19).getName());
        assertNull(adapter.getItem(20));

        // Rows 25 to 30 are shown: their page and the next one are fetched; nothing lies past the end.
        adapter.onScroll(null, 25, 6, 48);
        // At 20 per page, row 25 lies on page 1 (items 20 to 39) and the next page, 2, holds items
        // 40 to 47. Both must arrive before item 47 reads non-null.
        await("pages 1 and 2", () -> adapter.getItem(20) != null && adapter.getItem(47) != null);
        // Page 1 again, and page 3, which would start at item 60 past the 48 items, must send no
        // request, so asked stays 0, 1, 2.
        source.fetchPage(1);
        source.fetchPage(3);
        assertEquals(asList(0, 1, 2), asked);
        assertEquals("Restaurant Bambus", adapter.getItem(20).getName());
        assertEquals("Gaststätte Hirsch", adapter.getItem(47).getName());
        assertNull(adapter.getItem(48));

        // A page whose request failed can be asked for again.
        final String nowhere = context().getString(R.string.api_url) + "/nowhere";
        // Page size 20, and every request goes to a path the server does not serve, so each fetch
        // fails.
        final RemoteDataSource<String> failing = new RemoteDataSource<String>(20) {
            @Override
            protected Request<?> onPageRequested(int page) {
                asked.add(page);
                return new StringRequest(nowhere, null, null);
            }
        };
        asked.clear();
        // fetchPage is called on every poll. asked reaches 2 only if the failed page 0 was not
        // kept as loaded and a second request went out.
        await("a second try", () -> {
            failing.fetchPage(0);
            return asked.size() == 2;
        });
        // Failed requests add no items.
        assertEquals(0, failing.getCount());
    }
}
