/*
 * Gson fills these public fields from the server's image JSON. Callers read and write them
 * directly, and the one getter only exposes the flag that decides how imageUrl is resolved.
 */
package com.garratia.bolla.model.datastructures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An uploaded picture: imageUrl is a path on the image server, or a whole URL when isParseUrl.
 * Serializable so that Player can write it into a Parcel.
 */
public class ImageData implements Serializable {

    public int id;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("is_parse_url")
    public boolean isParseUrl;

    /**
     * isParseUrl stays false here, so an image built this way is treated as a path on the image
     * server.
     */
    public ImageData(int id, String imageUrl) {
        this.id = id;
        this.imageUrl = imageUrl;
    }

    public boolean getIsParseUrl() {
        return isParseUrl;
    }
}
