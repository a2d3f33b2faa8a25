/*
 * Shows two lists of groups read from local storage, family groups and the user's own groups, and
 * opens a chat when one is tapped. initGroups queries both DAOs on a pool thread and stores the
 * results in the shared fields datas and familyGroupDatas. It then posts a task that reveals the
 * section headers and attaches fresh adapters. Both adapters read those fields on every call
 * rather than holding copies, so a click position maps straight into the list its row came from.
 * initFamilyGroups can fetch family groups from the server, save them through GroupDao and refresh
 * that list.
 */
package com.pritelix.im.activity;

import android.content.Intent;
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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritelix.im.R;
import com.pritelix.im.apimodule.FriendRequesManager;
import com.pritelix.im.apimodule.GroupRequestManager;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.GroupBean;
import com.pritelix.im.bean.chat.SelfGroups;
import com.pritelix.im.bean.response.ResponseMyGroups;
import com.pritelix.im.db.dao.GroupDao;
import com.pritelix.im.db.dao.SelfGroupDao;
import com.pritelix.im.manager.LoginManager;
import com.pritelix.im.manager.ThreadPoolFactory;
import com.pritelix.im.manager.UIHelper;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;

import java.util.List;

import okhttp3.Response;

/**
 * 群组列表
 */
public class MyGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Bound to R.id.listData; it lists the own groups held in datas.
     */
    @Bind(R.id.listData)
    public ListView listView;
    @Bind(R.id.listFamilyGroup)
    public ListView listFamilyGroup;
    @Bind(R.id.txtBarName)
    public TextView txtBarName;
    /**
     * Header above the family-group list, made visible only once that list has entries; the
     * own-group header below follows the same rule.
     */
    @Bind(R.id.txtOne)
    TextView txtFamilyName;
    @Bind(R.id.txtTwee)
    TextView txtSelfGoupName;
    /**
     * Own groups from SelfGroupDao. The field stays null until the background load of initGroups
     * finishes, and getCount treats null as an empty list.
     */
    private List<SelfGroups> datas;
    /**
     * Family groups, filled either from GroupDao in initGroups or from the server reply in
     * excuteResultss.
     */
    private List<GroupBean> familyGroupDatas;

    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_mygroups);
        // Binding must follow setContentView so the IDs resolve, and must come before every use of
        // the annotated fields below.
        ButterKnife.bind(this);
        txtBarName.setText("群组列表");
    }

    @Override
    protected void initsizeChildView() {
        initGroups();
    }

    private void initGroups() {
        // Both IDs are only written to the log; the queries below take no user argument.
        final String locaUseriD = PrefUtils.getUserId(this);
        String ftUserId = LoginManager.getLoginUserId();
        SDLog.e("MyGroupActiviy is groupsis " + locaUseriD + "ftUserID： " + ftUserId);
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {

                datas = SelfGroupDao.getInstance().queryByAll();
                familyGroupDatas = GroupDao.newInstance().queryByAll();
                // The view changes are posted through UIHelper.postSafelyTask rather than made on
                // the pool thread that ran the queries.
                UIHelper.postSafelyTask(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result leaves the header in its layout state. The
                        // adapter is still attached and reports zero rows.
                        if (familyGroupDatas != null && familyGroupDatas.size() > 0) {
                            SDLog.e("FamilyGroup Ddata: " + familyGroupDatas.size());
                            txtFamilyName.setVisibility(View.VISIBLE);
                        }
                        listFamilyGroup.setAdapter(new FamilyGroupAdapter());
                        listView.setAdapter(new MyGroupAdapter());

                        if (datas != null && datas.size() > 0) {
                            SDLog.e("SelfGroups  Ddata: " + datas.size());
                            txtSelfGoupName.setVisibility(View.VISIBLE);

                        }
                        listView.setAdapter(new MyGroupAdapter());
                    }
                });
            }
        });
    }

    public void initFamilyGroups() {
        String usr = PrefUtils.getUserId(this);
        // Asks GroupRequestManager for groups with the argument "3", the stored user ID and the
        // session cookie. Only the reply body is handed on, to excuteResultss; the Response and
        // contact list passed to the callback are ignored.
        GroupRequestManager.requestAllFailyDiscusGroups(usr, "3", PrefUtils.getCookie(this)
                , new FriendRequesManager.OnResponseListener() {
                    @Override
                    public void onResPonseCallBack(String content, Response response, List<ContactBean> contactBean) {
                        excuteResultss(content);
                    }
                });
    }


    private void excuteResultss(String content) {
        // initGroups starts a fresh local reload on a pool thread before the reply is parsed. When
        // that reload's posted task runs, it assigns familyGroupDatas from GroupDao again and
        // rebuilds both adapters.
        initGroups();
        ResponseMyGroups familyGroups = GsonUtils.parseJson(content, ResponseMyGroups.class);
        // A missing reply, group list or group3 is skipped before the size of group3 is read.
        if (familyGroups != null && familyGroups.getGroupList() != null
                && familyGroups.getGroupList().getGroup3() != null
                && familyGroups.getGroupList().getGroup3().size() > 0) {
            // The fetched groups replace the list in memory, are added to storage through
            // GroupDao.addCollections, and a new adapter redraws the family list. A reply with no
            // groups changes nothing here.
            familyGroupDatas = familyGroups.getGroupList().getGroup3();
            SDLog.e("MyGroupActivity saveFamilyGroups ");

            GroupDao.addCollections(familyGroups.getGroupList().getGroup3());
            SDLog.e("FamilyGroup Ddata: " + familyGroupDatas.size());
            listFamilyGroup.setAdapter(new FamilyGroupAdapter());
        }
    }


    private void excuteResult(String content) {
        ResponseMyGroups responseMyGroups = GsonUtils.parseJson(content, ResponseMyGroups.class);
        if (responseMyGroups.getGroupList() != null) {
            if (responseMyGroups.getGroupList().getGroup1().size() > 0) {
                SDLog.e("MyGroupActivity saveSelfGroup ");
                GroupDao.addCollections(responseMyGroups.getGroupList().getGroup1());
            }
            listView.setAdapter(new MyGroupAdapter());
        }
    }

    @Override
    protected void initsizeData() {
        // Uses listView and listFamilyGroup, so initsizeContentView must already have bound these
        // views.
        listView.setOnItemClickListener(this);
        // Family-list taps get their own listener because the activity's onItemClick indexes
        // datas, the own-group list.
        listFamilyGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getToChat(position);
            }
        });

    }

    public void getToChat(int postion) {
        // postion indexes familyGroupDatas. It matches the tapped row as long as that field is
        // reassigned only together with a new FamilyGroupAdapter, as initGroups and excuteResultss
        // do.
        GroupBean bean = familyGroupDatas.get(postion);
        if (bean != null) {
            Intent intent = new Intent(this, ChatActivity.class);
            // The chat screen gets the group ID as text, the group name, and action "6"; own
            // groups send "3" instead.
            intent.putExtra("contactId", String.valueOf(bean.getGroupid()));
            intent.putExtra("nikname", bean.getGroupname());
            intent.putExtra("action", "6");
            startActivity(intent);
            finish();
        }
    }

    @OnClick(R.id.imgBarleft)
    public void close() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        jump();
    }

    private void jump() {

    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only listView reaches this method, so position indexes datas. The Intent mirrors
        // getToChat but carries action "3".
        SelfGroups bean = datas.get(position);
        if (bean != null) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("contactId", String.valueOf(bean.getGroupid()));
            intent.putExtra("nikname", bean.getGroupname());
            intent.putExtra("action", "3");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Adapter for the own-group list. It keeps no data of its own and reads the activity's datas
     * field.
     */
    class MyGroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Only getCount guards against a null list; the list calls the other methods only for
            // positions below this count.
            return datas == null ? 0 : datas.size();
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
            SelfGroups contactBean = datas.get(position);
            // convertView is not reused. Every call inflates a new row with no parent and binds
            // this adapter's fields to it, so the fields always refer to the row being built.
            View inflate = LayoutInflater.from(MyGroupActivity.this).inflate(R.layout.activity_conversation_item, null);
            ButterKnife.bind(this, inflate);
            // Both lists share the conversation-item layout, so its checkbox and content label are
            // hidden here.
            checkBox.setVisibility(View.GONE);
            userContent.setVisibility(View.GONE);
            // A null name leaves the label with the layout's default text.
            if (contactBean.getGroupname() != null) {
                userName.setText(String.valueOf(contactBean.getGroupname()));
            }
            // A non-empty URL loads the avatar through GlideUtils; otherwise the group-create
            // default image is set as the view's background.
            if (!TextUtils.isEmpty(contactBean.getHeadimgUrl())) {
                GlideUtils.getNormal(MyGroupActivity.this, contactBean.getHeadimgUrl(), userHea);
            } else {
                userHea.setBackgroundResource(R.mipmap.abc_group_create_default);
            }
            return inflate;
        }

        @Bind(R.id.mConversationContentLabel)
        public TextView userContent;
        @Bind(R.id.mConversationUsernameLabel)
        public TextView userName;
        @Bind(R.id.mConversationAvatarImg)
        public ImageView userHea;
        @Bind(R.id.checkboxInvited)
        public CheckBox checkBox;

    }


    /**
     * Same row logic as MyGroupAdapter, but over familyGroupDatas and with a different default
     * avatar.
     */
    class FamilyGroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return familyGroupDatas == null ? 0 : familyGroupDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return familyGroupDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupBean contactBean = familyGroupDatas.get(position);
            View inflate = LayoutInflater.from(MyGroupActivity.this).inflate(R.layout.activity_conversation_item, null);
            ButterKnife.bind(this, inflate);
            checkBox.setVisibility(View.GONE);
            userContent.setVisibility(View.GONE);
            if (contactBean.getGroupname() != null) {
                userName.setText(String.valueOf(contactBean.getGroupname()));
            }
            if (!TextUtils.isEmpty(contactBean.getHeadimgUrl())) {
                GlideUtils.getNormal(MyGroupActivity.this, contactBean.getHeadimgUrl(), userHea);
            } else {
                // The family-chat default image is used where the own-group list uses the
                // group-create one.
                userHea.setBackgroundResource(R.mipmap.abc_familychat_default);
            }
            return inflate;
        }

        @Bind(R.id.mConversationContentLabel)
        public TextView userContent;
        @Bind(R.id.mConversationUsernameLabel)
        public TextView userName;
        @Bind(R.id.mConversationAvatarImg)
        public ImageView userHea;
        @Bind(R.id.checkboxInvited)
        public CheckBox checkBox;
    }
}
