/*
 * Forwards a chat message to a recent conversation. The message arrives serialized under put_msg.
 * initsizeData loads recent conversations into the list through TransMitAdapter. Tapping a row
 * re-addresses the message to that conversation, stamps sender, family, a new key and the time,
 * and hands it to PushManager. The list rows and the click handler both index fcConversations, so
 * a tapped position picks the entry its row shows.
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritelix.im.R;
import com.pritelix.im.bean.ChatShowFunction;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.bean.FCMessage;
import com.pritelix.im.bean.chat.FamilyFriends;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.db.dao.FamilyFriendsDao;
import com.pritelix.im.manager.PushManager;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.utils.TimeHelper;
import com.pritelix.im.utils.UUIDUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友转发
 */

public class TransmitActivity extends BaseActivity {
    @Bind(R.id.txtBarName)
    public TextView txtbarNames;
    @Bind(R.id.chatFunctions)
    public ListView listView;
    /**
     * The message to forward; transmit changes this same object through its setters before sending
     * it.
     */
    private FCMessage fcMessage;
    private String myHomeid;
    private String familyName;
    private ArrayList<FCConversation> fcConversations;
    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_transmit);
        ButterKnife.bind(this);
        txtbarNames.setText("好友转发");
        // toString is called on the extra at once, so the intent must carry put_msg.
        fcMessage = (FCMessage) getIntent().getSerializableExtra("put_msg");
        SDLog.e("Transmit Msg: " + fcMessage.toString());
    }

    @OnClick(R.id.imgBarleft)
    public void close() {
        finish();
    }

    @Override
    protected void initsizeChildView() {

    }

    @Override
    protected void initsizeData() {
         fcConversations = FCConversationController.queryRecentConversation();
        listView.setAdapter(new TransMitAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added, so the click position indexes fcConversations
                // directly.
                transmit(fcConversations.get(position));
            }
        });
    }

    public void transmit(FCConversation conversation) {
        // Without a conversation or its action the message cannot be addressed, so the screen
        // shows a failure toast and closes without sending.
        if (conversation == null||TextUtils.isEmpty(conversation.getAction())){
            Toast.makeText(this,"转发失败!",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Both family values fall back to the literal no when nothing is stored, and that literal
        // is then written into the message.
        myHomeid = (String) PrefUtils.getString(this, Constants.FAMILY_ID, "no");
        familyName = (String) PrefUtils.getString(this, Constants.FAMILY_NAME, "no");
        fcMessage.setAction(conversation.getAction());
        fcMessage.setToName(conversation.getTarget_name());
        fcMessage.setToid(conversation.getTargetId());
        fcMessage.setFromid(PrefUtils.getUserId(this));
        // A fresh UUID key gives the forwarded message an identity of its own, separate from the
        // key it arrived with.
        fcMessage.setKey(UUIDUtils.generate());
        fcMessage.setFromName(fullname);
        fcMessage.setHomeName(familyName);
        fcMessage.setFromHome(myHomeid);
        // The time text is parsed with Long.parseLong, so getTime24 must return only digits or
        // this line throws.
        fcMessage.setTime(Long.parseLong(TimeHelper.getTime24()));
        try {
            // An exception from the send shows a retry toast and returns, leaving the screen open
            // so another conversation can be picked.
            PushManager.getInstance(this).changeLocalMsg(fcMessage,this);
        }catch (Exception e){
            e.printStackTrace();
            MyToast.show(this,"转发失败！请稍后再试!");
            return;
        }


        SDLog.e("trans mit msg befor"+fcMessage.toString());
        // The success toast and finish run only when the send did not throw.
        MyToast.show(this,"转发成功！");
        finish();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Inner class, so it reads the activity's fcConversations and inflates with the activity
     * context; its bound fields hold the views of whichever row was built last.
     */
    public class TransMitAdapter extends BaseAdapter {

        @Bind(R.id.ivAvator)
        public ImageView userHea;
        @Bind(R.id.tv_name)
        public TextView userName;
        @Bind(R.id.txtWorld)
        public TextView txtWork;
        @Bind(R.id.checkboxInvited)
        public CheckBox checkBox;
        private List<ChatShowFunction> datas;
        private ImageView avator;
        private TextView txtContent;
        private TextView txtTime;
        private TextView txtUnreadNum;

        @Override
        public int getCount() {
            return fcConversations == null ? 0 : fcConversations.size();
        }

        @Override
        public Object getItem(int position) {
            return fcConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call, and ButterKnife.bind then points the four fields
            // at it, so they refer to this row only while this call runs.
            View view = LayoutInflater.from(TransmitActivity.this).inflate(R.layout.activity_contact_item, null);
            ButterKnife.bind(this, view);
            // The checkbox and the work line are hidden, leaving the avatar and name visible in
            // each row.
            checkBox.setVisibility(View.GONE);
            txtWork.setVisibility(View.GONE);
            final FCConversation conversation= fcConversations.get(position);
            // The action code picks the avatar source: 2 loads the contact's head image, 5 the
            // stored family friend's home image, 6 and 3 fixed drawables set as the background, 7
            // the stored family image; other codes leave the layout's defaults.
            if (fcConversations.get(position).getAction().equals("2")) {
                // 好友
                ContactBean contactBean = ContactDao.getInstance().queryById(conversation.getTargetId());
                // A contact that is not found passes a null URL to GlideUtils instead of failing
                // here.
                GlideUtils.getNormal(TransmitActivity.this, contactBean == null ? null : contactBean.getHeadimgUrl(), userHea);
                userName.setText(conversation.getTarget_name());

            } else if (fcConversations.get(position).getAction().equals("5")) {
                // 友邻
                FamilyFriends familyFriends = FamilyFriendsDao.queryById(conversation.getTargetId());
                GlideUtils.getNormal(TransmitActivity.this, familyFriends.getHomeimgUrl(), userHea);
                userName.setText(conversation.getTarget_name());

            } else if (fcConversations.get(position).getAction().equals("6")) {
                // 友家
                userHea.setBackgroundResource(R.mipmap.abc_familychat_default);
                userName.setText(conversation.getTarget_name());
            } else if (fcConversations.get(position).getAction().equals("3")) {
                // 群聊
                userHea.setBackgroundResource(R.mipmap.abc_group_create_default);
                userName.setText(conversation.getTarget_name());
            } else if (fcConversations.get(position).getAction().equals("7")) {
                // 我家
                String homeImg = (String) PrefUtils.getString(TransmitActivity.this, Constants.FAMILY_IMAGE, "no");
                // The family image path comes from preferences and falls back to the literal no
                // when none is stored.
                GlideUtils.getNormal(TransmitActivity.this, homeImg, userHea);
            }
            return view;

        }
    }
}
