/*
 * Adds pull-up paging to a SwipeRefreshLayout by watching raw touch events in dispatchTouchEvent
 * before normal handling runs. Each DOWN records the start y, and each MOVE or UP updates the
 * latest y. If canLoad then sees an upward pull of at least the slop with the last row showing,
 * startLoad adds the footer and calls the listener. The loading flag blocks further calls until
 * the owner calls setLoading(false). The ListView and the footer are found or built once and
 * cached in fields.
 */
package com.pritelix.im.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A SwipeRefreshLayout around a ListView that also loads more: when the user pulls up past the
 * touch slop while the list shows its last row, it shows a "加载中..." footer and calls
 * {@link OnLoadListener#onLoad()} once; {@link #setLoading(boolean) setLoading(false)} removes the
 * footer and allows the next load. With no load listener (or null) pulling up does nothing.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    /**
     * The scaled system touch slop: the minimum upward distance, in pixels, before a pull counts.
     */
    private final int touchSlop;
    private ListView listView;
    private View footerView;
    private OnLoadListener onLoadListener;
    /**
     * Set only through setLoading. While true, canLoad refuses every pull.
     */
    private boolean loading;
    /**
     * Records whether the footer is in the list, so adding and removing each happen once per load.
     */
    private boolean footerAdded;
    private float downY;
    private float lastY;

    /**
     * Delegates so that every construction path reads the touch slop.
     */
    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Shows (true) or removes (false) the loading footer at the end of the list. */
    public void setLoading(boolean loading) {
        // The flag is stored even when no ListView is found yet, so canLoad still honours it.
        ListView list = findListView();
        this.loading = loading;
        if (list == null) {
            return;
        }
        View footer = getFooterView();
        if (loading) {
            if (!footerAdded) {
                try {
                    // Passing false for isSelectable keeps the footer row from being clicked or
                    // selected.
                    list.addFooterView(footer, null, false);
                    // Marked as added only when the call succeeds. After the caught exception the
                    // footer stays absent while loading remains true.
                    footerAdded = true;
                } catch (IllegalStateException e) {
                    // before API 19 a footer can't be added once an unwrapped adapter is set
                }
            }
        } else {
            if (footerAdded) {
                list.removeFooterView(footer);
                footerAdded = false;
            }
            // Zeroing both values means no load can start until a fresh DOWN records a new start
            // point.
            downY = 0;
            lastY = 0;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs before super, so load detection still happens when SwipeRefreshLayout or the list
        // consumes the event. Every event is passed on.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the pull distance independent of the list scrolling
                // under the finger.
                downY = event.getRawY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = event.getRawY();
                // For example, with a 24px slop, a DOWN at y=900 and a MOVE at y=870 give 30 >=
                // 24, so the load starts here if the last row is showing. The loading flag then
                // blocks the remaining moves.
                if (canLoad()) {
                    startLoad();
                }
                break;
            case MotionEvent.ACTION_UP:
                lastY = event.getRawY();
                if (canLoad()) {
                    startLoad();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /** A pull up, at the bottom of the list, while nothing is loading or refreshing. */
    private boolean canLoad() {
        // downY - lastY is positive when the finger has moved up.
        return onLoadListener != null && !loading && !isRefreshing()
                && (downY - lastY) >= touchSlop && isAtBottom();
    }

    private boolean isAtBottom() {
        ListView list = findListView();
        // An empty list, or one with no adapter, never counts as being at the bottom.
        if (list == null || list.getAdapter() == null || list.getCount() == 0) {
            return false;
        }
        // getCount includes the list's header and footer rows.
        if (list.getLastVisiblePosition() != list.getCount() - 1) {
            return false;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // The last child must sit fully above the bottom padding. A missing child is treated as
        // being at the bottom.
        return last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    private void startLoad() {
        // The flag and footer are set before the callback, so a listener that calls
        // setLoading(false) synchronously removes the footer again.
        setLoading(true);
        if (onLoadListener != null) {
            onLoadListener.onLoad();
        }
    }

    /** The first ListView among the direct children (the content of this layout). */
    private ListView findListView() {
        // Cached after the first match. If no ListView is found, the search is repeated on later
        // calls.
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ListView) {
                    listView = (ListView) child;
                    break;
                }
            }
        }
        return listView;
    }

    /**
     * Built once and reused for every load, so removeFooterView always receives the same instance
     * that was added.
     */
    private View getFooterView() {
        if (footerView == null) {
            float density = getResources().getDisplayMetrics().density;
            LinearLayout footer = new LinearLayout(getContext());
            footer.setOrientation(LinearLayout.HORIZONTAL);
            footer.setGravity(Gravity.CENTER);
            int pad = (int) (10 * density);
            footer.setPadding(pad, pad, pad, pad);
            // Uses AbsListView.LayoutParams because the footer becomes a row of the list.
            footer.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            ProgressBar progress = new ProgressBar(getContext());
            int size = (int) (20 * density);
            footer.addView(progress, new LinearLayout.LayoutParams(size, size));
            TextView text = new TextView(getContext());
            text.setText("加载中...");
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setTextColor(0xFF888888);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = pad;
            footer.addView(text, lp);
            footerView = footer;
        }
        return footerView;
    }

    /** Called when the user pulls up at the end of the list. */
    public interface OnLoadListener {
        void onLoad();
    }
}
