/*
 * Draws a 5:3 rounded track and a round white thumb whose colour and place follow a float position
 * from 0 to 1. A tap goes through CompoundButton's toggle into the overridden setChecked. When the
 * view is laid out and attached, that method animates position toward the new state over 200 ms;
 * otherwise it jumps there. onDraw reads position on every frame. position, the animator and the
 * shared Paint are the only state between calls.
 */
package com.pritelix.im.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a rounded track with a round thumb; a tap toggles it and reports
 * through CompoundButton's OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {

    private static final int ON_COLOR = 0xFF4CD964;
    private static final int OFF_COLOR = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /** Thumb position, 0 = off (left) .. 1 = on (right). */
    private float position;
    private ValueAnimator animator;

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the super constructor, which may already have applied a checked state, so
     * position is resynced with isChecked here.
     */
    private void init() {
        setClickable(true);
        setButtonDrawable(null);
        position = isChecked() ? 1f : 0f;
    }

    @Override
    public void setChecked(boolean checked) {
        // Checked before super.setChecked, because afterwards isChecked already equals the new
        // value; setting the same state again leaves the thumb and any running animation alone.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (!changed) {
            return;
        }
        float target = checked ? 1f : 0f;
        // Cancelling a running animation and starting the next from the current position lets a
        // quick second tap reverse the thumb from where it is.
        if (animator != null) {
            animator.cancel();
        }
        // With no size or window an animation would be invisible or never run, so the thumb is
        // placed at its end at once.
        if (getWidth() == 0 || getWindowToken() == null) {
            position = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 x 30 dp plus padding; resolveSize lets an exact or smaller parent spec
        // override this.
        int w = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Keep a 5:3 track centred in the available space.
        float trackH = Math.min(height, width * 0.6f);
        float trackW = trackH / 0.6f;
        left += (width - trackW) / 2f;
        top += (height - trackH) / 2f;
        float radius = trackH / 2f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blend(OFF_COLOR, ON_COLOR, position));
        // The alpha is set after the colour, because setColor resets it.
        if (!isEnabled()) {
            paint.setAlpha(128);
        }
        rect.set(left, top, left + trackW, top + trackH);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The thumb is 8 percent of the track height smaller than the track's end circle. The grey
        // circle is drawn half an inset lower before the white one, which makes a shadow.
        float inset = trackH * 0.08f;
        float thumbR = radius - inset;
        // The thumb centre moves across the straight part of the track only, from left + radius at
        // 0 to the right end minus radius at 1.
        float cx = left + radius + (trackW - 2 * radius) * position;
        float cy = top + radius;
        paint.setColor(0x22000000);
        canvas.drawCircle(cx, cy + inset / 2f, thumbR, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, thumbR, paint);
    }

    /**
     * Interpolates each ARGB channel linearly and truncates. Halfway between the off and on
     * colours, red becomes 0xDD + (0x4C - 0xDD) * 0.5 = 148.5, which truncates to 148.
     */
    private static int blend(int from, int to, float t) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * t);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t);
        return Color.argb(a, r, g, b);
    }
}
