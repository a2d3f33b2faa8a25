/*
 * Wraps one RecyclerView row: getView looks a child up by id once and keeps it in a cache owned by
 * this holder, and the setters reach children through getView, check the view's type or presence,
 * change it, and return the holder so that calls can be chained.
 */
package com.pritelix.im.adapter.custome;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * RecyclerView view holder for SundayBaseAdapter rows; caches child views by id and offers
 * chainable setters.
 */
public class SundayViewHolder extends RecyclerView.ViewHolder {

    /**
     * Keyed by view id; only views that were found are stored, so an id the row lacks is searched
     * again on every call.
     */
    private final SparseArray<View> views = new SparseArray<View>();

    public SundayViewHolder(View itemView) {
        super(itemView);
    }

    /** The row's root view. */
    public View getConvertView() {
        return itemView;
    }

    /** The child view with this id (cached after the first lookup), or null if the row has none. */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        // Unchecked cast: asking for the wrong subtype compiles, but throws ClassCastException at
        // the caller's assignment.
        return (V) view;
    }

    /** Sets the text of a TextView child; ignored if the row has no such view. */
    public SundayViewHolder setText(int viewId, CharSequence text) {
        View view = getView(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    /** Sets View.VISIBLE / INVISIBLE / GONE on a child; ignored if the row has no such view. */
    public SundayViewHolder setViewVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
        return this;
    }
}
