/*
 * Stand-in for the ImagePicker library's ImageLoader (com.lzy.imagepicker.loader), written from
 * the app's calls. Not the library's code.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/** Loads a local image file into a view; the app supplies one through ImagePicker. */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
