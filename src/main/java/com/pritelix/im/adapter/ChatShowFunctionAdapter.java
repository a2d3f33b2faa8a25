/*
 * Shows each ChatShowFunction in the given list as one vertically centered, single-line text row,
 * reusing the title_item layout with its icon hidden.
 */
package com.pritelix.im.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelix.im.activity.R;
import com.pritelix.im.bean.ChatShowFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the actions offered on a long-pressed chat message (delete, forward, copy, collect),
 * one text row (R.layout.title_item) each.
 */
public class ChatShowFunctionAdapter extends BaseAdapter {

    private final Context context;
    private final List<ChatShowFunction> datas;

    public ChatShowFunctionAdapter(Context context, List<ChatShowFunction> datas) {
        this.context = context;
        // A null list is taken as no actions; a given list is kept, so the caller decides the row
        // order.
        this.datas = datas != null ? datas : new ArrayList<ChatShowFunction>();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public ChatShowFunction getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows inflate title_item and cache its two views in a ViewHolder tag; recycled rows
        // reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.title_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txt_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.imgTitleImageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // title_item also carries an image; it is hidden on every bind because these rows are text
        // only.
        if (holder.icon != null) {
            holder.icon.setVisibility(View.GONE);
        }
        if (holder.name != null) {
            // Kept to one line and centered vertically so a long action name cannot make its row
            // taller.
            holder.name.setGravity(Gravity.CENTER_VERTICAL);
            holder.name.setSingleLine(true);
            holder.name.setText(getItem(position).getName());
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        ImageView icon;
    }
}
