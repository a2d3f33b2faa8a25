/*
 * Adds nothing to Button beyond its constructors. It declares the callback type through which a
 * finished recording is handed over as a File plus an int duration.
 */
package com.pritelix.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import java.io.File;

/**
 * A voice record button; its listener reports a finished recording and its length in seconds.
 */
public class RecordButton extends Button {

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Receives a finished recording. */
    public interface OnRecordFinishedListener {
        void onFinished(File audioFile, int duration);
    }
}
