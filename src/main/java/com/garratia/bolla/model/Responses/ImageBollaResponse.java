/*
 * Adds to BaseResponse a public ImageData field filled from JSON key "image".
 */
package com.garratia.bolla.model.Responses;

import com.google.gson.annotations.SerializedName;
import com.garratia.bolla.model.datastructures.ImageData;

public class ImageBollaResponse extends BaseResponse {

    @SerializedName("image")
    public ImageData imageData;

}
