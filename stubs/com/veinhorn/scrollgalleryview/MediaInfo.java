/*
 * Stand-in for the ScrollGalleryView library (not served here): one picture of the gallery, with
 * the loader that gives it.
 */
package com.veinhorn.scrollgalleryview;

import com.veinhorn.scrollgalleryview.loader.DefaultImageLoader;

public class MediaInfo {
    final DefaultImageLoader loader;

    private MediaInfo(DefaultImageLoader loader) {
        this.loader = loader;
    }

    /**
     * This stub takes only a DefaultImageLoader, unlike ScrollGalleryView, whose mediaLoader
     * accepts any MediaLoader.
     */
    public static MediaInfo mediaLoader(DefaultImageLoader loader) {
        return new MediaInfo(loader);
    }
}
