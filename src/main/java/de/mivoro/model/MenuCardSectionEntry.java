package de.mivoro.model;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.Serializable;
import java.util.List;

/**
 * One dish on a menu card, with its prices, courses, image and favourite state.
 */
public class MenuCardSectionEntry implements Serializable {

    private int id;
    private String name;
    private String description;
    private int favorizationsCount;
    private boolean isFavorite;
    private List<List<String>> courses;
    private Image image;


    private List<Price> prices;

    /**
     * Instantiates a new menu card section entry.
     *
     * @param id   the id
     * @param name the name
     */
    public MenuCardSectionEntry(final int id, final String name, final String description, final int favorizationsCount, final boolean isFavorite, final List<List<String>> courses, final Image image, final List<Price> prices) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.favorizationsCount = favorizationsCount;
        this.isFavorite = isFavorite;
        this.courses = courses;
        this.image = image;
        this.prices = prices;
    }

    public int getId() {
        return id;
    }

    public int getFavorizationsCount() {
        return favorizationsCount;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean getIsFavorite() {
        return this.isFavorite;
    }

    public List<List<String>> getCourses() {
        return courses;
    }

    public Image getImage() {
        return image;
    }

    public List<Price> getPrices() {
        return this.prices;
    }

    /**
     * Gets the name of the entry.
     *
     * @return the name of the entry
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the description of the entry.
     *
     * @return the description of the entry
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get the image uri as string.
     *
     * @param context the context
     * @return the uri as string or null if not available
     */
    public String getImage(final Context context) {
        // An image may come without sizes; then there is no uri either.
        if (getImage() == null || getImage().getSizes() == null) {
            return null;
        }
        // Always uses the thumbnail variant, whatever the screen density.
        Uri uri = getImageUri(context, getImage().getSizes().getThumbnail());
        return uri != null ? uri.toString() : null;
    }

    /**
     * Unlike ImageUrl.getUri, high density still gets the low-res URL and only higher densities
     * get high-res.
     */
    private Uri getImageUri(final Context context, final ImageUrl imageUrl) {
        Uri uri = null;
        DisplayMetrics metrics = new DisplayMetrics();
        // Needs a non-null context, because the display is read before the null check on imageUrl.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);

        if (imageUrl != null) {
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    uri = imageUrl.getLowRes();
                    break;

                case DisplayMetrics.DENSITY_MEDIUM:
                    uri = imageUrl.getLowRes();
                    break;

                case DisplayMetrics.DENSITY_HIGH:
                    uri = imageUrl.getLowRes();
                    break;

                default:
                    uri = imageUrl.getHighRes();
                    break;
            }
        }

        return uri;
    }
}
