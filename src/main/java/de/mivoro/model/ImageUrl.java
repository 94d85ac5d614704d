/*
 * Holds a low-resolution and a high-resolution address for one image and chooses between them by
 * screen density. getUri reads the default display's metrics through the WindowManager. It maps
 * low and medium density to lowRes and every other density to highRes. Both resolution getters
 * parse the stored string into a new Uri on each call.
 */
package de.mivoro.model;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageUrl implements Serializable {


    public ImageUrl(String lowRes, String highRes) {
        this.lowRes = lowRes;
        this.highRes = highRes;
    }

    @SerializedName("lowRes")
    private String lowRes;

    @SerializedName("highRes")
    private String highRes;

    /**
     * Not set by the constructor; only setDetailUrl writes it.
     */
    private String detailUrl;

    /**
     * @return the lowRes
     */
    public Uri getLowRes() {
        // Returns null when no low-resolution string was set. Uri.parse itself does not check that
        // the text is a well-formed address.
        return lowRes != null ? Uri.parse(lowRes) : null;
    }

    /**
     * @return the highRes
     */
    public Uri getHighRes() {
        return highRes != null ? Uri.parse(highRes) : null;
    }

    public Uri getUri(Context context) {
        Uri uri = null;

        // Skips the lookup and returns null when context is null or is an Activity that is
        // finishing. Any other Context, including one that is not an Activity, goes on to the
        // density check.
        if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);

            // For example, a 160 dpi medium screen gets lowRes, a 240 dpi high screen gets
            // highRes, and a 320 dpi screen falls to default and also gets highRes.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW: {
                    uri = getLowRes();
                    break;
                }

                case DisplayMetrics.DENSITY_MEDIUM: {
                    uri = getLowRes();
                    break;
                }

                case DisplayMetrics.DENSITY_HIGH: {
                    uri = getHighRes();
                    break;
                }

                default: {
                    uri = getHighRes();
                    break;
                }
            }
        }

        return uri;
    }

    /**
     * @return the detailUrl
     */
    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
