/*
 * Adapts the image picker's ImageLoader to GlideUtils: displayImage turns a local path into a file
 * URI string and passes it to getNormal, ignoring width and height.
 */
package com.pritelix.im.utils;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

public class ChatGlideUtils implements ImageLoader {
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        GlideUtils.getNormal(activity, Uri.fromFile(new File(path)).toString(), imageView);
    }

    @Override
    public void clearMemoryCache() {
        //这里是清除缓存的方法,根据需要自己实现
    }
}
