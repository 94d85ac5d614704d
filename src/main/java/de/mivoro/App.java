package de.mivoro;

import android.content.res.Resources;

import com.android.volley.toolbox.ImageLoader;
import com.obreto.android.list.prefetcher.DrawableCache;
import com.obreto.android.list.prefetcher.DrawablePrefetcher;
import com.obreto.android.util.BitmapLruCache;

import de.mivoro.util.Authentication;

/**
 * The application: gives the app the one request queue of the process (the library's) and an
 * image loader on it. Everything is set up once in onCreate and only read afterwards, also from
 * worker threads that build requests.
 */
public class App extends com.obreto.android.App {

    /**
     * Share of the maximum heap that the prefetchers' drawable cache may fill.
     */
    private static final double DRAWABLE_CACHE_MEMORY_PERCENTAGE = 0.25;

    private static ImageLoader sImageLoader;

    @Override
    public void onCreate() {
        // Sets the instance and the request queue.
        super.onCreate();

        sImageLoader = new ImageLoader(getRequestQueue(), new BitmapLruCache());
        // DrawablePrefetcher refuses to be created without its shared cache.
        DrawablePrefetcher.setDrawableCache(new DrawableCache(DRAWABLE_CACHE_MEMORY_PERCENTAGE));
    }

    public static App getInstance() {
        return (App) com.obreto.android.App.getInstance();
    }

    public static Resources getRes() {
        return getInstance().getResources();
    }

    public static ImageLoader getImageLoader() {
        return sImageLoader;
    }

    /**
     * The update check goes to the same server as the API, so it uses the API's basic auth
     * credentials ("user:password").
     */
    @Override
    public String getUpdateAuthorization() {
        return new String(Authentication.getInstance().getBasicAuth());
    }
}
