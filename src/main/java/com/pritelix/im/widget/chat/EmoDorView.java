/*
 * Custom View that draws a centered row of page-indicator dots, one per pager page, with the
 * current page's dot in a highlight color. notifyDataChanged stores the page count and current
 * position and works out the starting x so the row sits centered on the screen width; onDraw then
 * paints the dots along the top edge. Nothing is drawn until notifyDataChanged is called with a
 * count above zero.
 */
package com.pritelix.im.widget.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pritelix.im.activity.R;
import com.pritelix.im.utils.SDLog;

/**
 * 表情点集合
 */
public class EmoDorView extends View {
    private Paint paint;                 // 画笔对象
    private int position;                // 第几个ViewPage
    /**
     * Dot radius in raw pixels (4), not scaled by density, unlike padding.
     */
    private int radius;                  // 点点半径
    private float padding;               // 点点直接的间隔
    private int selectorColor;           // 选中点点的颜色
    private int unSelectorColor;         // 非选中点点的颜色
    /**
     * Uses the full display width, so the row is centered on the screen rather than on this view's
     * own bounds.
     */
    private int width;                   // 手机分辨率个宽度
    private float startX;                // 开始绘制点点的开始X坐标
    private int count;                   // ViewPage页数
    private float density;

    public EmoDorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialiseView(context);
    }

    public EmoDorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialiseView(context);
    }

    public EmoDorView(Context context) {
        super(context);
        initialiseView(context);
    }

    // 初始化数据
    private void initialiseView(Context context) {
        width = getResources().getDisplayMetrics().widthPixels;
        density = getResources().getDisplayMetrics().density;
        radius = 2 * 2;
        padding = density * 15;
        paint = new Paint();
        selectorColor = getResources().getColor(R.color.red500);
        unSelectorColor = getResources().getColor(R.color.widgets_dot_normal);
    }

    // 构建Dot的个数
    public void notifyDataChanged(int position, int count) {
        this.position = position;
        SDLog.d("POSITION： "+this.position);
        this.count = count;
        // Row width is count dots of diameter 2*radius plus count-1 gaps. With width 1080, density
        // 3 and count 4: 4*8 + 3*45 = 167, so startX = (1080 - 167) / 2 = 456.5.
        startX = (width - (count * 2 * radius + (count - 1) * padding)) / 2;
        // postInvalidate may be called from any thread and schedules onDraw with the new values.
        postInvalidate();
    }

    // 绘制一个或多个Dot
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < count; i++) {
            if (position == i) {
                paint.setColor(selectorColor);
            } else {
                paint.setColor(unSelectorColor);
            }
            // startX + i * padding + i * 2 * radius 表示每个Dot的X坐标
            // radius 表示圆心点的Y坐标
            // 绘制Dot
            canvas.drawCircle(startX + i * padding + i * 2 * radius, radius, radius, paint);
        }
    }
}
