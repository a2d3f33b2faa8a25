/*
 * Measures the list against an effectively unlimited AT_MOST height, so it reports the total
 * height of its rows. It also exposes a public flag that onMeasure sets and onLayout clears,
 * letting adapter code tell a measuring pass from a real layout.
 */
package com.pritelix.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that takes the full height of its rows, for use inside a scrolling parent.
 * {@link #isOnMeasure} is true while the list is only being measured, so adapters can skip
 * binding data in that pass.
 */
public class MyListView extends ListView {

    /** True from the start of onMeasure until the next layout pass. */
    public boolean isOnMeasure;

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        isOnMeasure = true;
        // MAX_VALUE >> 2 is the largest size that fits without disturbing the MeasureSpec mode
        // bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cleared before super.onLayout, so views bound during the layout pass see the flag as
        // false.
        isOnMeasure = false;
        super.onLayout(changed, l, t, r, b);
    }
}
