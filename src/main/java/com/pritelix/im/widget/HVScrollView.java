/*
 * Lets one oversized child be panned along both axes. Measuring passes UNSPECIFIED in both
 * directions, so the child takes its natural size. scrollTo clamps every position to the range
 * from 0 to the child size minus the padded viewport, so drags, flings and smooth scrolls can
 * never overrun the content. onInterceptTouchEvent takes a gesture from the children once it
 * passes the touch slop along an axis that can scroll. onTouchEvent then scrolls by finger deltas
 * and starts an OverScroller fling on release, and computeScroll advances the scroller each frame.
 */
package com.pritelix.im.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A container that scrolls its single child both horizontally and vertically (drag, fling and
 * {@link #smoothScrollTo(int, int)}). The child is measured at its full size in both directions.
 */
public class HVScrollView extends FrameLayout {

    /**
     * Drives both smoothScrollTo and fling. computeScroll reads its position each frame.
     */
    private OverScroller scroller;
    /**
     * Obtained on the first touch event and recycled by endDrag.
     */
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFling;
    private int maxFling;
    /**
     * The finger position at the previous scroll step, advanced only by whole pixels.
     */
    private float lastX;
    private float lastY;
    /**
     * Where the gesture began; used for the slop test.
     */
    private float downX;
    private float downY;
    /**
     * True once the gesture is treated as a pan. It is shared by both touch hooks.
     */
    private boolean dragging;

    public HVScrollView(Context context) {
        super(context);
        init(context);
    }

    public HVScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HVScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        setClipToPadding(true);
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // Margins and parent size are ignored, so the child is never squeezed to fit the viewport.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(unspecified, unspecified);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(unspecified, unspecified);
    }

    /** How far the content can scroll right. */
    private int maxScrollX() {
        if (getChildCount() == 0) {
            return 0;
        }
        View child = getChildAt(0);
        int viewport = getWidth() - getPaddingLeft() - getPaddingRight();
        // For example, a child 1200 wide in a 400-wide view with 20px padding on each side can
        // scroll 1200 - 360 = 840.
        return Math.max(0, child.getWidth() - viewport);
    }

    /** How far the content can scroll down. */
    private int maxScrollY() {
        if (getChildCount() == 0) {
            return 0;
        }
        View child = getChildAt(0);
        int viewport = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, child.getHeight() - viewport);
    }

    private static int clamp(int value, int max) {
        return value < 0 ? 0 : (value > max ? max : value);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll path, including scrollBy and computeScroll, ends here, so the clamp holds
        // for all of them.
        super.scrollTo(clamp(x, maxScrollX()), clamp(y, maxScrollY()));
    }

    /** Scrolls smoothly so that (x, y) of the content is at the top left, within the limits. */
    public void smoothScrollTo(int x, int y) {
        if (getChildCount() == 0) {
            return;
        }
        int sx = getScrollX();
        int sy = getScrollY();
        // Targets are clamped first, so the animation ends exactly at the edge instead of stalling
        // against scrollTo's clamp.
        int dx = clamp(x, maxScrollX()) - sx;
        int dy = clamp(y, maxScrollY()) - sy;
        if (dx == 0 && dy == 0) {
            return;
        }
        scroller.abortAnimation();
        // Starts a 300 ms animation. postInvalidateOnAnimation makes the next frame call
        // computeScroll.
        scroller.startScroll(sx, sy, dx, dy, 300);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation is finished, which ends the
        // per-frame loop.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                // A touch that lands while a fling or smooth scroll is still running becomes a
                // drag at once, so the children never see it.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && exceedsSlop(ev)) {
                    startDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent and the children
        // receive ACTION_CANCEL.
        return dragging;
    }

    private boolean exceedsSlop(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // An axis counts only when there is room to scroll along it. Horizontal moves over content
        // that scrolls only vertically therefore still reach the children.
        return (dx > touchSlop && maxScrollX() > 0) || (dy > touchSlop && maxScrollY() > 0);
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastX = ev.getX();
        lastY = ev.getY();
        if (getParent() != null) {
            // Stops an enclosing scroll container from taking the gesture away.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                // Returning true on DOWN keeps the rest of the gesture coming here when no child
                // has claimed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && exceedsSlop(ev)) {
                    startDrag(ev);
                }
                if (dragging) {
                    // A finger moving left gives a positive dx, which moves the content's visible
                    // window right. For example, lastX 200.7 and x 190.2 give dx = (int) 10.5 =
                    // 10, and lastX becomes 190.7.
                    int dx = (int) (lastX - ev.getX());
                    int dy = (int) (lastY - ev.getY());
                    // keep the sub-pixel remainder for the next move
                    lastX -= dx;
                    lastY -= dy;
                    scrollBy(dx, dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    int vx = (int) velocityTracker.getXVelocity();
                    int vy = (int) velocityTracker.getYVelocity();
                    // Speed above the minimum on either axis starts a fling. The velocities are
                    // negated because the scroll offset moves opposite to the finger, and the
                    // bounds are the same 0..max range that scrollTo enforces.
                    if (Math.abs(vx) > minFling || Math.abs(vy) > minFling) {
                        scroller.fling(getScrollX(), getScrollY(), -vx, -vy,
                                0, maxScrollX(), 0, maxScrollY());
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                }
                // Recycles the tracker after every gesture; the next touch event obtains a new
                // one.
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
