/*
 * Thin wrappers over the xUtils image loader that bind a URL to an ImageView, either as is,
 * cropped to a circle, or with a drawable shown when loading fails, plus a call to clear the
 * loader's memory cache.
 */
package com.callaza.ordermeal.util;

import android.widget.ImageView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageLoaderHelper {

    public static void clearMemoryCache() {
        x.image().clearMemCache();
    }

    public static void displayImageCircle(ImageView imageView, String url) {
        x.image().bind(imageView, url, new ImageOptions.Builder().setCircular(true).build());
    }

    public static void displayImageAndSetFail(ImageView imageView, String url, int failResId) {
        x.image().bind(imageView, url, new ImageOptions.Builder().setFailureDrawableId(failResId).build());
    }

    public static void displayImage(ImageView imageView, String url) {
        x.image().bind(imageView, url);
    }
}
