/*
 * Sets up a vertical list by default and relays scroll events to one replaceable listener. All
 * constructors funnel into the three-argument one. It adds a layout manager only when none was
 * set, and registers a single internal forwarder that passes each event to whichever
 * OnScrollListenerExtension is current.
 */
package com.pritelix.im.adapter.custome;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Vertical RecyclerView for SundayBaseAdapter lists. Without a layout manager from XML it uses a
 * one-column GridLayoutManager (a LinearLayoutManager), adds moveToPosition and forwards scroll
 * events to an OnScrollListenerExtension.
 */
public class SundayRecyclerView extends RecyclerView {

    /** Scroll callbacks forwarded from the RecyclerView. */
    public interface OnScrollListenerExtension {
        void onScrolled(RecyclerView recyclerView, int dx, int dy);

        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }

    /**
     * May be null or replaced at any time; the forwarder reads it on each event.
     */
    private OnScrollListenerExtension scrollListenerExtension;

    private final OnScrollListener forwarder = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (scrollListenerExtension != null) {
                scrollListenerExtension.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (scrollListenerExtension != null) {
                scrollListenerExtension.onScrolled(recyclerView, dx, dy);
            }
        }
    };

    public SundayRecyclerView(Context context) {
        this(context, null);
    }

    public SundayRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SundayRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // super may already have set a layout manager from the XML attributes; the default one is
        // added only when it has not.
        if (getLayoutManager() == null) {
            setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false));
        }
        // Registered once here, so setting a new extension never stacks listeners.
        addOnScrollListener(forwarder);
    }

    public void setOnScrollListenerExtension(OnScrollListenerExtension listener) {
        this.scrollListenerExtension = listener;
    }

    /** Scrolls just far enough that the item at position is visible; invalid positions are ignored. */
    public void moveToPosition(int position) {
        Adapter adapter = getAdapter();
        // With no adapter, or a position outside 0 to count - 1, nothing happens; e.g. position 10
        // on a 10-row list is ignored.
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        scrollToPosition(position);
    }
}
