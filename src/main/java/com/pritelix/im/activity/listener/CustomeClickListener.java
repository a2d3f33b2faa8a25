/*
 * Abstract click listener that drops repeated taps and forwards a view click to the no-argument
 * onClick only when more than one second has passed since the last accepted one.
 */
package com.pritelix.im.activity.listener;

import android.view.View;

public abstract class  CustomeClickListener implements View.OnClickListener {

    //最小间隔
    private static final int MIN_CLICK_OFFSET_TIME = 1000;

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        // Example: taps at 5000 ms and 5800 ms are 800 ms apart, so the second is ignored.
        if ((currentClickTime - lastClickTime) > MIN_CLICK_OFFSET_TIME){
            lastClickTime = currentClickTime;
            //防抖动
            onClick();
        }
    }

    public abstract void onClick();
}
