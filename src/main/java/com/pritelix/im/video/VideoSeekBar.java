/*
 * Every constructor sets the maximum to 100 after the superclass has applied any XML attributes.
 * An android:max given in a layout is therefore overridden, and progress and secondary progress
 * are always read as percentages.
 */
package com.pritelix.im.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The player's seek bar: progress and buffered (secondary) progress in percent, 0..100.
 */
public class VideoSeekBar extends SeekBar {

    public VideoSeekBar(Context context) {
        super(context);
        setMax(100);
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    public VideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMax(100);
    }
}
