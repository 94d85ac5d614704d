/*
 * Tests GeoUtils: the distance between two points in metres, the same both ways and zero for a
 * single point, and the geocoding tasks, whose listener calls are recorded with a marker when they
 * arrive off the main thread. FakeGeocoder answers the normal lookups. OfflineGeocoder makes the
 * forward lookup throw, which the task reports as an error call followed by a no-entry call.
 */
package de.mivoro.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.mivoro.AppTestCase;
import de.mivoro.FakeGeocoder;

public class GeoUtilsTest extends AppTestCase {

    @Test
    public void distanceIsInMetresBothWays() {
        LatLng dom = new LatLng(LATITUDE, LONGITUDE);
        LatLng bonn = new LatLng(50.7374, 7.0982);
        // The third argument lets the result be off by up to one metre; the same value is expected
        // with the points swapped.
        assertEquals(24256, GeoUtils.calculateDistance(dom, bonn), 1);
        assertEquals(24256, GeoUtils.calculateDistance(bonn, dom), 1);
        assertEquals(0, GeoUtils.calculateDistance(dom, dom), 1);
        // Café Krone's point, where rounding takes the cosine a little above 1.
        LatLng krone = new LatLng(50.91617, 6.96382);
        assertEquals(0, GeoUtils.calculateDistance(krone, krone), 1);
    }

    /** The device speaks English, as Robolectric's does. */
    @Test
    @Config(shadows = FakeGeocoder.class, qualifiers = "en-rUS")
    public void addressesComeInGermanWithAllTheirLines() {
        Calls calls = new Calls();
        // Both tasks report to the same Calls list. The expected entries carry no off-thread
        // marker, so both answers must arrive on the main thread, and each is the address in
        // German although the device locale is English.
        new GeoUtils.ReverseGeoCodingTask(context(), calls).execute(new LatLng(LATITUDE, LONGITUDE));
        new GeoUtils.GeoCodingTask(context(), calls).execute("Münsterplatz");
        await("both answers", () -> calls.size() == 2);
        assertEquals(asList("Domkloster 4 50667 Köln Deutschland", "Münsterplatz 1"), calls);
    }

    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void aFailedLookupIsReportedOnTheMainThread() {
        Calls calls = new Calls();
        new GeoUtils.GeoCodingTask(context(), calls).execute("Münsterplatz");
        await("the answer", () -> calls.size() == 2);
        // The exception's message reaches onError as "offline", and the task still reports
        // onNoEntry afterwards.
        assertEquals(asList("error offline", "no entry"), calls);
    }

    /** Plays a device without a connection to its geocoding service. */
    @Implements(Geocoder.class)
    public static class OfflineGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east)
                throws IOException {
            throw new IOException("offline");
        }
    }

    /** Records the listeners' calls, marking those off the main thread. */
    private static class Calls extends CopyOnWriteArrayList<String>
            implements GeoUtils.GeoCodingListener, GeoUtils.ReverseGeoCodingListener {
        private void call(String call) {
            // Looper.myLooper is null on a thread without a looper, which also counts as off the
            // main thread.
            add(Looper.myLooper() == Looper.getMainLooper() ? call : call + " off the main thread");
        }

        @Override
        public void onCancelled() {
            call("cancelled");
        }

        @Override
        public void onResult(String address) {
            call(address);
        }

        @Override
        public void onResult(Address address) {
            // Only the first address line is recorded.
            call(address.getAddressLine(0));
        }

        @Override
        public void onNoEntry() {
            call("no entry");
        }

        @Override
        public void onError(String message) {
            call("error " + message);
        }
    }
}
