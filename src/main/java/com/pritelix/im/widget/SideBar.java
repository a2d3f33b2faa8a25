/*
 * Maps vertical touch positions to 27 equal letter slots and draws each letter at the centre of
 * its slot. letterIndexAt turns a y into a slot index. chooseAt stores that index in choose,
 * updates the dialog TextView, notifies the listener and invalidates, so onDraw highlights the
 * letter in blue and bold. All touches are consumed in dispatchTouchEvent. Lifting or cancelling
 * resets choose to -1, hides the dialog and clears the tinted background.
 */
package com.pritelix.im.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A–Z index bar beside a contact list. It draws "A".."Z" and "#" top to bottom in equal
 * slots; touching or sliding over it reports the letter under the finger (once per change of
 * letter) and shows that letter in the dialog TextView set with {@link #setTextView(TextView)},
 * which is hidden again when the finger lifts.
 */
public class SideBar extends View {

    /** The letters, in the order of the sorted contact lists ("#" last). */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * A translucent black tint behind the bar while it is being touched.
     */
    private static final int TOUCH_BACKGROUND = 0x33000000;
    private static final int TEXT_COLOR = 0xFF666666;
    private static final int CHOSEN_COLOR = 0xFF3399FF;

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private TextView textDialog;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Index of the letter under the finger, or -1. */
    private int choose = -1;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The TextView that shows the letter under the finger while the bar is touched. */
    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    /**
     * The index of the letter whose slot holds y (in this view's coordinates), clamped to the
     * first and last letter for touches above or below the bar; -1 when the view has no height.
     */
    public int letterIndexAt(float y) {
        // Slots are spread over the padded height only.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return -1;
        }
        // For example, with a padded height of 540 and no top padding, y=100 gives 100/540*27 =
        // 5.0, which is index 5 ("F"). y=-20 is clamped to 0, and y=600 (30.0) is clamped to 26
        // ("#").
        int index = (int) ((y - getPaddingTop()) / height * LETTERS.length);
        if (index < 0) {
            index = 0;
        } else if (index >= LETTERS.length) {
            index = LETTERS.length - 1;
        }
        return index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Each letter gets an equal share of the height; a padded height of 540 gives slots of
        // 20px.
        float slot = height / (float) LETTERS.length;
        float density = getResources().getDisplayMetrics().scaledDensity;
        // The text size is the smaller of 12sp and 80% of a slot, so the letters shrink on a short
        // bar instead of overlapping.
        paint.setTextSize(Math.min(12 * density, slot * 0.8f));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float x = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean chosen = i == choose;
            paint.setColor(chosen ? CHOSEN_COLOR : TEXT_COLOR);
            paint.setTypeface(chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float centerY = getPaddingTop() + slot * i + slot / 2f;
            // Ascent is negative, so subtracting half of ascent + descent centres the glyphs
            // vertically on centerY.
            canvas.drawText(LETTERS[i], x, centerY - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Handling touches here bypasses onTouchEvent and any OnTouchListener. Every action
        // returns true, so the bar receives the whole gesture.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a parent, such as a scrolling list, from taking over while the finger
                    // slides along the bar.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setBackgroundColor(TOUCH_BACKGROUND);
                chooseAt(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                chooseAt(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                // Resetting to -1 makes the next DOWN report its letter even when it matches the
                // previous one.
                choose = -1;
                if (textDialog != null) {
                    textDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void chooseAt(float y) {
        int index = letterIndexAt(y);
        // Skipping an unchanged index limits the listener to one call per letter while the finger
        // slides within a slot.
        if (index < 0 || index == choose) {
            return;
        }
        choose = index;
        String letter = LETTERS[index];
        if (textDialog != null) {
            textDialog.setText(letter);
            textDialog.setVisibility(View.VISIBLE);
        }
        if (onTouchingLetterChangedListener != null) {
            onTouchingLetterChangedListener.onTouchingLetterChanged(letter);
        }
        invalidate();
    }

    /** Receives the letter under the finger each time it changes. */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
