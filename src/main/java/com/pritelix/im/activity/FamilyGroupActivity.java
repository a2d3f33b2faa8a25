/*
 * Lists the user's family groups and opens a chat for the one tapped. initsizeData starts
 * initGroups, which asks GroupRequestManager for groups with type "3" using userId and the stored
 * cookie. excuteResult parses the response, keeps its group3 list in datas and attaches a
 * MyGroupAdapter. Tapping a row reads that same datas list by position and launches ChatActivity
 * with the group's id and name.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritelix.im.apimodule.FriendRequesManager;
import com.pritelix.im.apimodule.GroupRequestManager;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.GroupBean;
import com.pritelix.im.bean.response.ResponseMyGroups;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.PrefUtils;

import java.util.List;

import okhttp3.Response;

public class FamilyGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @Bind(R.id.listData)
    public ListView listView;
    @Bind(R.id.txtBarName)
    public TextView txtBarName;
    /**
     * Backs both the adapter and onItemClick; stays null until a response containing a group list
     * arrives.
     */
    private List<GroupBean> datas;

    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_mygroups);
        ButterKnife.bind(this);
        txtBarName.setText("家族");
    }

    @Override
    protected void initsizeChildView() {

    }

    private void initGroups() {
        PrefUtils.getString(FamilyGroupActivity.this, Constants.FAMILY_ID, "no");
        GroupRequestManager.requestAllFailyDiscusGroups(userId, "3",
                PrefUtils.getCookie(FamilyGroupActivity.this), new FriendRequesManager.OnResponseListener() {
                    @Override
                    public void onResPonseCallBack(String content, Response response, List<ContactBean> contactBean) {
                        excuteResult(content);
                    }
                });
    }

    private void excuteResult(String content) {
        // onDestroy unbinds and nulls listView, so a response that arrives after the screen is
        // gone is dropped here instead of touching released views.
        if (listView == null) {
            return;
        }
        ResponseMyGroups groups = GsonUtils.parseJson(content, ResponseMyGroups.class);
        // A body that cannot be parsed, or one without a group list, leaves the previous list and
        // adapter in place.
        if (groups != null && groups.getGroupList() != null) {
            datas = groups.getGroupList().getGroup3();
            MyGroupAdapter adapter = new MyGroupAdapter();
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void initsizeData() {
        initGroups();
        // Needs listView to be bound already, which initsizeContentView does through
        // ButterKnife.bind.
        listView.setOnItemClickListener(this);
    }

    @OnClick(R.id.imgBarleft)
    public void close() {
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
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes datas directly because the adapter shows datas in the same order,
        // so row 0 is datas.get(0).
        GroupBean bean = datas.get(position);
        if (bean != null) {
            Intent intent = new Intent(FamilyGroupActivity.this, ChatActivity.class);
            intent.putExtra("contactId", String.valueOf(bean.getGroupid()));
            intent.putExtra("nikname", bean.getGroupname());
            intent.putExtra("action", "6");
            startActivity(intent);
            // Finishing here means leaving the chat does not return to this list.
            finish();
        }
    }

    class MyGroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Both branches yield datas.size(), so an empty list gives zero rows.
            return datas.size() == 0 ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupBean contactBean = datas.get(position);
            View inflate = LayoutInflater.from(FamilyGroupActivity.this).inflate(R.layout.activity_conversation_item, null);
            // Binds the adapter's own fields to this freshly inflated row, so the fields below
            // refer to the row being built until the next getView call rebinds them.
            ButterKnife.bind(this, inflate);
            checkBox.setVisibility(View.GONE);
            userContent.setVisibility(View.GONE);

            // A null group name leaves the label with the layout's default text.
            if (contactBean.getGroupname() != null) {
                userName.setText(String.valueOf(contactBean.getGroupname()));
            }
            userHea.setBackgroundResource(R.mipmap.abc_group_create_default);
            return inflate;
        }

        @Bind(R.id.mConversationAvatarImg)
        public ImageView userHea;
        @Bind(R.id.mConversationUsernameLabel)
        public TextView userName;
        @Bind(R.id.mConversationContentLabel)
        public TextView userContent;
        @Bind(R.id.checkboxInvited)
        public CheckBox checkBox;
    }
}
