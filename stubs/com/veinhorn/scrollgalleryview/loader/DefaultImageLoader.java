/*
 * Stand-in for the ScrollGalleryView library (not served here): loads a gallery picture from a
 * raw resource.
 */
package com.veinhorn.scrollgalleryview.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class DefaultImageLoader {
    private int resourceId;

    public DefaultImageLoader(int resourceId) {
        this.resourceId = resourceId;
    }

    // Decodes the picture, subsampled so that its shorter side stays at least size (0: full size).
    public Bitmap loadBitmap(Context context, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (size > 0) {
            options.inJustDecodeBounds = true;
            decode(context, options);
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
            options.inJustDecodeBounds = false;
        }
        return decode(context, options);
    }

    private Bitmap decode(Context context, BitmapFactory.Options options) {
        InputStream in = context.getResources().openRawResource(resourceId);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
