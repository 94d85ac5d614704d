package de.mivoro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import de.mivoro.model.User;
import de.mivoro.ui.RestaurantActivity;
import de.mivoro.util.AppPreferences;
import de.mivoro.util.LoadingIndicatorSupport;
import server.RestaurantServer;

/**
 * Runs each test against a fresh replacement server, with the device's GPS fix in Köln and no
 * user logged in. The app's singletons are cleared, since Robolectric keeps statics between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final double LATITUDE = 50.9375;
    protected static final double LONGITUDE = 6.9603;

    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    private static boolean sServerStarted;

    /** Before the first application starts, as its update check already asks the server. */
    @BeforeClass
    public static void startServer() {
        if (!sServerStarted) {
            RestaurantServer.start(Integer.getInteger("server.port", 8080));
            sServerStarted = true;
        }
    }

    @Before
    public void resetServerAndDevice() {
        RestaurantServer.reset();
        ReflectionHelpers.setStaticField(AppPreferences.class, "mInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(LoadingIndicatorSupport.class, "sCounter"), "count", 0);
        setLocation(LATITUDE, LONGITUDE);
    }

    @After
    public void stopApp() {
        for (ActivityController<?> controller : mControllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // Already finished by the test.
            }
        }
        App.getRequestQueue().stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The loading indicator's count of shows not yet hidden, shared by all screens. */
    protected static int loadingCount() {
        Object counter = ReflectionHelpers.getStaticField(LoadingIndicatorSupport.class, "sCounter");
        return ReflectionHelpers.callInstanceMethod(counter, "get");
    }

    /** Plays the device: a GPS fix at the given place. */
    protected static void setLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** Logs the server's user anna in, as a successful LoginRequest leaves it. */
    protected static User login() {
        User user = new User("anna", "anna@mivoro.example", "ff8045cdce7cf69c388092e74eb9c7c9");
        AppPreferences.getInstance(context()).saveUser(user);
        return user;
    }

    /** Plays the device before its first fix: no provider knows a position yet. */
    protected static void clearLocation() {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        mControllers.add(controller);
        return controller.setup().get();
    }

    /** Starts a screen whose requests the network answers after the first frame, as on a device. */
    protected <T extends Activity> T show(Class<T> screen, Intent intent) {
        App.getRequestQueue().stop();
        T activity = start(screen, intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        App.getRequestQueue().start();
        return activity;
    }

    /** The detail page as a list row opens it. */
    protected RestaurantActivity detail(long id) {
        RestaurantActivity detail = show(RestaurantActivity.class, new Intent(context(), RestaurantActivity.class)
                .putExtra("restaurant_id", id).putExtra("restaurant_distance", 0.5));
        await("detail of " + id, () -> detail.findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The next activity the app started of the given class, skipping others (the update check's). */
    protected static Intent next(Class<?> activity) {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Runs the main looper, its clock keeping pace with the real one, while the server answers on
     * Volley's threads, until the condition holds.
     */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // A view that is not there yet.
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown views under the given one, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
