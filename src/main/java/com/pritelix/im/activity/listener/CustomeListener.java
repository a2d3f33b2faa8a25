/*
 * Drops clicks that arrive within the interval after the last accepted one, so a fast double tap
 * runs singleClick once.
 */
package com.pritelix.im.activity.listener;

import android.view.View;

/**
 * Click listener that passes on at most one click per interval (given in milliseconds) to
 * singleClick(View).
 */
public abstract class CustomeListener implements View.OnClickListener {

    private final long interval;
    private long lastClickTime;

    public CustomeListener(long intervalMillis) {
        this.interval = intervalMillis;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click always passes; only accepted clicks move
        // the window.
        if (lastClickTime == 0 || now - lastClickTime >= interval || now < lastClickTime) {
            lastClickTime = now;
            singleClick(v);
        }
    }

    public abstract void singleClick(View v);
}
