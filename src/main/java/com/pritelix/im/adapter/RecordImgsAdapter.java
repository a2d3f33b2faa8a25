/*
 * Shows a record's image attachments as a row of thumbnails, three at most until the user expands
 * it. The constructor fills pList with the first three attachments, or all of them if there are
 * three or fewer. getCount reports pList's size. getView sizes each cell from the saved window
 * width and loads the thumbnail for that position from mList. On the third cell, an overlay shows
 * the total count; tapping it copies every attachment into pList and refreshes the list.
 */
package com.pritelix.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelix.im.activity.R;
import com.pritelix.im.bean.RecordDesInfo;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordImgsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Total number of attachments at construction. It decides whether the third cell gets the
     * count overlay.
     */
    private int mSize;
    private List<RecordDesInfo.RecordListBean.AttachmentVoListBean> mList;
    /**
     * Items the adapter currently shows: the first three attachments, or all of them once the
     * overlay is tapped.
     */
    private List<RecordDesInfo.RecordListBean.AttachmentVoListBean> pList;
    /**
     * Saved window width in pixels, read from preferences under "WINDOW_WIDTH". It is 0 if nothing
     * was stored.
     */
    private int width;

    public RecordImgsAdapter(Context mContext, List<RecordDesInfo.RecordListBean.AttachmentVoListBean> attachmentVoList) {
        this.mContext = mContext;
        this.mList = attachmentVoList;
        pList = new ArrayList<>();
        // Example: with 5 attachments, pList gets indexes 0 to 2 and mSize is 5.
        if (mList.size() > 3) {
            for (int m = 0; m < 3; m++) {
                pList.add(mList.get(m));
            }
        } else {
            pList.addAll(mList);
        }
        this.mSize = mList.size();
        width = PrefUtils.getInt(mContext, "WINDOW_WIDTH", 0);
    }

    @Override
    public int getCount() {
        return pList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so callers cannot fetch attachments through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_record_img, null);
            holder = new ViewHolder();
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.iv_back = (ImageView) convertView.findViewById(R.id.iv_back);
            holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Example: a width of 1080 gives w = 1020, so each image is 340 wide and 316 tall.
        int w = width - 60;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w / 3, w / 3 - 24);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(w / 3, w / 3 - 24);

        holder.iv_img.setLayoutParams(layoutParams);
        holder.iv_back.setLayoutParams(layoutParams1);

        // Only the third cell gets the overlay, and only when the total is not exactly 3. Lists of
        // one or two never reach position 2.
        if (position == 2 && mSize != 3) {
            holder.iv_back.setVisibility(View.VISIBLE);
            holder.tv_size.setVisibility(View.VISIBLE);
            holder.tv_size.setText("共" + mList.size() + "张");
        }
        // After expansion pList holds more than three items, so every cell hides the overlay.
        if (pList.size() > 3) {
            holder.iv_back.setVisibility(View.INVISIBLE);
            holder.tv_size.setVisibility(View.INVISIBLE);
        }
        // Reads from mList by position, which is safe because pList is always a prefix of mList.
        // Example: "a.jpg" becomes "a_360x200.jpg"; paths that already carry the suffix are left
        // alone.
        String path = mList.get(position).getPath();
        if (!path.contains("_360x200.jpg")) {
            path = path.replace(".jpg", "_360x200.jpg");
        }
        // Clears the old image first so a reused view does not show the previous thumbnail while
        // the new one loads.
        holder.iv_img.setImageDrawable(null);
        GlideUtils.getNormalWithCache2(mContext, path, holder.iv_img);
        holder.iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pList.clear();
                pList.addAll(mList);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv_img;
        ImageView iv_back;
        TextView tv_size;
    }
}
