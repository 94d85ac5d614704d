/*
 * Checks how ErrorListener turns Volley errors into messages. Server errors are built here as
 * ServerErrors with a JSON body, and each must appear as a crouton in the main screen's fragment
 * container. A timeout gives its own message unless the device is offline, in which case the
 * connection message wins. An invalid token logs the user out with a toast. On a restaurant page
 * it also finishes the page and restarts MainActivity in a cleared task; on the main screen it
 * restarts nothing.
 */
package de.mivoro.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import de.mivoro.AppTestCase;
import de.mivoro.R;
import de.mivoro.ui.MainActivity;
import de.mivoro.ui.RestaurantActivity;
import de.mivoro.util.AppPreferences;
import server.RestaurantServer;

public class ErrorListenerTest extends AppTestCase {

    /**
     * Both tests expect this toast text for an invalid token.
     */
    private static final String TOKEN_INVALID = "Deine Sitzung ist abgelaufen. Bitte melde dich erneut an.";

    /**
     * Each test sets this before crouton() or shows() read it.
     */
    private MainActivity mActivity;

    /** Plays the device without a data connection. */
    private static void offline() {
        // With a disconnected active network, the listener reports the lost connection instead of
        // the error's own message, as the last step of errorsMapToTheirMessages shows.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.DISCONNECTED));
    }

    private void crouton(String message) {
        // The message is searched only under the fragment container; the five seconds of looper
        // time pass before the next error is posted.
        await(message, () -> texts(mActivity.findViewById(R.id.fragmentContainer)).contains(message));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void offlineListShowsTheNetworkCroutonAndAnInvalidTokenRestartsTheApp() {
        offline();
        // With the server stopped as well, the list request really fails, on top of the device
        // reporting no network.
        RestaurantServer.stop();
        try {
            mActivity = start(MainActivity.class, null);
            crouton("Keine Internetverbindung.");
        } finally {
            // The server is restarted even if the wait fails, since later tests find
            // sServerStarted already true and would not start it again.
            RestaurantServer.start(Integer.getInteger("server.port", 8080));
        }

        // Online again, on a restaurant page, with a token the server does not know.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // The user is written straight into the preference store with a token the server does not
        // know, so the page's request is rejected.
        context().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).edit()
                .putString("user", "{\"username\":\"anna\",\"authenticationToken\":\"abgelaufen\"}").commit();
        // Under Robolectric this only records the intent; next() fetches it and start() creates
        // the page as the app would have.
        RestaurantActivity.startActivity(mActivity, 2, 1.2);
        final RestaurantActivity page = start(RestaurantActivity.class, next(RestaurantActivity.class));
        await("the forced logout", page::isFinishing);
        assertFalse(AppPreferences.getInstance(context()).isLoggedIn());
        assertEquals(TOKEN_INVALID, ShadowToast.getTextOfLatestToast());
        // The exact flag value is asserted, so the restart must clear the task and carry no other
        // flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next(MainActivity.class).getFlags());
    }

    @Test
    public void errorsMapToTheirMessages() {
        mActivity = start(MainActivity.class, null);
        // The first list must load, and the looper then runs five seconds, before errors are fed
        // in directly.
        await("the first list", () -> ((ListView) mActivity.findViewById(android.R.id.list)).getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Each call hands an error straight to a new listener; no request is made.
        shows(error(400, 40001, "[]"), "Benutzername oder Passwort falsch.");
        // The four listed fields must produce these three lines, in this order, joined by
        // newlines.
        shows(error(422, 42201, "[\"notice\",\"title\",\"sourceEmail\",\"file\"]"),
                "Bitte gib eine Nachricht ein.\nBitte gib eine gültige E-Mail-Adresse ein.\nBitte wähle ein gültiges Foto.");
        shows(error(429, 42901, "[]"), "Zu viele Anfragen. Bitte versuche es später erneut.");
        shows(error(500, 50001, "[]"), "Ein unbekannter Fehler ist aufgetreten.");
        shows(new TimeoutError(), "Der Server antwortet nicht.");

        // On the main screen an invalid token logs out with a toast, no crouton and no restart.
        login();
        // The same invalid-token code as on the page, but here coming from the main screen.
        new ErrorListener(mActivity).onErrorResponse(error(403, 40301, "[]"));
        assertFalse(AppPreferences.getInstance(context()).isLoggedIn());
        assertEquals(TOKEN_INVALID, ShadowToast.getTextOfLatestToast());
        assertNull(next(MainActivity.class));
        assertFalse(mActivity.isFinishing());

        offline();
        // The same TimeoutError now maps to the connection message, because the offline state is
        // checked before the error type.
        shows(new TimeoutError(), "Keine Internetverbindung.");
    }

    private void shows(VolleyError error, String message) {
        new ErrorListener(mActivity).onErrorResponse(error);
        crouton(message);
    }

    private static VolleyError error(int status, int code, String fields) {
        // For example, error(429, 42901, "[]") gives
        // {"error":{"code":42901,"messages":["x"],"fieldsWithErrors":[]}}. The "x" never shows in
        // any expected text, so the message follows from the code and the fields.
        String body = "{\"error\":{\"code\":" + code + ",\"messages\":[\"x\"],\"fieldsWithErrors\":" + fields + "}}";
        // The response has an empty header list, and its body bytes are UTF-8, the same encoding
        // the listener must read them as.
        return new ServerError(new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), false, 0, new ArrayList<>()));
    }
}
