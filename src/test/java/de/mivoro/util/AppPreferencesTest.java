/*
 * Checks that AppPreferences counts a user as logged in only when the stored user has a token, and
 * that each saveUser call sends a local broadcast. The login broadcast carries the user; the one
 * after saveUser(null), which clears both user and token, carries none.
 */
package de.mivoro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import de.mivoro.AppTestCase;
import de.mivoro.model.User;

public class AppPreferencesTest extends AppTestCase {

    @Test
    public void loginStateIsAStoredUserWithATokenAndEachChangeIsBroadcast() {
        final List<Intent> heard = new ArrayList<>();
        // Registered before any save so that every authentication broadcast is recorded; each
        // delivered intent is stored as a copy.
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(new Intent(intent));
            }
        }, new IntentFilter(AppPreferences.INTENT_ACTION_AUTHENTICATION_STATE_CHANGED));
        AppPreferences preferences = AppPreferences.getInstance(context());
        assertFalse(preferences.isLoggedIn());

        preferences.saveUser(new User("ben", "ben@mivoro.example", "c6fbf0de1d8838d5577a95d677387ba0"));
        assertTrue(preferences.isLoggedIn());
        assertEquals("ben", preferences.getUser().getUsername());
        assertEquals("c6fbf0de1d8838d5577a95d677387ba0", preferences.getAuthenticationToken());
        await("the login broadcast", () -> heard.size() == 1);
        assertEquals("ben", ((User) heard.get(0).getSerializableExtra(AppPreferences.INTENT_EXTRA_USER)).getUsername());

        // A user without a token is stored, but not logged in.
        preferences.saveUser(new User("ben", "ben@mivoro.example", ""));
        assertEquals("ben", preferences.getUser().getUsername());
        assertFalse(preferences.isLoggedIn());

        preferences.saveUser(null);
        assertNull(preferences.getUser());
        assertNull(preferences.getAuthenticationToken());
        // Three broadcasts by now: the login, the save of the token-less user, and this logout.
        await("the logout broadcast", () -> heard.size() == 3);
        assertNull(heard.get(2).getSerializableExtra(AppPreferences.INTENT_EXTRA_USER));
    }
}
