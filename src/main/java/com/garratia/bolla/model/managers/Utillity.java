/*
 * Static helpers for the managers: turning an image URI into PNG bytes for upload and
 * percent-encoding a path for use in a URL.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URL;

public class Utillity {

    /**
     * Picasso's get blocks until the image is loaded, so callers must be on a worker thread.
     * ImageTransformation is applied before PNG encoding, and the quality of 100 has no effect for
     * lossless PNG.
     */
    public static byte[] getBytes(Uri uri, Context context) throws Exception {
        final Bitmap bitmap = Picasso.with(context).load(uri).transform(new ImageTransformation()).get();
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    // Encodes the string as a URL path by building it against a dummy host and then stripping that prefix.
    public static String convertToValidUrl(String path) {
        // Stays empty when encoding fails.
        String url = "";
        try {
            final URI uri = new URI("http", "p", path, null);
            final URL fullUrl = uri.toURL();
            url = fullUrl.toString().substring("http://p/".length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
}
