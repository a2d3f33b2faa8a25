/*
 * Supplies the RecyclerView plumbing for list screens: it keeps the live List of T, inflates a row
 * for each view type and calls the subclass's convertView to bind each item. The view type doubles
 * as the layout id. A type of 0 means the constructor's layout; when that is 0 too, the row is an
 * empty placeholder. The add and remove helpers change the list and send the matching notify call,
 * so callers should change rows through them or send a notify themselves.
 */
package com.pritelix.im.adapter.custome;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic RecyclerView adapter over a List of T. The view type is a layout resource id: by
 * default the layout given to the constructor, subclasses may return other layout ids from
 * getItemViewType. Rows are bound in convertView.
 */
public abstract class SundayBaseAdapter<T> extends RecyclerView.Adapter<SundayViewHolder> {

    private final Context sundayContext;
    private final LayoutInflater sundayInflater;
    private final int sundayLayoutId;
    /**
     * Not final, because setData swaps it; getData hands out this same list.
     */
    private List<T> sundayDatas;

    /** For subclasses that choose the layout per row in getItemViewType. */
    public SundayBaseAdapter(Context context, List<T> datas) {
        this(context, 0, datas);
    }

    /**
     * The list is kept, not copied, so changes the caller makes to it show after a notify call.
     * A null list is replaced by an empty one.
     */
    public SundayBaseAdapter(Context context, int layoutId, List<T> datas) {
        this.sundayContext = context;
        this.sundayInflater = LayoutInflater.from(context);
        this.sundayLayoutId = layoutId;
        this.sundayDatas = datas != null ? datas : new ArrayList<T>();
    }

    /** Binds item (at position) to the row views of holder. */
    public abstract void convertView(SundayViewHolder holder, T item, int position);

    @Override
    public int getItemViewType(int position) {
        return sundayLayoutId;
    }

    @Override
    public SundayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A subclass that returns 0 from getItemViewType falls back to the constructor's layout.
        int layoutId = viewType != 0 ? viewType : sundayLayoutId;
        View view;
        if (layoutId != 0) {
            view = sundayInflater.inflate(layoutId, parent, false);
        } else {
            // No layout for this row: an empty, zero-height row that is never bound.
            view = new View(sundayContext);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
        return new SundayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SundayViewHolder holder, int position) {
        // Matches the placeholder case in onCreateViewHolder: with type 0 and no default layout,
        // there are no views to bind.
        if (holder.getItemViewType() == 0 && sundayLayoutId == 0) {
            return;
        }
        convertView(holder, sundayDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return sundayDatas.size();
    }

    /** The live backing list. */
    public List<T> getData() {
        return sundayDatas;
    }

    public T getItem(int position) {
        return sundayDatas.get(position);
    }

    /** Replaces the backing list (null means empty) and redraws. */
    public void setData(List<T> datas) {
        this.sundayDatas = datas != null ? datas : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void addLastItem(T item) {
        sundayDatas.add(item);
        // The notify comes after the add, so size - 1 is the new last index; e.g. 3 rows become 4
        // and index 3 is reported inserted.
        notifyItemInserted(sundayDatas.size() - 1);
    }

    public void addFirstItem(T item) {
        // Only the insert at 0 is notified; the rows below keep their bound content and move down
        // one place.
        sundayDatas.add(0, item);
        notifyItemInserted(0);
    }

    /** Removes the row at position; out-of-range positions are ignored. */
    public void removeItem(int position) {
        if (position < 0 || position >= sundayDatas.size()) {
            return;
        }
        sundayDatas.remove(position);
        notifyItemRemoved(position);
        // Rows below moved up one; rebinding them keeps the positions their listeners captured
        // correct.
        notifyItemRangeChanged(position, sundayDatas.size() - position);
    }
}
