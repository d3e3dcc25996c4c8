/*
 * Picasso transformation that caps bitmap width at IMG_WIDTH and scales the height by the same
 * ratio. Images at or below that width pass through unchanged.
 */
package com.garratia.bolla.model.managers;

import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.picasso.Transformation;

public class ImageTransformation implements Transformation{

    public static String TAG = ImageTransformation.class.getSimpleName();
    private static int IMG_WIDTH = 500; // maximum width; wider images are scaled down to it

    @Override
    public Bitmap transform(Bitmap bitmap) {

        if (bitmap.getWidth() <= IMG_WIDTH) {
            Log.d(TAG, bitmap.getHeight() + " >>> width >> " + bitmap.getWidth());
            return bitmap;
        } else {
            // Example: a 1000x750 bitmap gives a ratio of 0.75 and a 500x375 result; the int cast
            // drops any fraction.
            double aspectRatio = (double) bitmap.getHeight() / (double) bitmap.getWidth();

            int targetHeight = (int) (IMG_WIDTH * aspectRatio);
            Log.d(TAG, aspectRatio + " << aspect ratio");
            Log.d(TAG, targetHeight + " << new height >> height > " + bitmap.getHeight() + " >>> width >> " + bitmap.getWidth());
            Bitmap result = Bitmap.createScaledBitmap(bitmap, IMG_WIDTH, targetHeight, false);
            // Picasso expects the input to be recycled when a new bitmap is returned. If
            // createScaledBitmap returns the same object, it has to stay alive.
            if (result != bitmap) {
                bitmap.recycle();
            }
            return result;
        }
    }

    @Override
    public String key(){
        // Picasso uses this key for caching; because it is constant, every instance counts as the
        // same transformation.
        return "transformationKey";
    }

}
