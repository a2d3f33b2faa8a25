/*
 * Wraps a caller-built view in a Dialog of the given theme. A touch outside the dialog window
 * cancels it.
 */
package com.pritelix.im.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog showing a given content view with a given theme; findViewById works right after
 * construction.
 */
public class CustomeDialogs extends Dialog {

    public CustomeDialogs(Context context, View layout, int themeResId) {
        super(context, themeResId);
        setContentView(layout);
        setCanceledOnTouchOutside(true);
    }
}
