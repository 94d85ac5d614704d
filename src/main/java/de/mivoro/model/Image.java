package de.mivoro.model;

import java.io.Serializable;

/**
 * Pairs a detail URL with the sized variants of one image; either may be null.
 */
public class Image  implements Serializable {
    private String detailUrl;

    private ImageSize sizes ;

    /**
     * @return the sizes
     */
    public ImageSize getSizes() {
        return sizes;
    }

    /**
     * @param sizes the sizes to set
     */
    public void setSizes(ImageSize sizes) {
        this.sizes = sizes;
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
