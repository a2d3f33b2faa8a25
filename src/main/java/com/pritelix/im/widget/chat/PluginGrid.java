/*
 * Shows a list of PluginBean in a 4-column grid, one icon-and-label cell per bean. initializeData
 * stores the list reference and the listener and sets a new adapter, which reads the beans field
 * on every call. A click is checked against that list and forwards the bean's type to the
 * listener, so no click is reported until initializeData has been called with a listener.
 */
package com.pritelix.im.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelix.im.bean.PluginBean;

import java.util.ArrayList;

/**
 * One page of the chat "+" panel: a 4-column grid of plugin icons with their names; a tap reports
 * the plugin's type to the editor's listener.
 */
public class PluginGrid extends GridView {

    /**
     * Starts empty, so the grid is safe to lay out and click before initializeData; it is replaced
     * by the caller's own list, not a copy.
     */
    private ArrayList<PluginBean> beans = new ArrayList<>();
    private EditorView.OnPluginListener listener;

    public PluginGrid(Context context) {
        super(context);
        init();
    }

    public PluginGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PluginGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        setNumColumns(4);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        setPadding(pad, pad, pad, pad);
        setVerticalSpacing(pad);
        setSelector(new android.graphics.drawable.ColorDrawable(0));
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check keeps a stale position from a replaced list from throwing.
                if (listener != null && position >= 0 && position < beans.size()) {
                    listener.onPluginClick(beans.get(position).type);
                }
            }
        });
    }

    /** Shows these plugins and reports taps to listener. */
    public void initializeData(ArrayList<PluginBean> beans, EditorView.OnPluginListener listener) {
        // A null list becomes empty, so getCount and clicks never meet null.
        this.beans = beans != null ? beans : new ArrayList<PluginBean>();
        this.listener = listener;
        // A new adapter, rather than a change notification, rebuilds all cells for the new data.
        setAdapter(new PluginAdapter());
    }

    private class PluginAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            float density = getResources().getDisplayMetrics().density;
            LinearLayout cell;
            ImageView icon;
            TextView label;
            // A recycled cell is reused and its children are found by index, so the icon must stay
            // at child 0 and the label at child 1.
            if (convertView instanceof LinearLayout) {
                cell = (LinearLayout) convertView;
                icon = (ImageView) cell.getChildAt(0);
                label = (TextView) cell.getChildAt(1);
            } else {
                cell = new LinearLayout(getContext());
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                int size = (int) (54 * density);
                icon = new ImageView(getContext());
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                cell.addView(icon, new LinearLayout.LayoutParams(size, size));
                label = new TextView(getContext());
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                label.setTextColor(0xFF666666);
                label.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = (int) (6 * density);
                cell.addView(label, lp);
            }
            PluginBean bean = beans.get(position);
            // 0 counts as no resource, so the icon or text is cleared; otherwise a recycled cell
            // would keep the previous bean's content.
            if (bean.pluginImg != 0) {
                icon.setImageResource(bean.pluginImg);
            } else {
                icon.setImageDrawable(null);
            }
            if (bean.pluginName != 0) {
                // pluginName is an int, so this is the string-resource form of setText.
                label.setText(bean.pluginName);
            } else {
                label.setText("");
            }
            return cell;
        }
    }
}
