/*
 * Lets the user pick family friends from a sorted, searchable checkbox list, then either creates a
 * new family chat group or invites the picks into an existing group, as chosen by the intent's
 * action extra. Loading starts in initsizeData: the friend list is requested from the server,
 * friends already in the group are dropped, each friend gets a sort letter, and the adapter is
 * built. The selected friends live in ids, which the adapter's checkboxes and the confirm button
 * share. On a 0000 reply, a newly created group is saved as a conversation, announced to
 * observers, and the app returns to MainActivity; an invite just closes the screen.
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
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
import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.bean.GroupBean;
import com.pritelix.im.bean.chat.FamilyFriends;
import com.pritelix.im.bean.response.ResponseFamilyFriend;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.manager.LoginManager;
import com.pritelix.im.push.PushObserable;
import com.pritelix.im.utils.CharacterParser;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.ContactCompare;
import com.pritelix.im.utils.FamilyFriendConpare;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.utils.TimeHelper;
import com.pritelix.im.widget.EditTextWithDel;
import com.pritelix.im.widget.SideBar;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建群聊
 */
public class CreateFamilyGroupChat extends BaseActivity implements AdapterView.OnItemClickListener {
    @Bind(R.id.btnBarRight)
    public Button btnRight;
    @Bind(R.id.et_search)
    public EditTextWithDel etQuery;
    @Bind(R.id.lv_contact)
    public ListView recyclerView;
    @Bind(R.id.sidrbar)
    public SideBar sideBar;
    @Bind(R.id.dialog)
    public TextView dialog;
    @Bind(R.id.txtBarName)
    public TextView txtBarName;

    /**
     * Created only when the friend list arrives, so it stays null until then.
     */
    private GroupChatAdapter adapter;
    private CharacterParser characterParser;
    private ContactCompare pinyinComparator;
    private String stringExtra;

