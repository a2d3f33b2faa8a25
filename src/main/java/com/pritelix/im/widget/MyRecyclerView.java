/*
 * Turns off nested scrolling and answers false to both touch hooks. The recycler therefore never
 * intercepts a gesture and never consumes the events it receives, which leaves them to return to
 * its parents.
 */
package com.pritelix.im.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A RecyclerView nested inside a scrolling container (the family diagram): it lays out its items
 * but never takes drags for itself, so the outer container scrolls; taps still reach the items.
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        super(context);
        init();
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // With this off, no nested-scroll callbacks travel from this view to a scrolling ancestor.
        setNestedScrollingEnabled(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }
}
