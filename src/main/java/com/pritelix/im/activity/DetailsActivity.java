/*
 * Contact-picker screen. It loads contacts from the local database, removes given member ids and
 * the id 10000, sorts the rest by letter and shows them in a checkable list with a letter side bar
 * and a search box. Checked rows collect in ids. invatidFriend reads the event extra and then
 * creates a group chat, creates a friend group after asking for a name in a dialog, returns the
 * selected ids to the caller, or invites them to an existing group. Server replies are parsed for
 * errCode 0000; on success local records are written and the screen finishes, and on failure the
 * selection is cleared.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pritelix.im.apimodule.FriendRequesManager;
import com.pritelix.im.apimodule.GroupRequestManager;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.bean.FriendGroupsBean;
import com.pritelix.im.bean.chat.SelfGroups;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.FriendGroupsDao;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.manager.LoginManager;
import com.pritelix.im.push.PushObserable;
import com.pritelix.im.utils.CharacterParser;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.ContactCompare;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PinyinUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.utils.TimeHelper;
import com.pritelix.im.widget.EditTextWithDel;
import com.pritelix.im.widget.SideBar;
import com.pritelix.im.widget.UpdateDialog;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class DetailsActivity extends BaseActivity {
    @Bind(R.id.checkbox)
    public CheckBox isCreate;
    @Bind(R.id.et_search)
    public EditTextWithDel etSearch;
    private ListView lvFriends;
    private List<Integer> putUserIds;
    /**
     * Logged-in user id from preferences, or "no" when none is stored; createFriendGroup sends it
     * as userId.
     */
    private String userIds;
    /**
     * Group id from the put_group_id extra; invalidToSelfGroup sends nothing while it is null.
     */
    private String userIdOrGropId;
    /**
     * Contacts the user has checked. The row listeners add and remove entries, and a failed
     * request or onDestroy clears it.
     */
    private List<ContactBean> ids;
    /**
     * Mode string from the event_groupchat extra; invatidFriend and excuteResult branch on it.
     */
    private String event;
    private String targetId;
    DetailAdapter detailAdapter;
    /**
     * List the adapter currently shows. publishResults replaces it with each filter result, so it
     * can be a different object from the one initsizeData built.
     */
    private List<ContactBean> datas;
    private List<ContactBean> datas2;

    @Bind(R.id.txtBarName)
    public TextView txtBarName;//顶部标题

    @Bind(R.id.sidrbar)
    public SideBar sideBar;
    private String searchContent;
    /**
     * Sorted contacts left after member removal; the search always filters this list, never the
     * shown one.
     */
    private List<ContactBean> cotyList;

    private DetailAdapter.NameFilter mFilter;

    /**
     * User ids to leave out of the list; the groupMemberIds extra replaces this initial empty
     * list.
     */
    private ArrayList<String> memberids = new ArrayList<>();

    private CharacterParser characterParser;

    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_detail);
    }

    /**
     * Reads the intent extras and wires the bar button, side bar and search box. The side bar
     * listener uses detailAdapter, which initsizeData assigns.
     */
    @Override
    protected void initsizeChildView() {

        userIds = PrefUtils.getString(this, Constants.LOING_USER_ID, "no");


        // The left bar button starts MainActivity rather than finishing this screen.
        findViewById(R.id.imgBarleft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DetailsActivity.this, MainActivity.class));
            }
        });



        //跳到此处的标志
        targetId = getIntent().getStringExtra("contactId");
        Log.e("DetailActivity:", "IDS" + targetId);


        lvFriends = (ListView) findViewById(R.id.listTetails);

        event = getIntent().getStringExtra("event_groupchat");
        userIdOrGropId = getIntent().getStringExtra("put_group_id");
        memberids = getIntent().getStringArrayListExtra("groupMemberIds");

        characterParser = CharacterParser.getInstance();
        putUserIds = getIntent().getIntegerArrayListExtra("put_userid");
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                Log.e("toast", "datas:" + s);
                // The touched letter becomes a char code and maps to the first row whose sort
                // letter starts with it. On -1 there is no such row and the list does not move.
                int position = detailAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lvFriends.setSelection(position);
                }
            }
        });


        etSearch.setHint("搜索好友");
        ids = new ArrayList<ContactBean>();
        // Title changes and the search watcher are installed only when an event was passed. Other
        // events, such as the add-friend-group one, keep the checkbox visible and the default
        // title.
        if (event != null) {
            if (event.equals("event_groupchat")) {
                isCreate.setVisibility(View.GONE);
                txtBarName.setText("创建群聊");

            } else if (event.equals("event_friend_group")) {
                isCreate.setVisibility(View.GONE);
                etSearch.setHint("搜索好友");
                txtBarName.setText("创建好友分组");

            } else if (Constants.INVALID_ADD_SELF_GROUP.equals(event)) {
                isCreate.setVisibility(View.GONE);
                etSearch.setHint("搜索好友");
                txtBarName.setText("邀请好友加入群聊");
            }


            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke re-runs the filter over cotyList with the full current text.
                    filterData(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

    }

    /**
     * Builds the list. It loads contacts, drops excluded ids, sets sort letters, sorts, copies the
     * result into cotyList and only then creates the adapter, so the filter and side bar see the
     * prepared data.
     */
    @Override
    protected void initsizeData() {
        // Two lists come from the same query: datas backs the adapter after members are removed,
        // while cotyList ends up holding the same remaining contacts and is what the search
        // filters over.
        datas = ContactDao.getInstance().queryByType();

        cotyList = new ArrayList<ContactBean>();
        cotyList.addAll(datas);
        if (memberids == null) {
            memberids = new ArrayList<>();
        }
        // 10000 is always appended, so a contact with that user id never shows, even when no
        // member ids were passed.
        memberids.add("10000");
        if (memberids != null && memberids.size() > 0) {

            Log.e("DetailsActiviyt", "ids" + memberids.toString());
            if (memberids.size() > 0) {
                for (int i = 0; i < memberids.size(); i++) {
                    for (int j = 0; j < datas.size(); j++) {
                        // Member ids are strings and user ids are numbers, so each user id is
                        // turned into a string before comparing.
                        if (memberids.get(i).equals(String.valueOf(datas.get(j).getUserid()))) {
                            datas.remove(j);
                        }
                    }
                }
            }
        }
        for (int i = 0; i < datas.size(); i++) {
            // Without a surname the sort letter comes from the user id text; otherwise it comes
            // from the display name.
            if (datas.get(i).getSurname() == null) {
                datas.get(i).setSortLetters(PinyinUtils.getLitter(String.valueOf(datas.get(i).getUserid())));
            } else {
                datas.get(i).setSortLetters(PinyinUtils.getLitter(datas.get(i).getNames()));
            }
        }
        Collections.sort(datas, new ContactCompare());
        // cotyList is refilled with the sorted remaining contacts so an empty search restores
        // exactly the list that was shown first.
        cotyList.clear();
        cotyList.addAll(datas);
        detailAdapter = new DetailAdapter();
        lvFriends.setAdapter(detailAdapter);
    }


    /**
     * Finishes after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private List<ContactBean> getDatas(List<ContactBean> datas, List<Integer> ids) {


        if (datas == null || datas.size() == 0) {
            return null;
        } else {
            List<ContactBean> findidsDatas = new ArrayList<>();
            return findidsDatas;
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Acts on the selection according to event. An empty selection only shows a toast. In the
     * friend-group case the group name sent is the trimmed dialog text. In the add-friend-group
     * case no request is made: the ids go back as a comma list under put_group_id with
     * RESULT_CODE_ADD_FRIENDGROUP and the screen finishes.
     */
    public void invatidFriend(View back) {
        if (ids == null || ids.size() == 0) {
            Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
        } else {
            if (event.equals("event_groupchat")) {
                createGroupChat();
            } else if (event.equals("event_friend_group")) {
                getFriendGroupName();
                final UpdateDialog dialog = new UpdateDialog(this);
                dialog.setEditHint("输入新的分组名称：");
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        createFriendGroup(dialog.getEditText().getText().toString().trim());
                    }
                });
                dialog.setNativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else if (event.equals(Constants.EVENT_ADD_FRIEND_GROUP)) {
                Intent intent = new Intent(this, FriendGroupActivity.class);
                intent.putExtra("put_group_id", getUseridsForGroup(ids));

                setResult(Constants.RESULT_CODE_ADD_FRIENDGROUP, intent);
                finish();
            } else if (Constants.INVALID_ADD_SELF_GROUP.equals(event)) {
                invalidToSelfGroup();
            }
        }
    }

    /**
     * Any exception during filtering, for example from a null adapter, is dropped and the list
     * stays as it was.
     */
    private void filterData(String filterStr) {
        try {
            detailAdapter.getFilter().filter(filterStr);
        } catch (Exception e) {

        }
    }

    /**
     * 邀请用户加入群聊
     */
    private void invalidToSelfGroup() {
        // Does nothing unless both the group id and the user id are known. The invite list does
        // not include the current user, and the reply goes to excuteResultselfGroup.
        String userId = PrefUtils.getUserId(this);
        if (userIdOrGropId != null && userId != null) {
            if (ids.size() == 0) {
                MyToast.show(this, "请选择联系人");
            } else {
                GroupRequestManager.invalidUser(userId, userIdOrGropId, getUserids(ids, false),
                        PrefUtils.getCookie(this), new FriendRequesManager.OnResponseListener() {
                            @Override
                            public void onResPonseCallBack(String conent, Response response, List<ContactBean> datas) {
                                excuteResultselfGroup(conent);

                            }
                        });
            }
        }
    }

    /**
     * Success is errCode 0000, which shows a toast and finishes. Any other code clears the
     * selection and shows a failure toast. A reply that is not JSON or has no errCode is only
     * logged, and the screen stays open.
     */
    public void excuteResultselfGroup(String conent) {


        try {
            JSONObject jo = new JSONObject(conent);

            String errCode = jo.getString("errCode");

            if (TextUtils.equals(errCode, "0000")) {
                Toast.makeText(this, "邀请成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                if (ids.size() > 0) {
                    ids.clear();
                }
                Toast.makeText(this, "邀请失败", Toast.LENGTH_SHORT).show();

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the trimmed text of the search field.
     */
    private String getFriendGroupName() {
        String groupName = null;

        if (etSearch.getText().toString() == null) {

            Toast.makeText(this, "请设置分组名称", Toast.LENGTH_SHORT).show();
        } else {
            groupName = etSearch.getText().toString().trim();
        }
        return groupName;
    }


    /**
     * 创建分组
     *
     * @param groupName
     */
    private void createFriendGroup(final String groupName) {
        // Posts userId, the selected ids without the current user, and the name as JSON. The
        // stored cookie goes after a fixed prefix in the cookie header. groupName is passed on so
        // excuteResult can save the group locally.
        HashMap<Object, Object> parmsString = new HashMap<>();
        parmsString.put("userId", userIds);
        parmsString.put("userIds", getUserids(ids, false));
        parmsString.put("name", groupName);
        JSONObject jsonObject = new JSONObject(parmsString);
        String cookie = PrefUtils.getString(this, "COOKIE", "");
        OkHttpUtils.post("https://www.im-service.example/api/10011014").tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        excuteResult(s, groupName);
                    }
                });
    }

    /**
     * 创建群聊
     */
    private void createGroupChat() {
        // The group name comes from the selected contacts. userIds has the current user first, for
        // example self 5 with picks 3 and 7 gives "5,3,7". type and location are fixed values. The
        // reply goes to excuteResult with no group name.
        HashMap<Object, Object> parmsString = new HashMap<>();
        parmsString.put("groupName", String.valueOf(GroupRequestManager.getGroupChatNameFromIds(this, ids)));
        parmsString.put("userIds", getUserids(ids, true));
        parmsString.put("type", "1");
        parmsString.put("location", "北京东城");
        //将其转化为json数据
        JSONObject jsonObject = new JSONObject(parmsString);
        String cookie = PrefUtils.getString(this, "COOKIE", "");
        OkHttpUtils.post("https://www.im-service.example/api/10021001").tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String conent, Request request, Response response) {
                        excuteResult(conent, null);
                    }
                });
    }

    /**
     * 转换成用户ID,邀请用户
     *
     * @param ids
     * @return 字符串
     */
    public String getUseridsForGroup(List<ContactBean> ids) {
        // Joins the selected user ids with commas, then cuts at the last comma. For ids 3 and 7
        // the buffer holds "3,7," and the result is "3,7". Null or empty input gives null.
        String datas = null;
        if (ids == null || ids.size() == 0) {
            return null;
        } else {
            StringBuffer num = new StringBuffer();
            for (int i = 0; i < ids.size(); i++) {
                num.append(ids.get(i).getUserid() + ",");

            }
            datas = num.substring(0, num.lastIndexOf(","));

            datas = datas.toString();
        }
        return datas;
    }

    /**
     * 根据IDS来获取用户的
     *
     * @param ids
     * @return 字符串 IntegerArrayList -> id1 + ","+ id2+","+id3
     */
    public String getUserids(List<ContactBean> ids, boolean isappenSelf) {
        // Same join as getUseridsForGroup, but the current user's id can be put in front. An empty
        // selection still returns null even when isappenSelf is true.
        String datas = null;
        if (ids == null || ids.size() == 0) {
            return null;
        } else {
            StringBuffer num = new StringBuffer();
            if (isappenSelf) {
                String userId = PrefUtils.getUserId(this);
                num.append(userId + ",");
            }
            for (int i = 0; i < ids.size(); i++) {
                num.append(ids.get(i).getUserid() + ",");

            }
            datas = num.substring(0, num.lastIndexOf(","));

            datas = datas.toString();
        }
        return datas;
    }


    /**
     * 获取groupId,创建群聊成功之后
     *
     * @param s
     */
    private void excuteResult(String s, String groupName) {
        // Handles replies to both create calls. On errCode 0000 a group chat hands groupId and
        // groupImg to notifyOtherView. A friend group saves a local record when the name is not
        // empty, and every other event just finishes. org.json getString throws when a key is
        // missing, so such a reply is only logged and the screen stays open.
        try {
            Log.e("tag", "success" + s);
            JSONObject rpJson = new JSONObject(s);
            String errCode = rpJson.getString("errCode");

            Log.e("tag", "success" + errCode);
            if (TextUtils.equals(errCode, "0000")) {
                Toast.makeText(this, "创建成功", Toast.LENGTH_SHORT).show();

                if (event.equals("event_groupchat")) {
                    String groupid = rpJson.getString("groupId");
                    String groupImage = rpJson.getString("groupImg");
                    notifyOtherView(groupid, groupImage);

                } else if (Constants.INVALID_ADD_SELF_GROUP.equals(event)) {
                    Log.e("LOginID： ", "邀请成功");
                    finish();
                } else if (event.equals("event_friend_group")) {

                    String groupid = rpJson.getString("groupId");
                    String userId = PrefUtils.getUserId(this);
                    if (!TextUtils.isEmpty(groupName)) {
                        FriendGroupsDao.getInstance().addOrUpateFriendGroup(FriendGroupsBean.Builder.setTargetId(groupid)
                                .setGroupName(groupName).setUserId(userId)
                                .build());
                    }

                    Log.e("LOginID： ", "创建分组成功");
                    finish();
                } else {
                    finish();
                }

            } else {
                // A failed create clears the selection so the next attempt starts empty.
                if (ids.size() > 0) {
                    ids.clear();
                }
                Toast.makeText(this, "创建失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置成功之后进行添加数据操作
     *
     * @param groupid
     * @param groupImage
     */
    private void notifyOtherView(String groupid, String groupImage) {
        // Uses the same name helper as createGroupChat, so the local name matches the posted
        // groupName. The new group is saved as a conversation with one unread message and passed
        // to PushObserable observers before the screen finishes. A timestamp that does not parse
        // as a long throws into excuteResult's catch.
        String targetName = GroupRequestManager.getGroupChatNameFromIds(this, ids);
        SelfGroups.Builder.setGroupId(groupid)
                .setTargetName(targetName)
                .setHeadImageUrl(groupImage).build(true);


        FCConversation conversation = new FCConversation();

        conversation.setUnReadNum(1);
        conversation.setContent("创建群聊成功");
        conversation.setAction("3");

        conversation.setTarget_name(targetName);
        conversation.setTargetId(groupid);
        conversation.setMEssagetypes(1);


        conversation.setGroupImage(groupImage);

        conversation.setTimestamp(Long.parseLong(TimeHelper.getTime24()));
        SDLog.e("Details Activity: " + conversation.toString());
        FCConversationController.addOrUpdate(conversation);

        PushObserable.getInstance().notifyObservers(conversation);


        finish();
    }

    /**
     * The four bound fields are rebound to each new row in getView. Outside that call they only
     * point at the last row built.
     */
    class DetailAdapter extends BaseAdapter {
        @Bind(R.id.ivAvator)
        public ImageView userHea;
        @Bind(R.id.tv_name)
        public TextView userName;
        @Bind(R.id.txtWorld)
        public TextView txtWork;
        @Bind(R.id.checkboxInvited)
        public CheckBox checkBox;

        @Override
        public int getCount() {
            // A null list counts as empty instead of throwing.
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

        /**
         * Creates the NameFilter once and keeps it in the activity's mFilter, so every search
         * reuses it.
         */
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new NameFilter();
            }
            return mFilter;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // A new row is inflated on every call and convertView is never reused. Each row
            // therefore starts unchecked and gets its state only from the lines below.
            View view = LayoutInflater.from(DetailsActivity.this).inflate(R.layout.activity_contact_item, null);
            ButterKnife.bind(this, view);
            checkBox.setVisibility(View.VISIBLE);
            TextView txtName = (TextView) view.findViewById(R.id.txtInvitedName);
            userName.setText(datas.get(position).getNames());
            CheckBox cbOK = (CheckBox) view.findViewById(R.id.checkboxInvited);
            if (datas.get(position).getHeadimgUrl() != null) {
                GlideUtils.getNormal(DetailsActivity.this, datas.get(position).getHeadimgUrl(), userHea);
            }
            // Restores the check from ids, which keeps selections across scrolling and searching;
            // matching uses ContactBean equality.
            if (ids.contains(datas.get(position))) {
                cbOK.setChecked(true);
            }
            // The current user's own row is always shown checked.
            String userId = LoginManager.getLoginUserId();
            if (userId.equals(String.valueOf(datas.get(position).getUserid()))) {
                cbOK.setChecked(true);
            }
            // The listener is attached after the restoring setChecked calls, so restoring state
            // does not fire it and add duplicates to ids.
            cbOK.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        String userId = LoginManager.getLoginUserId();
                        if (userId.equals(String.valueOf(datas.get(position).getUserid()))) {
                            // Checking one's own row never adds it to ids.
                            return; //自己的情况
                        }
                        ids.add(datas.get(position));
                    } else {
                        if (ids.contains(datas.get(position))) {
                            ids.remove(datas.get(position));
                        }

                    }
                }
            });
            // The letter header shows only on the first row of each group. With sort letters A, A,
            // B, rows 0 and 2 show it and row 1 hides it.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                txtWork.setVisibility(View.VISIBLE);
                txtWork.setText(datas.get(position).getSortLetters());
            } else {
                txtWork.setVisibility(View.GONE);
            }
            return view;
        }


        /**
         * The section is the char code of the first sort letter, or -1 when none is set.
         */
        public int getSectionForPosition(int position) {
            return datas.get(position).getSortLetters() != null ? (int) datas.get(position).getSortLetters().charAt(0) : -1;
        }

        /**
         * Scans rows in order and returns the first whose uppercased first sort letter equals the
         * code. It returns -1 when no row matches and 0 when there is no list.
         */
        public int getPositionForSection(int sectionIndex) {

            if (datas != null) {
                for (int i = 0; i < datas.size(); i++) {
                    String sortStr = datas.get(i).getSortLetters();
                    char firstChar = sortStr.toUpperCase().charAt(0);
                    if (firstChar == sectionIndex) {
                        return i;
                    }
                }

                return -1;

            } else {
                return 0;
            }
        }

        /**
         * Replaces the shown contents in place and redraws.
         */
        public void updateListView(List<ContactBean> list) {

            if (datas != null) {
                datas.clear();
            }
            datas.addAll(list);
            notifyDataSetChanged();
        }


        private class NameFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on Filter's worker thread and stores the query in the activity field
                // searchContent.
                searchContent = charSequence.toString();
                FilterResults results = new FilterResults();
                List<ContactBean> mfilterDatas = new ArrayList<>();

                if (charSequence == null || charSequence.length() == 0) {
                    // An empty query shows a copy of cotyList, which already excludes existing
                    // members.
                    mfilterDatas.addAll(cotyList);

                } else {
                    mfilterDatas.clear();
                    for (int i = 0; i < cotyList.size(); i++) {

                        ContactBean contact = cotyList.get(i);
                        // A contact matches if the query appears anywhere in the name, ignoring
                        // case, or if the name's spelling from characterParser starts with it. For
                        // example, query "nn" matches "Anna".
                        if ((contact.getNames().toUpperCase().indexOf(searchContent.toString().toUpperCase()) != -1) || characterParser.getSelling(contact.getNames()).toUpperCase().startsWith(searchContent.toString().toUpperCase())) {
                            SDLog.e("contact datas" + cotyList.get(i));
                            mfilterDatas.add(cotyList.get(i));
                        }

                    }
                }
                results.values = mfilterDatas;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread and makes the filter result the shown list, sorted again.
                // An empty result invalidates the list instead of just refreshing it.
                datas = (List<ContactBean>) filterResults.values;
                Collections.sort(datas, new ContactCompare());
                if (datas.size() > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Releases the bound views and drops the selection when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        if (ids.size() > 0) {
            ids.clear();
        }
    }
}
