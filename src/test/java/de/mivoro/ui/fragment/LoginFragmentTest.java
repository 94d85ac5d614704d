/*
 * Walks the login form of MainActivity against the test server with an empty password, a wrong
 * password and then the right one. submit fills both fields and clicks the button. crouton waits
 * for a message in the fragment container and then moves the main looper's clock forward. The
 * button's enabled state shows whether a request is in flight. Once login succeeds, the test
 * checks the stored token and email, the toast and the section shown.
 */
package de.mivoro.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import de.mivoro.AppTestCase;
import de.mivoro.R;
import de.mivoro.ui.MainActivity;
import de.mivoro.util.AppPreferences;

public class LoginFragmentTest extends AppTestCase {

    /**
     * Set by the test before submit or crouton use it.
     */
    private MainActivity mActivity;

    private void submit(String username, String password) {
        ((EditText) mActivity.findViewById(R.id.login_username)).setText(username);
        ((EditText) mActivity.findViewById(R.id.login_password)).setText(password);
        mActivity.findViewById(R.id.login_button).performClick();
    }

    private void crouton(String message) {
        await(message, () -> texts(mActivity.findViewById(R.id.fragmentContainer)).contains(message));
        // The user reads it until it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPasswordThenLogsAnnaIn() {
        mActivity = start(MainActivity.class, null);
        // In the logged-out drawer, position 2 opens the login form, as the title check confirms.
        shadowOf((ListView) mActivity.findViewById(R.id.navigation_drawer_list)).performItemClick(2);
        await("the login form", () -> mActivity.findViewById(R.id.login_button) != null);
        assertEquals("Anmelden", mActivity.getTitle());

        submit("anna", "");
        // Refused before any request: the form was never locked for one.
        assertTrue(mActivity.findViewById(R.id.login_button).isEnabled());
        crouton("Bitte Benutzername und Passwort eingeben.");

        submit("anna", "falsch");
        // With both fields filled, the button is disabled right after the click, while the request
        // is pending.
        assertFalse(mActivity.findViewById(R.id.login_button).isEnabled());
        crouton("Benutzername oder Passwort falsch.");
        // The button is enabled again once the failure message has arrived, and nothing was
        // stored.
        assertTrue(mActivity.findViewById(R.id.login_button).isEnabled());
        assertFalse(AppPreferences.getInstance(context()).isLoggedIn());

        submit("anna", "geheim");
        await("anna logged in", () -> AppPreferences.getInstance(context()).isLoggedIn());
        // The stored token must equal the one the test server issues for anna.
        assertEquals("ff8045cdce7cf69c388092e74eb9c7c9", AppPreferences.getInstance(context()).getAuthenticationToken());
        assertEquals("anna@mivoro.example", AppPreferences.getInstance(context()).getUser().getEmail());
        assertEquals("Du bist angemeldet.", ShadowToast.getTextOfLatestToast());
        // A successful login switches the activity to the Restaurants section.
        assertEquals("Restaurants", mActivity.getTitle());
    }
}
