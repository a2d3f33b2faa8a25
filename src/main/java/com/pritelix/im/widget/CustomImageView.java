/*
 * Rounds the corners of an ImageView's drawing using an offscreen layer and a mask. The image is
 * drawn into the layer, and an ALPHA_8 mask holding a rounded rectangle over the whole view is
 * then drawn on top with DST_IN. The corner radius is fixed in pixels at construction from the
 * display density. The mask is cached and rebuilt whenever the view size differs from it.
 */
package com.pritelix.im.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView for avatars and covers whose image is clipped to a rectangle with rounded corners
 * (6dp).
 */
public class CustomImageView extends ImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cornerRadius;
    private Bitmap mask;

    public CustomImageView(Context context) {
        super(context);
        init();
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This is 6dp converted to pixels, for example 18px on a screen with density 3.0. It is
        // not updated if the density changes later.
        cornerRadius = 6 * getResources().getDisplayMetrics().density;
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mask = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0 || getDrawable() == null) {
            super.onDraw(canvas);
            return;
        }
        // The layer keeps DST_IN from erasing content already drawn beneath the view.
        int saved = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        // The mask is rebuilt only when it is missing or sized differently. The rectangle ignores
        // padding, so the corners are rounded at the view's outer edges.
        if (mask == null || mask.getWidth() != w || mask.getHeight() != h) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
            Canvas c = new Canvas(mask);
            c.drawRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius,
                    new Paint(Paint.ANTI_ALIAS_FLAG));
        }
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.restoreToCount(saved);
    }
}