    /**
     * Rows currently shown; each filter result replaces it, so it can be a subset of cotyList.
     */
    private List<FamilyFriends> datas;
    /**
     * Friends ticked in the list, holding the same objects as the rows, so contains and remove
     * match row items. Its order decides which names go into a new group's name.
     */
    private ArrayList<FamilyFriends> ids;
    private String groupId;
    /**
     * Member ids from the intent; friends whose homeid matches one of them are left out of the
     * list.
     */
    private ArrayList<String> groupMemberIds;
    /**
     * Created lazily by getFilter and then reused for every search.
     */
    private GroupChatAdapter.NameFilter filter;
    /**
     * Full unfiltered friend list that searches run over; it is filled once, when the friends
     * load.
     */
    private List<FamilyFriends> cotyList = new ArrayList<>();
    /**
     * Kept after the create request so the saved conversation gets the same title that was sent.
     */
    private String familyChatNameFromIds;
    /**
     * Set to 3 for action 4 and to 4 for action 5; it stays null for any other action.
     */
    private String type;


    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_group_chat);
        ButterKnife.bind(this);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("确定");

        // Action 4 and action 5 create a new group under different titles, while familychat
        // invites into the group given by put_group_id. Any other value keeps the default title
        // and takes the create path.
        stringExtra = getIntent().getStringExtra("action");
        groupId = getIntent().getStringExtra("put_group_id");
        groupMemberIds = getIntent().getStringArrayListExtra("groupMemberIds");
        //是群组聊天
        if (stringExtra != null) {
            if (stringExtra.equals("4")) {
                txtBarName.setText("创建家庭讨论组");
                type = "3";
            } else if (stringExtra.equals("5")) {
                txtBarName.setText("创建家庭群聊");
                type = "4";
            }else if(stringExtra.equals("familychat")){
                txtBarName.setText("邀请家庭好友加入讨论组");
            }
        }

        etQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void fileterData(String filterStr) {

        // Android runs the filtering off the main thread and then replaces datas. The adapter
        // exists only after excuteResult has loaded the friends, so this must not run before that.
        adapter.getFilter().filter(filterStr);
    }

    @Override
    protected void initsizeChildView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new ContactCompare();
        // The side bar shows the letter being touched in this text view.
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(
                new SideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        Log.e("toast", "datas:" + s);
                    }
                });
    }

    @OnClick(R.id.imgBarleft)
    public void close() {

        finish();
    }

    private void jump() {
        jumActivity(MainActivity.class);
        finish();
    }

    @Override
    protected void initsizeData() {
        requestFrimyFriend();
    }

    /**
     * Both paths read ids, which requestFrimyFriend creates. An empty selection only shows a toast
     * and sends no request.
     */
    @OnClick(R.id.btnBarRight)
    public void createFamilyGroupChat() {

        //邀请家庭好友加入讨论组
        if ("familychat".equals(stringExtra)) {
            // Passing false leaves the user's own family id out of the invite list.
            String familyids = getFamilyids(ids, false);
            if (ids.size() == 0) {
                MyToast.show(this, "请选择联系人！");
            } else {
                GroupRequestManager.invalidUser(LoginManager.getFamilyId(), groupId, familyids, PrefUtils.getCookie(this), new FriendRequesManager.OnResponseListener() {
                    @Override
                    public void onResPonseCallBack(String response, okhttp3.Response response1, List<ContactBean> contactBean) {
                        excuteResults(response);
                    }
                });
            }
        } else {
            if (ids.size() == 0) {
                MyToast.show(this, "Family id is null");
            } else {

                // The group name is the user's family name followed by at most two of the selected
                // families.
                familyChatNameFromIds = getFamilyChatNameFromIds(ids);
                Map<Object, Object> params = new HashMap<Object, Object>();
                params.put("groupName", familyChatNameFromIds);
                // Passing true puts the stored own family id first. For example, own id 7 with
                // picks 12 and 34 gives 7,12,34.
                params.put("userIds", getFamilyids(ids, true));
                params.put("type", "3");

                JSONObject jsonObject = new JSONObject(params);
                // The stored session cookie goes into the cookie header; an empty string is used
                // when none is saved.
                String cookie = PrefUtils.getString(CreateFamilyGroupChat.this, "COOKIE", "");

                OkHttpUtils
                        .post("https://www.im-service.example/api/10021001")
                        .tag(this)
                        .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                        .postJson(jsonObject.toString())
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(boolean isFromCache, String s, Request request, okhttp3.Response response) {
                                excuteResults(s);
                            }
                        });
            }
        }
    }

    /**
     * Joins the names with 、 and cuts off the last separator. Family name A with picks B, C and D
     * gives A、B、C; with no picks the result is just A. A missing stored family name becomes no.
     */
    private String getFamilyChatNameFromIds(List<FamilyFriends> ids) {
        StringBuffer stringBuffer = new StringBuffer();
        String familyName = PrefUtils.getString(this, Constants.FAMILY_NAME, "no");
        stringBuffer.append(familyName+"、");
        if (ids.size() < 2) {
            for (int i = 0; i < ids.size(); i++) {
                stringBuffer.append(ids.get(i).getHomename() + "、");
            }
        } else {
            for (int i = 0; i < 2; i++) {
                stringBuffer.append(ids.get(i).getHomename() + "、");
            }
        }
        String familyIds = stringBuffer.substring(0, stringBuffer.lastIndexOf("、"));

        return familyIds.toString();
    }

    /**
     * Only errCode 0000 has any effect. Any other code, a body that is not JSON, or a missing
     * field leaves the screen as it is, and the JSON error is only printed.
     */
    private void excuteResults(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("errCode").equals("0000")) {
                //邀请家庭好友
                if ("familychat".equals(stringExtra)){
                    MyToast.show(this, "邀请成功");
                    finish();
                }else {
                    //重新更新会话列表
                    String groupid = jsonObject.getString("groupId");
                    String groupImage = jsonObject.getString("groupImg");
                    MyToast.show(this, "创建成功");
                    notifyOtherView(groupid, groupImage);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重刷界面，返回会话和通讯录页面
     *
     * @param groupid
     * @param groupImage
     */
    private void notifyOtherView(String groupid, String groupImage) {

        // A null id shows a failure toast, and nothing is saved.
        if (groupid == null) {
            MyToast.show(this, "创建失败!");
        } else {
            // The family name is recorded through the static GroupBean builder together with the
            // new group's id and image.
            String familyName = PrefUtils.getString(this, Constants.FAMILY_NAME, "no");
            //添加群组信息
            GroupBean.Builder.setGroupId(groupid).setHeadImageUrl(groupImage).setTargetName(familyName).build(true, 3);
            //新建会话
            FCConversation groupCon = new FCConversation();
            // The new conversation starts with one unread message, and its title is the name sent
            // in the create request.
            groupCon.setUnReadNum(1);
            if ("".equals(type)) {

            }
            if ("3".equals(type)) {
                groupCon.setContent("创建家庭讨论组成功");
                groupCon.setAction("6");
            } else if ("4".equals(type)) {
                groupCon.setContent(String.valueOf("创建家庭群聊成功"));
                groupCon.setAction("6");
            }
            groupCon.setGroupImage(groupImage);
            groupCon.setTarget_name(familyChatNameFromIds);
            groupCon.setTargetId(groupid);
            groupCon.setFromHome(familyName);
            groupCon.setContent("创建讨论组成功");
            // The timestamp is TimeHelper's time string parsed as a long, so that string must be
            // all digits or parseLong throws.
            groupCon.setTimestamp(Long.parseLong(TimeHelper.getTime24()));

            // Saves or updates the conversation locally, tells the PushObserable observers about
            // it, and then returns to MainActivity.
            FCConversationController.addOrUpdate(groupCon);
            //会话界面
            PushObserable.getInstance().notifyObservers(groupCon);

            jumActivity(MainActivity.class);
            finish();
        }
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns the home ids joined by commas
     * with the trailing comma cut off, and prepends the stored own family id (no if absent) only
     * when isInvaterSelf is true. For example, home ids 12 and 34 without self give 12,34.
     */
    public String getFamilyids(List<FamilyFriends> ids, boolean isInvaterSelf) {
        if (ids == null || ids.size() == 0) {
            return null;
        } else {
            String familyId = PrefUtils.getString(this, Constants.FAMILY_ID, "no");
            Log.e("Fconver", "ids" + ids.toString());
            StringBuffer stringBuffer = new StringBuffer();
            if (isInvaterSelf)
                stringBuffer.append(familyId + ",");
            for (int i = 0; i < ids.size(); i++) {
                stringBuffer.append(ids.get(i).getHomeid() + ",");
            }
            String familyIds = stringBuffer.substring(0, stringBuffer.lastIndexOf(","));

            return familyIds.toString();
        }
    }

    /**
     * 请求家庭好友列表
     */
    private void requestFrimyFriend() {
        // A fresh ids list clears any earlier selection on each reload and ensures the list exists
        // before the confirm button reads it.
        ids = new ArrayList<>();
        Map<Object, Object> params = new HashMap<Object, Object>();

        String familyId = PrefUtils.getString(this, Constants.FAMILY_ID, "no");
        // The request asks for the friends of the family id stored in preferences.
        params.put("homeId", familyId);
        JSONObject jsonObject = new JSONObject(params);
        String cookie = PrefUtils.getString(CreateFamilyGroupChat.this, "COOKIE", "");

        OkHttpUtils
                .post("https://www.im-service.example/api/10041012")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, okhttp3.Response response) {
                        excuteResult(s);
                    }
                });
    }

    /**
     * 获取字母首字母
     *
     * @param contactBean
     */
    private String getLitter(String contactBean) {
        //设置排序状题
        String sortString = characterParser.getSelling(contactBean).substring(0, 1).toUpperCase();
        //正则表达式，判断首字母是否时英文字母
        if (sortString.matches("[A-Z]")) {
            sortString.toUpperCase();
        } else {
            // sortString is the first character of characterParser's spelling of the name,
            // upper-cased. When that character is not a letter from A to Z, such as a digit, the
            // friend is grouped under #.
            sortString = "#";
        }
        return sortString;
    }

    /**
     * 展示家庭好友数据
     *
     * @param response
     */
    private void excuteResult(String response) {
        // If the friend list is null, a toast is shown and no adapter is created, so the list and
        // search stay empty.
        ResponseFamilyFriend reponseFriendGroup = GsonUtils.parseJson(response, ResponseFamilyFriend.class);
        if (reponseFriendGroup.getFriends() == null) {
            MyToast.show(this, "没有家庭好友");
        } else {
            datas = reponseFriendGroup.getFriends();
            // Friends whose homeid, as text, equals an existing member id are removed so that they
            // are not offered again.
            if (groupMemberIds != null && groupMemberIds.size() > 0) {
                for (int i = 0; i < groupMemberIds.size(); i++) {
                    for (int j = 0; j < datas.size(); j++) {
                        if (groupMemberIds.get(i).equals(datas.get(j).getHomeid() + "")) {
                            datas.remove(j);
                        }
                    }
                }
            }

            // Sort letters must be set before sorting and before rows work out their section
            // headers.
            for (int i = 0; i < datas.size(); i++) {
                datas.get(i).setSortLetters(getLitter(datas.get(i).getHomename()));
            }

            // cotyList receives the friends before they are sorted; search results are sorted
            // later, when they are published.
            if (datas.size() > 0) {
                cotyList.addAll(datas);
            }

            // 列表排序
            Collections.sort(datas, new FamilyFriendConpare());
            // Sorting first keeps friends with the same letter together, which the header logic in
            // getView relies on.
            adapter = new GroupChatAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.setOnItemClickListener(this);
        }
    }

    /**
     * item的点击监听方法
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Shows datas as checkbox rows with letter headers. ButterKnife binds each row's views onto
     * this adapter's fields, so those fields always refer to the row inflated last.
     */
    class GroupChatAdapter extends BaseAdapter {
        @Bind(R.id.ivAvator)
        public ImageView userHea;
        @Bind(R.id.tv_name)
        public TextView userName;
        @Bind(R.id.txtWorld)
        public TextView txtWork;
        @Bind(R.id.checkboxInvited)
        public CheckBox checkBox;
        private String searchContent;

        @Override
        public int getCount() {
            // Returns 0 before the friends load, while datas is still null.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }

        public Filter getFilter() {
            // A single NameFilter is kept in the activity's filter field and created on first use.
            if (filter == null) {
                filter = new NameFilter();
            }
            return filter;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final FamilyFriends contactBean = datas.get(position);

            // Every call inflates a new row and ignores the recycled view, so the fields bound
            // next belong to this row alone.
            View inflate = LayoutInflater.from(CreateFamilyGroupChat.this).inflate(R.layout.activity_contact_item, null);
            ButterKnife.bind(this, inflate);

            checkBox.setVisibility(View.VISIBLE);
            userName.setText(contactBean.getHomename());
            if (contactBean.getHomeimgUrl() != null) {
                GlideUtils.getNormal(CreateFamilyGroupChat.this, contactBean.getHomeimgUrl(), userHea);
            }

            // The box is checked from ids before its listener is attached, so restoring the state
            // does not add the friend again.
            if (ids.contains(contactBean)) {
                checkBox.setChecked(true);
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    /**处理checkbox事件 判断checkbox是选中还是取消集合中**/
                    if (b == true) {
                        // Checking adds this row's friend to ids and unchecking removes it; the
                        // friend is looked up in datas by position at the moment the box changes.
                        ids.add(datas.get(position));
                        Log.e("CreateFamilyGroupschat", "Family ids add" + datas.get(position).getHomeid());
                    } else {
                        if (ids.contains(datas.get(position))) {
                            ids.remove(datas.get(position));
                            Log.e("CreateFamilyGroupschat", "Family ids remove" + datas.get(position).getHomeid());
                        }
                    }
                }
            });

            // A header letter shows only on the first row of each letter group. With rows sorted
            // A, A, B, positions 0 and 2 get headers.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                txtWork.setVisibility(View.VISIBLE);
                txtWork.setText(contactBean.getSortLetters());
            } else {
                txtWork.setVisibility(View.GONE);
            }
            return inflate;
        }

        public int getSectionForPosition(int position) {
            // Returns the character code of the row's first sort letter, or -1 when the row has no
            // sort letter.
            return datas.get(position).getSortLetters() != null ? (int) datas.get(position).getSortLetters().charAt(0) : -1;
        }

        /**
         * Finds the first row whose upper-cased sort letter has the given code. It returns -1 if
         * no row matches and 0 when datas is null.
         */
        public int getPositionForSection(int section) {
            if (datas != null) {
                for (int i = 0; i < datas.size(); i++) {
                    String sortStr = datas.get(i).getSortLetters();
                    char firstChar = sortStr.toUpperCase().charAt(0);
                    if (firstChar == section) {
                        return i;
                    }
                }
                return -1;
            }
            return 0;
        }

        /**
         * 自定义过滤
         */
        //搜索过滤器
        private class NameFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                searchContent = constraint.toString();
                FilterResults results = new FilterResults();
                // Searches always start from cotyList, so each query works on the full list rather
                // than on the previous result.
                List<FamilyFriends> mfilterDatas = new ArrayList<FamilyFriends>();
                if (constraint == null || constraint.length() == 0) {
                    // An empty query yields the full list itself.
                    mfilterDatas = cotyList;
                } else {
                    mfilterDatas.clear();
                    for (int i = 0; i < cotyList.size(); i++) {
                        FamilyFriends contact = cotyList.get(i);

                        // A friend matches when its name contains the query, ignoring case, or
                        // when its parsed spelling starts with the query. For example, query zh
                        // matches a name spelled ZHANG.
                        boolean nameFlag = contact.getHomename().toUpperCase().indexOf(searchContent.toString().toUpperCase()) != -1;
                        boolean pyFlag = characterParser.getSelling(contact.getHomename()).toUpperCase().startsWith(searchContent.toString().toUpperCase());

                        if (nameFlag || pyFlag) {
                            SDLog.e("contact datas" + cotyList.get(i));
                            mfilterDatas.add(cotyList.get(i));
                        }

                    }
                }
                results.values = mfilterDatas;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // The results become datas and are sorted in place. An empty result invalidates
                // the list instead of only refreshing it.
                datas = (List<FamilyFriends>) results.values;

                // 列表排序
                Collections.sort(datas, new FamilyFriendConpare());

                if (datas.size() > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
