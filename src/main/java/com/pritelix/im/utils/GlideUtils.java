/*
 * Wraps Glide loads for avatars, thumbnails and profile headers. Every entry point calls canLoad
 * first. canLoad drops requests with no view or context, clears the view for an empty url, and
 * skips activities that are finishing or destroyed, since Glide.with rejects a destroyed activity.
 * The loaders then differ only in the request chain: bitmap or drawable decoding, disk cache
 * strategy, fixed size and crop, and custom targets that round the bitmap or also feed a blurred
 * copy to a second view.
 */
package com.pritelix.im.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Static Glide (3.7) loaders for avatars and pictures. Null or empty urls (which only cancel an
 * earlier load into the view) and finished activities load nothing; no placeholder or error
 * drawable is set.
 */
public class GlideUtils {

    /** Loads url into the view (Glide's default caching, no fade so round views draw right). */
    public static void getNormal(Context context, String url, ImageView imageView) {
        if (!canLoad(context, url, imageView)) {
            return;
        }
        Glide.with(context).load(url).dontAnimate().into(imageView);
    }

    /** Loads url into the view, caching both the original and the resized image on disk. */
    public static void getNormalWithCache(Context context, String url, ImageView imageView) {
        if (!canLoad(context, url, imageView)) {
            return;
        }
        // DiskCacheStrategy.ALL keeps both the source and the transformed result, so another size
        // of the same url is cut from the cached source without a new download.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(imageView);
    }

    /**
     * Loads url as a bitmap into the view with full disk caching; meant for custom (round or
     * clipped) image views that draw a bitmap.
     */
    public static void getNormalWithCache2(Context context, String url, ImageView imageView) {
        if (!canLoad(context, url, imageView)) {
            return;
        }
        // asBitmap makes Glide deliver a plain Bitmap, even for a GIF, which views that draw the
        // bitmap themselves need.
        Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(imageView);
    }

    /** Loads url into the view cut to a circle. */
    public static void getRoundImageView(final Context context, String url, final ImageView imageView) {
        if (!canLoad(context, url, imageView)) {
            return;
        }
        // centerCrop first fills the view's bounds, and setCircular then uses the shorter side as
        // the circle's diameter.
        Glide.with(context).load(url).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (resource == null) {
                            return;
                        }
                        RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        round.setCircular(true);
                        imageView.setImageDrawable(round);
                    }
                });
    }

    /** Loads url resized to width x height pixels (e.g. chat video thumbnails). */
    public static void getTargetSize(Context context, String url, int width, int height, ImageView imageView) {
        if (!canLoad(context, url, imageView)) {
            return;
        }
        // override asks Glide for exactly width x height pixels, and centerCrop fills that box by
        // trimming the longer side.
        Glide.with(context).load(url).asBitmap().override(width, height).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * Loads one picture for a profile header: the picture itself into avatar and a blurred,
     * shrunken copy of it into background (the cover behind the avatar).
     */
    public static void getMoreActivityWithCache(Context context, String url, final ImageView avatar, final ImageView background) {
        // Only the avatar view is checked; background may be null and is then skipped when the
        // bitmap arrives.
        if (!canLoad(context, url, avatar)) {
            return;
        }
        // A SimpleTarget is used because one decoded bitmap feeds two views; the request is
        // therefore not bound to either view.
        Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        avatar.setImageBitmap(resource);
                        if (background != null) {
                            background.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            background.setImageBitmap(blur(resource));
                        }
                    }
                });
    }

    /**
     * A soft blur made by shrinking the bitmap to about 1/16 of its size: the view's filtered
     * scaling back up smooths it. The source bitmap is left untouched.
     */
    private static Bitmap blur(Bitmap source) {
        // A 1080x1920 picture shrinks to 67x120 and is returned at 268x480; max with 1 keeps a
        // tiny source from reaching zero pixels.
        int w = Math.max(1, source.getWidth() / 16);
        int h = Math.max(1, source.getHeight() / 16);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        return Bitmap.createScaledBitmap(small, w * 4, h * 4, true);
    }

    private static boolean canLoad(Context context, String url, ImageView imageView) {
        if (context == null || imageView == null) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            // Cancels (and clears) an earlier load into a reused view, so no stale picture lands.
            Glide.clear(imageView);
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            // isDestroyed exists only from API 17; earlier versions rely on the isFinishing check
            // alone.
            if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }
}
