/*
 * Lists a home's child record books as rows showing each record's name, with the record's own id
 * as the row id. The caller can hand over a new list through getInstance, which swaps the list and
 * redraws.
 */
package com.pritelix.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritelix.im.activity.R;
import com.pritelix.im.bean.ChildRecordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the child record books of a home (R.layout.item_record_all): the record book name.
 */
public class ChildRecordAdapter extends BaseAdapter {

    private final Context context;
    private List<ChildRecordInfo> list;

    /** The list is kept, not copied, so the caller's later additions show after notify. */
    public ChildRecordAdapter(Context context, List<ChildRecordInfo> list) {
        this.context = context;
        this.list = list != null ? list : new ArrayList<ChildRecordInfo>();
    }

    /** Replaces the shown records (null means none) and redraws. */
    public void getInstance(List<ChildRecordInfo> list) {
        this.list = list != null ? list : new ArrayList<ChildRecordInfo>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ChildRecordInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the record's id rather than its position, so it stays with the record when
        // the list is replaced or reordered.
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows inflate item_record_all; the tag keeps the name view for recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_record_all, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = list.get(position).getRecordname();
        // A record without a name shows an empty row rather than text left over from a recycled
        // row.
        holder.tv_name.setText(name == null ? "" : name);
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_name;
    }
}
