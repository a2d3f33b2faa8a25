/*
 * Lists stored system messages on one screen. initsizeData loads them from SystemMessaeDao,
 * setAdapter builds a row adapter over that same list, and the adapter is then attached to the
 * recycler view. Each row shows the sender name and a text built by SystemMsgContentBuilder. Every
 * pause of the screen marks the system-message conversation as read.
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritelix.im.R;
import com.pritelix.im.adapter.custome.SundayBaseAdapter;
import com.pritelix.im.adapter.custome.SundayRecyclerView;
import com.pritelix.im.adapter.custome.SundayViewHolder;
import com.pritelix.im.bean.chat.NewFriendMsg;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.SystemMessaeDao;
import com.pritelix.im.push.SystemMsgContentBuilder;
import com.pritelix.im.utils.GlideUtils;

import java.util.List;

public class NewFriendActivity extends BaseActivity {
    @Bind(R.id.listNewFriend)
    public SundayRecyclerView listView;
    private List<NewFriendMsg> datas;
    @Bind(R.id.txtBarName)
    public TextView txtnames;
    private SundayBaseAdapter<NewFriendMsg> adapter;
    private String type;
    private String INVATORTO_FAMILY = "2";
    private String invatorto_family;

    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_new_friend);
        ButterKnife.bind(this);
        txtnames.setText("系统消息");
    }

    @Override
    protected void initsizeChildView() {


    }

    @Override
    protected void initsizeData() {
        queryDateFromDb();
    }

    private void queryDateFromDb() {
        // Both arguments are the literal "22". The resulting list is shared by reference with the
        // adapter built next.
        datas = SystemMessaeDao.getInstance().queryAllByLocalType("22", "22");
        if (datas.size() > 0) {

            for (int i = 0; i < datas.size(); i++) {

            }
        }
        // setAdapter creates the adapter, so it must run before the adapter field is attached to
        // the list.
        setAdapter();
        Log.e("tag", "Agree" + datas.toString());
        if (datas != null) {
            listView.setAdapter(adapter);
        }

    }


    public void setAdapter() {
        adapter = new SundayBaseAdapter<NewFriendMsg>(this,
                R.layout.item_fragment_new_friend, datas) {
            @Override
            public void convertView(SundayViewHolder holder, NewFriendMsg newFriendMsg, int position) {

                // Rows use the friend-request layout, so its accept button and status label are
                // hidden.
                holder.setViewVisibility(R.id.btnAgree, View.GONE);
                holder.setViewVisibility(R.id.txtNewFriendStatus, View.GONE);
                ImageView imgSelfAvator = holder.getView(R.id.imgSelfAvator);
                // Every row loads the same fixed image URL, whatever the sender.
                GlideUtils.getNormal(NewFriendActivity.this, "http://203.0.113.10:8888/group1/M00/00/26/ezjwiVjHw3eAf5wdAAAKiAGmcN0498.png", imgSelfAvator);
                // An empty sender name clears the name text of the row.
                if (!TextUtils.isEmpty(newFriendMsg.getFromName())) {
                    holder.setText(R.id.txtNewName, newFriendMsg.getFromName());
                } else {
                    holder.setText(R.id.txtNewName, "");
                }
                // The body text is built from the whole message object by
                // SystemMsgContentBuilder.getContent.
                holder.setText(R.id.txtNewContent, SystemMsgContentBuilder.getContent(newFriendMsg));

            }
        };
    }

    @Override
    protected void onPause() {
        // Marks the conversation keyed "primary_key_system_msg" as read before the base pause. It
        // therefore runs each time the screen goes to the background or closes.
        FCConversationController.markAsRead("25", "primary_key_system_msg");
        super.onPause();
    }

    @OnClick(R.id.imgBarleft)
    public void send() {
        jump();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        jump();
    }

    private void jump() {
        finish();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
