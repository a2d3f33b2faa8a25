/*
 * Loading-state callbacks for show, dismiss and error reporting, each marked for the UI thread.
 */
package com.pritelix.im.activity.listener;

import android.support.annotation.UiThread;

public interface LoadView {
    @UiThread
    void showLoading();
    @UiThread
    void dismissLoading();
    @UiThread
    void error(Throwable e);
}
