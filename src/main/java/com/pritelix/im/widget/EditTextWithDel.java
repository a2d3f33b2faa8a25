/*
 * Places a self-drawn clear icon in the right compound-drawable slot, but only while the field has
 * focus and text. The visibility check runs from init, from a TextWatcher after every edit and
 * from onFocusChanged. onTouchEvent treats an ACTION_UP inside the icon's area as a tap on it and
 * empties the text. That edit fires the watcher, which then hides the icon.
 */
package com.pritelix.im.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear button ("×" in a grey circle) at its right end, shown while the field
 * is focused and not empty; tapping it clears the text.
 */
public class EditTextWithDel extends EditText {

    /**
     * A single instance is created in init and reused. Comparing it by identity with the right
     * compound drawable tells whether the icon is currently shown.
     */
    private Drawable deleteDrawable;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 18dp in pixels. setCompoundDrawables uses the bounds already set on a drawable, so the
        // bounds must be set here first.
        int size = (int) (18 * getResources().getDisplayMetrics().density);
        deleteDrawable = new ClearDrawable();
        deleteDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDeleteIcon();
            }
        });
        // Syncs the right slot with the current state, since any text applied by the superclass
        // constructor arrived before the watcher was added.
        updateDeleteIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDeleteIcon();
    }

    private void updateDeleteIcon() {
        // Ignores calls that arrive before init has created the drawable.
        if (deleteDrawable == null) {
            return;
        }
        boolean show = isFocused() && length() > 0;
        Drawable[] d = getCompoundDrawables();
        Drawable right = show ? deleteDrawable : null;
        // Resets the compound drawables only when the right slot actually changes, passing the
        // other three slots through unchanged.
        if (d[2] != right) {
            setCompoundDrawables(d[0], d[1], right, d[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only while the icon is showing and only on ACTION_UP, so DOWN and MOVE still reach
        // the EditText normally.
        if (deleteDrawable != null && getCompoundDrawables()[2] == deleteDrawable
                && event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            int right = getWidth() - getPaddingRight();
            // The hit area runs from the icon's left edge, less the drawable padding, to the
            // view's right edge, right padding included. For example, with width 600, right
            // padding 30, a 54px icon and padding 12, any x from 504 to 600 clears the text.
            int left = right - deleteDrawable.getBounds().width() - getCompoundDrawablePadding();
            if (x >= left && x <= getWidth()) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** A grey circle with a white cross. */
    private static class ClearDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            // The circle fills the smaller side of the bounds. The cross arms reach 40% of the
            // radius and the stroke is a quarter of it.
            float r = Math.min(b.width(), b.height()) / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFBBBBBB);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 4f);
            float d = r * 0.4f;
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as TRANSLUCENT because the corners outside the circle stay transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
