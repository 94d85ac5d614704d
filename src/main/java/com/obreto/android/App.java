package com.obreto.android;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.obreto.android.model.Update;
import com.obreto.android.request.BaseErrorListener;
import com.obreto.android.request.UpdateRequest;
import com.obreto.android.ui.UpdateActivity;
import com.obreto.android.util.MyLog;

/**
 * Base application of apps built on this library: keeps the instance and the request queue the
 * library sends its requests on, and checks for an app update at start.
 */
public class App extends Application {
    private static App mInstance;
    private static RequestQueue mRequestQueue;

    public static App getInstance() {
        return mInstance;
    }

    /**
     * The queue the library's own requests (update check, data source pages, gallery images) are
     * sent on.
     */
    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mRequestQueue = Volley.newRequestQueue(this);

        checkForUpdate();
    }

    /**
     * The "user:password" text for basic authentication on the update server, or null when the
     * server needs none. Apps override this when their update server is protected.
     */
    public String getUpdateAuthorization() {
        return null;
    }

    /**
     * Asks the update server for the latest version and offers it when it is newer than the
     * installed one.
     */
    private void checkForUpdate() {
        mRequestQueue.add(new UpdateRequest(getString(R.string.update_url), new Response.Listener<Update>() {
            @Override
            public void onResponse(Update update) {
                if (update != null && update.getVersionCode() > getInstalledVersionCode()) {
                    Intent intent = new Intent(App.this, UpdateActivity.class);
                    intent.putExtra(UpdateActivity.INTENT_EXTRA_UPDATE, update);
                    // Started from the application context, so it needs its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }, new BaseErrorListener(this)));
    }

    private int getInstalledVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed; should it not be found, no update is offered.
            MyLog.e(e.getMessage(), e);
            return Integer.MAX_VALUE;
        }
    }
}
