/*
 * Static media helpers: three formats of the current local time, and a two-pass bitmap decode that
 * downsamples an image file and then center-crops it.
 */
package com.melbelio.FindCam.stream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaUtils {
    public static String getTimestampCompact() {
        // Fourteen digits, year through second, with no separators, so names built from it sort in
        // time order.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Date nowTime = new Date();
        return df.format(nowTime);
    }

    public static String getTimestamp() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowTime = new Date();
        return df.format(nowTime);
    }

    public static String getDateStamp() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Date nowTime = new Date();
        return df.format(nowTime);
    }

    public static Bitmap createThumbnail(String filePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Same sizing as MediaAdapter.createThumbnail: a bounds-only decode, a sample size from
        // the smaller whole ratio (at least 1), then a crop to exactly width by height, recycling
        // the intermediate bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        options.inJustDecodeBounds = false;
        int beWidth = options.outWidth / width;
        int beHeight = options.outHeight / height;
        int beSize =  beWidth < beHeight ? beWidth : beHeight;
        options.inSampleSize = (beSize <= 0) ? 1 : beSize;
        bitmap = BitmapFactory.decodeFile(filePath, options);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
}
