/*
 * Clips an ImageView's normal drawing to a rounded rectangle by drawing into an offscreen layer
 * and applying a cached alpha mask with DST_IN. The optional dark shadow is drawn inside that
 * layer, so it is rounded too. The percent text is drawn after the layer is restored, on top of
 * the clipped image. The setters only store a value and call invalidate; onDraw reads the flags
 * each frame, and the mask lives until the size changes.
 */
package com.pritelix.im.widget.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image of a chat picture or video message: clipped to a rounded bubble, with an optional dark
 * shadow while sending and an optional upload percent ("42%") drawn in the middle.
 */
public class BubbleImageView extends ImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cornerRadius;
    private Bitmap mask;
    private boolean showShadow;
    private boolean progressVisible;
    private int percent;

    public BubbleImageView(Context context) {
        super(context);
        init();
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        cornerRadius = 8 * density;
        // DST_IN keeps what is already in the layer only where the mask has alpha, so pixels
        // outside the rounded corners turn transparent.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        shadowPaint.setColor(0x80000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size uses scaledDensity, so it follows the user's font scale while the corner
        // radius does not.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Sets the upload percent shown while the progress is visible; kept within 0..100. */
    public void setPercent(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void setProgressVisible(boolean visible) {
        this.progressVisible = visible;
        invalidate();
    }

    /** Darkens the image (while the message is being sent). */
    public void showShadow(boolean show) {
        this.showShadow = show;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Drops the mask so the next draw builds one of the new size.
        mask = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // A zero-sized view cannot make a layer or a bitmap, so it just draws normally.
        if (w <= 0 || h <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The layer confines DST_IN to this view's own pixels; without it the mask would also
        // erase whatever the parent drew underneath.
        int saved = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        if (showShadow) {
            canvas.drawRect(0, 0, w, h, shadowPaint);
        }
        // The mask is built lazily with ALPHA_8, because only its alpha matters. The size check
        // also covers a first draw before onSizeChanged.
        if (mask == null || mask.getWidth() != w || mask.getHeight() != h) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
            new Canvas(mask).drawRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius,
                    new Paint(Paint.ANTI_ALIAS_FLAG));
        }
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.restoreToCount(saved);
        if (progressVisible) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Centres the text vertically. ascent is negative, so with ascent -13, descent 3 and h
            // 100 the baseline is 50 + 5 = 55.
            float baseline = h / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(percent + "%", w / 2f, baseline, textPaint);
        }
    }
}
