/*
 * Shows a dialog whose content is a ListView of ActionItem titles. The constructors inflate the
 * layout and keep the ListView, and setData then installs an adapter that renders each item's
 * mTitle as gray, single-line text in one row. setData must come after construction, because it
 * uses the list found during init.
 */
package com.pritelix.im.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pritelix.im.activity.R;
import com.pritelix.im.bean.ActionItem;

import java.util.List;

public class CustomeDialog extends android.app.Dialog {

    /**
     * The adapter reads the list passed to setData on every getCount and getView call rather than
     * a copy, so it sees the caller's current contents.
     */
    private List<ActionItem> items;
    ListView list;

    public CustomeDialog(Context context) {
        super(context);
        init(context);
    }

    public CustomeDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public void setData(List<ActionItem> items) {
        this.items = items;
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Rows are recycled: an existing convertView is reused and only its text and style
                // are reset, so a row is inflated only when the ListView has none to hand back.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.title_item, null);
                }
                TextView txt = (TextView) convertView.findViewById(R.id.txt_title);
                txt.setTextColor(Color.GRAY);
                txt.setGravity(Gravity.CENTER_VERTICAL);
                txt.setSingleLine(true);
                txt.setText(items.get(position).mTitle);
                return convertView;
            }
        });
    }

    /**
     * Inflates the dialog layout, makes it the content view and keeps its ListView; setData relies
     * on list being set here.
     */
    private void init(Context ctx) {
        this.items = this.items;
        LayoutInflater layoutInflater = LayoutInflater.from(ctx);
        View view = layoutInflater.inflate(R.layout.widget_custome_dialog, null);
        list = (ListView) view.findViewById(R.id.livDialog);
        setContentView(view);

    }
}
