/*
 * Clips an ImageView's drawing to a circle. The normal image is drawn into an offscreen layer, and
 * an alpha mask is then composited over it with DST_IN, which keeps image pixels only where the
 * mask is opaque. The mask bitmap is built on first draw and cached in a field. It is dropped when
 * the size changes, so the next draw rebuilds it for the new dimensions.
 */
package com.pritelix.im.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round ImageView: the image (center-cropped) is clipped to the largest circle that fits the
 * view.
 */
public class CircleImageView extends ImageView {

    /**
     * init sets this paint to DST_IN. Drawing the mask with it scales the layer's existing pixels
     * by the mask's alpha, so everything outside the circle becomes transparent.
     */
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mask;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Releases the stale mask so getMask builds one at the new size. getMask also compares
        // sizes, so this only lets the old bitmap go early.
        mask = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // With no size or no drawable there is nothing to clip, so the plain ImageView drawing
        // runs unmasked.
        if (w <= 0 || h <= 0 || getDrawable() == null) {
            super.onDraw(canvas);
            return;
        }
        // The offscreen layer isolates the image, so DST_IN cuts only the image and not whatever
        // the parent has already drawn beneath this view. restoreToCount then composites the
        // clipped result back.
        int saved = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.drawBitmap(getMask(w, h), 0, 0, maskPaint);
        canvas.restoreToCount(saved);
    }

    /** An alpha mask of the view's size holding the centred circle. */
    private Bitmap getMask(int w, int h) {
        if (mask == null || mask.getWidth() != w || mask.getHeight() != h) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
            Canvas c = new Canvas(mask);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The radius is half the smaller padded side. For example, a 100x80 view with 10px
            // padding on every side gives min(80, 60) / 2 = 30.
            float radius = Math.min(w - getPaddingLeft() - getPaddingRight(),
                    h - getPaddingTop() - getPaddingBottom()) / 2f;
            // When padding leaves no room, the unpadded size is used so that a circle is still
            // drawn.
            if (radius <= 0) {
                radius = Math.min(w, h) / 2f;
            }
            float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
            float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
            c.drawCircle(cx, cy, radius, p);
        }
        return mask;
    }
}
