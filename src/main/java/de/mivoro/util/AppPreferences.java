/*
 * Caches the signed-in user as Gson JSON in a private preferences file and announces each change
 * through a local broadcast. getInstance builds one shared instance from the application context,
 * so every caller uses the same file and editor. saveUser either stores the user or removes its
 * key, and then broadcasts the new state. getUser, getAuthenticationToken and isLoggedIn read and
 * parse the stored JSON again on each call, so they reflect the latest save.
 */
package de.mivoro.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import de.mivoro.model.User;

/**
 * Singleton class to provide public access to a persistent cache of
 * app information.
 * 
 */
public class AppPreferences {

    /**
     * Action of the local broadcast that saveUser sends on login, with the user as extra, and on
     * logout, with a null extra.
     */
    public static final String INTENT_ACTION_AUTHENTICATION_STATE_CHANGED = "logged-in";
    public static final String INTENT_EXTRA_USER = "user";

    public static final String SHARED_PREFS_KEY_USER = "user";

    /**
     * Template of the broadcast; each saveUser call sends a copy of it with its own user extra.
     */
    private static final Intent INTENT_AUTHENTICATION_STATE_CHANGED = new Intent(
            INTENT_ACTION_AUTHENTICATION_STATE_CHANGED);
    /**
     * Guards the lazy creation in getInstance so that concurrent first calls build only one
     * instance.
     */
    private static final Object mLock = new Object();
    private static final String FILE_NAME = AppPreferences.class.getSimpleName();
    private static AppPreferences mInstance;

    private final Context mContext;
    /**
     * One editor shared by saveUser and clearKeys; each of them applies its own changes before
     * returning.
     */
    private final SharedPreferences.Editor mEditor;
    private final Gson mGson = new Gson();
    private final SharedPreferences mSharedPreferences;
    private final LocalBroadcastManager mLocalBroadcastManager;

    private AppPreferences(Context context) {
        mContext = context;
        mSharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
    }

    /**
     * The application context is kept rather than the given one, so the singleton holds no
     * activity; a null context is rejected even after the instance exists.
     */
    public static AppPreferences getInstance(Context context) {
        synchronized (mLock) {
            if (context == null) {
                throw new IllegalArgumentException("context is null");
            }
            if (mInstance == null) {
                mInstance = new AppPreferences(context.getApplicationContext());
            }
            return mInstance;
        }
    }

    /**
     * Null when no user is stored; otherwise whatever token the stored user holds, which may
     * itself be null.
     */
    public String getAuthenticationToken() {
        String authenticationToken = null;
        User user = getUser();

        if (user != null) {
            authenticationToken = user.getAuthenticationToken();
        }

        return authenticationToken;
    }

    /**
     * Get current user.
     * 
     * @return {@link User}.
     */
    public User getUser() {
        String json = mSharedPreferences.getString(SHARED_PREFS_KEY_USER, null);

        // A missing or empty stored string both mean no user, so nothing is parsed.
        return !TextUtils.isEmpty(json) ? mGson.fromJson(json, User.class) : null;
    }

    /**
     * Checks whether the user is logged in or not.
     * 
     * @return <code>true</code> whether logged in otherwise <code>false</code>
     */
    public boolean isLoggedIn() {
        // A missing user, a null token and an empty token all count as logged out.
        return !TextUtils.isEmpty(getAuthenticationToken());
    }

    /**
     * Save the authorized user.
     * 
     * @param user
     *            {@link User}.
     */
    public void saveUser(User user) {
        // A null user means logout, so the key is removed instead of storing a JSON null.
        boolean isLoggedIn = user != null;

        if (isLoggedIn) {
            mEditor.putString(SHARED_PREFS_KEY_USER, new Gson().toJson(user)).apply();
        }
        else {
            clearKeys(SHARED_PREFS_KEY_USER);
        }

        // Sent in both cases. apply() updates the in-memory preferences at once, so a receiver
        // that calls getUser already sees the change.
        mLocalBroadcastManager.sendBroadcast(new Intent(INTENT_AUTHENTICATION_STATE_CHANGED).putExtra(
                INTENT_EXTRA_USER, user));
    }

    /**
     * Removes all named keys in one batch that is written asynchronously; with no keys an empty
     * batch is applied.
     */
    public void clearKeys(String... keys) {
        for (String key : keys) {
            mEditor.remove(key);
        }

        mEditor.apply();
    }
}
