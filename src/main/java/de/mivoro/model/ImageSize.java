/*
 * Groups three ImageUrl variants of one image (thumbnail, small and medium) and picks one of them
 * by ImageType. getUri switches on the requested type and passes the chosen ImageUrl on to its own
 * getUri, which resolves it to a Uri for the given Context.
 */
package de.mivoro.model;

import android.content.Context;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageSize implements Serializable {

    @SerializedName("thumbnail")
    private ImageUrl thumbnail;

    @SerializedName("small")
    private ImageUrl small;

    private ImageUrl medium;

    public enum ImageType {
        Thumbnail, Small, Medium;
    }

    /**
     * Returns null when the chosen variant is null. Otherwise it returns whatever ImageUrl.getUri
     * yields, which can also be null. A null type throws a NullPointerException at the switch.
     */
    public Uri getUri(Context context, ImageType type) {
        ImageUrl url = null;

        switch (type) {
            case Thumbnail:
                url = getThumbnail();
                break;
            case Small:
                url = getSmall();
                break;
            case Medium:
                url = getMedium();
                break;
        }

        return url != null ? url.getUri(context) : null;
    }

    public ImageSize(ImageUrl thumbnailUrl, ImageUrl smallUrl, ImageUrl mediumUrl) {
        thumbnail = thumbnailUrl;
        small = smallUrl;
        medium = mediumUrl;
    }

    public ImageUrl getThumbnail() {
        return thumbnail;
    }

    public ImageUrl getSmall() {
        return small;
    }

    public ImageUrl getMedium() {
        return medium;
    }
}
