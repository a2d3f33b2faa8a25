/*
 * Binds an alphabetically sorted member list into pick-list rows and lets a side letter bar jump
 * to letters through the SectionIndexer methods. getView asks getSectionForPosition for a row's
 * first sort letter and getPositionForSection for the first row with that letter, and shows the
 * letter header only when both agree. The tick state comes from the row's flag or from membership
 * in the userIds string, which also disables the box. updateListView swaps the whole list, so any
 * filtering is done by the caller.
 */
package com.pritelix.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritelix.im.activity.R;
import com.pritelix.im.bean.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Alphabetical member pick list (R.layout.activity_contact_item) for the side-bar screens: a
 * letter header on the first row of each letter, avatar, name and a tick for flag == 1. Users
 * whose id is in userIds (",id1,id2,") are shown ticked and disabled.
 */
public class AllMemberAdapter extends BaseAdapter implements SectionIndexer {

    private final Context context;
    /**
     * Comma-wrapped id list, e.g. ",5,12,"; when null or empty, no row counts as an existing
     * member.
     */
    private final String userIds;
    private List<SortModel> list;

    public AllMemberAdapter(Context context, List<SortModel> list, String userIds) {
        this.context = context;
        // A null list becomes empty so getCount and the indexer never meet null; a given list is
        // kept, not copied.
        this.list = list != null ? list : new ArrayList<SortModel>();
        this.userIds = userIds;
    }

    /** Shows a new (filtered) list. */
    public void updateListView(List<SortModel> list) {
        this.list = list != null ? list : new ArrayList<SortModel>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SortModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows inflate the layout and look up views; recycled rows reuse the ViewHolder
        // stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_contact_item, parent, false);
            holder = new ViewHolder();
            holder.letter = (TextView) convertView.findViewById(R.id.txtWorld);
            holder.avatar = (ImageView) convertView.findViewById(R.id.ivAvator);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.check = (CheckBox) convertView.findViewById(R.id.checkboxInvited);
            if (holder.check != null) {
                // The list item click toggles selection; the box only shows it.
                holder.check.setClickable(false);
                holder.check.setFocusable(false);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortModel model = list.get(position);

        if (holder.letter != null) {
            int section = getSectionForPosition(position);
            // The header shows only on the first row of each letter. With sort letters A, A, B,
            // rows 0 and 2 get "A" and "B". Row 1 has section 'A', but getPositionForSection('A')
            // is 0, so its header is hidden. A section other than -1 means the sort letters are
            // non-empty, so substring(0, 1) always has a character.
            if (section != -1 && position == getPositionForSection(section)) {
                holder.letter.setVisibility(View.VISIBLE);
                holder.letter.setText(model.getSortLetters().substring(0, 1).toUpperCase());
            } else {
                holder.letter.setVisibility(View.GONE);
            }
        }
        if (holder.name != null) {
            holder.name.setText(model.getName() == null ? "" : model.getName());
        }
        if (holder.avatar != null) {
            if (TextUtils.isEmpty(model.getHeadimg())) {
                // Clearing cancels any load still pending for a recycled row, which would
                // otherwise overwrite the default picture.
                Glide.clear(holder.avatar);
                holder.avatar.setImageResource(R.mipmap.default_man);
            } else {
                Glide.with(context).load(model.getHeadimg()).dontAnimate()
                        .placeholder(R.mipmap.default_man).error(R.mipmap.default_man).into(holder.avatar);
            }
        }
        if (holder.check != null) {
            holder.check.setVisibility(View.VISIBLE);
            boolean member = isMember(model);
            // Existing members are always ticked and cannot be changed; other rows follow flag,
            // where only 1 means selected.
            holder.check.setEnabled(!member);
            holder.check.setChecked(member || model.getFlag() == 1);
        }
        return convertView;
    }

    private boolean isMember(SortModel model) {
        // Both commas are needed so that id 1 does not match inside ",12,": with ",5,12," and user
        // 1, the search for ",1," fails.
        return !TextUtils.isEmpty(userIds) && model.getUserid() != null
                && userIds.contains("," + model.getUserid() + ",");
    }

    /**
     * First position whose sort letter is section (compared upper-case), or -1 when no row has
     * that letter. Accepts a char, e.g. getPositionForSection('B').
     */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan in list order, so the result is the first match even if the list is not
        // fully sorted; getView calls it for every row it binds.
        for (int i = 0; i < list.size(); i++) {
            String letters = list.get(i).getSortLetters();
            if (!TextUtils.isEmpty(letters) && Character.toUpperCase(letters.charAt(0)) == Character.toUpperCase((char) section)) {
                return i;
            }
        }
        return -1;
    }

    /** Upper-case first sort letter of the row as a char code, or -1 when it has none. */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= list.size()) {
            return -1;
        }
        String letters = list.get(position).getSortLetters();
        return TextUtils.isEmpty(letters) ? -1 : Character.toUpperCase(letters.charAt(0));
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    private static class ViewHolder {
        TextView letter;
        ImageView avatar;
        TextView name;
        CheckBox check;
    }
}
