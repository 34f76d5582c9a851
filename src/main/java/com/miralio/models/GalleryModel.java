package com.miralio.models;

import java.io.Serializable;

/**
 * One image of a gallery screen, built by Gson from an entry of the screen's "images" array
 * ({"name": ..., "imageURL": ...}) and sent to the pager in a Serializable list.
 */
public class GalleryModel implements Serializable {
    private String name;
    private String imageURL;

    public String getName() {
        return name;
    }

    public String getImageURL() {
        return imageURL;
    }
}
