/*
 * Gives the chat screen a record button under its own class name that adds nothing of its own:
 * each of the three view constructors only passes its arguments on to RecordButton.
 */
package com.pritelix.im.widget.chat;

import android.content.Context;
import android.util.AttributeSet;

import com.pritelix.im.widget.RecordButton;

/**
 * The chat screen's record button: the same button as {@link RecordButton}.
 */
public class RecorButton extends RecordButton {

    public RecorButton(Context context) {
        super(context);
    }

    public RecorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
