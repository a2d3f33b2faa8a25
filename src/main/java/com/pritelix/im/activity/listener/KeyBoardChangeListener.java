/*
 * On every layout pass, compares the window's visible frame with the root view height to decide
 * whether the soft keyboard shows and how tall it is. The part hidden while no keyboard shows is
 * kept as a baseline and subtracted, and the listener is called only when the visibility or the
 * height changes. destroy() detaches the listener from the view tree.
 */
package com.pritelix.im.activity.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window layout and reports when the soft keyboard opens or closes, with
 * its height in pixels.
 */
public class KeyBoardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /** Receives keyboard changes; keyboardHeight is 0 when the keyboard is hidden. */
    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private final View contentView;
    private KeyBoardListener keyBoardListener;
    private boolean showing;
    /**
     * Last reported values, kept to suppress repeat calls for the same state.
     */
    private int lastHeight;
    /** Height hidden below the visible frame while no keyboard shows (e.g. a navigation bar). */
    private int baseHidden;

    public KeyBoardChangeListener(Activity activity) {
        contentView = activity.getWindow().getDecorView();
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        this.keyBoardListener = listener;
    }

    /** Stops watching the layout; the listener gets no further calls. */
    public void destroy() {
        keyBoardListener = null;
        ViewTreeObserver observer = contentView.getViewTreeObserver();
        if (observer.isAlive()) {
            // Only a live observer may be changed; calling it on one that is no longer alive
            // throws.
            observer.removeGlobalOnLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        int rootHeight = contentView.getRootView().getHeight();
        // Skips passes before the root has a height.
        if (rootHeight <= 0) {
            return;
        }
        int hidden = rootHeight - r.bottom;
        // More than a quarter of the screen covered counts as a keyboard; anything less is
        // system decoration and becomes the baseline.
        boolean isShow = hidden > rootHeight / 4;
        if (!isShow) {
            baseHidden = Math.max(0, hidden);
        }
        // With a 1920 px root and a 126 px bar hidden, the baseline is 126; when the frame bottom
        // drops to 1000, hidden is 920, above 480, so the reported height is 794.
        int height = isShow ? hidden - baseHidden : 0;
        if (isShow != showing || height != lastHeight) {
            showing = isShow;
            lastHeight = height;
            if (keyBoardListener != null) {
                keyBoardListener.onKeyboardChange(isShow, height);
            }
        }
    }
}
