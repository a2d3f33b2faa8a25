/*
 * Lets the user pick contacts and create a group chat from them. initaliseData loads contacts from
 * ContactDao, drops user id 10000, gives each contact a sort letter, sorts them and attaches a
 * DetailAdapter, whose check boxes add contacts to or remove them from the shared ids list. The
 * create button posts the chosen ids plus the login user's id to the server. On a 0000 reply,
 * excuteResult hands off to notifyOtherView, which records the group and its conversation locally,
 * notifies PushObserable observers and finishes the activity. Any other reply clears ids instead.
 */
package com.pritelix.im.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pritelix.im.activity.R;
import com.pritelix.im.activity.listener.CustomeListener;
import com.pritelix.im.apimodule.GroupRequestManager;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.bean.chat.SelfGroups;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.manager.LoginManager;
import com.pritelix.im.push.PushObserable;
import com.pritelix.im.utils.ContactCompare;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.PinyinUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.utils.TimeHelper;
import com.pritelix.im.widget.MyListView;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CreateSelfGroupFragment extends BaseFragment {


    /**
     * Contacts shown in the list, in ContactCompare order; DetailAdapter reads it by row position.
     */
    private List<ContactBean> datas;
    private MyListView listView;
    /**
     * Contacts the user has checked; the check-box listener never adds the login user, whose id
     * getUserids prepends when the request is built.
     */
    private List<ContactBean> ids;

    /**
     * ids is assigned only here, so the check-box callbacks and createGroupChat always find a
     * list.
     */
    public CreateSelfGroupFragment() {
        ids = new ArrayList<>();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_selfgroup;
    }

    @Override
    protected void initalsieChildView(View rootView) {
        ButterKnife.bind(this, rootView);
        listView = (MyListView) rootView.findViewById(R.id.listTetails);
        Button btnCreate = (Button) rootView.findViewById(R.id.btnSelfCreates);
        // The click handler is a CustomeListener built with 4000L, and the request is sent from
        // its singleClick.
        btnCreate.setOnClickListener(new CustomeListener(4000L) {
            @Override
            public void singleClick(View v) {
                createGroupChat();

            }
        });
    }

    @Override
    protected void initaliseData() {

        // listView, used at the end of this method, is set in initalsieChildView. A null query
        // result becomes an empty list, so the loops and the sort below also work with zero
        // contacts.
        datas = ContactDao.getInstance().queryByType();
        if (datas == null) {
            datas = new ArrayList<ContactBean>();
        }
        if (datas != null && datas.size() > 0) {// 去除ID为10000的联系人
            for (int i = 0; i < datas.size(); i++) {
                if ("10000".equals(String.valueOf(datas.get(i).getUserid()))) {
                    SDLog.e("CreateSelfGroup removeID: " + datas.get(i).getUserid());
                    datas.remove(i);
                }

            }
        }
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                // A contact with no names takes its sort letter from its numeric user id as text;
                // any other contact takes it from getRealyName.
                if (datas.get(i).getNames() == null) {
                    datas.get(i).setSortLetters(PinyinUtils.getLitter(String.valueOf(datas.get(i).getUserid())));
                } else {
                    datas.get(i).setSortLetters(PinyinUtils.getLitter(datas.get(i).getRealyName()));

                }
            }
        }
        // The sort comes after the sort letters are set, because DetailAdapter's headers look for
        // the first row of each letter in this order.
        Collections.sort(datas, new ContactCompare());
        listView.setAdapter(new DetailAdapter());
    }

    /**
     * Adapter over datas. ButterKnife fills its four public view fields through the generated
     * ViewBinder each time a row is built, so they point at the last row bound.
     */
    class DetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row gets
            // its own views and its own listener.
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.activity_contact_item, null);
            ButterKnife.bind(this, inflate);
            checkBox.setVisibility(View.VISIBLE);
            TextView textView = (TextView) inflate.findViewById(R.id.txtInvitedName);
            userName.setText(datas.get(position).getRealyName());
            // This local CheckBox, looked up in the new row, is the one whose checked state and
            // listener are set below.
            CheckBox checkBox = (CheckBox) inflate.findViewById(R.id.checkboxInvited);
            if (datas.get(position).getHeadimgUrl() != null) {
                GlideUtils.getNormal(getActivity(), datas.get(position).getHeadimgUrl(), userHea);
            }
            // The check is restored before the listener is attached, so these setChecked calls do
            // not run the listener and add the contact to ids again.
            if (ids.contains(datas.get(position))) {
                checkBox.setChecked(true);
            }

            // The login user's own row is shown checked whenever it is drawn.
            if (LoginManager.getLoginUserId().equals(String.valueOf(datas.get(position).getUserid()))) {
                checkBox.setChecked(true);
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking adds this row's contact unless it is the login user; unchecking
                    // removes the contact only if ids holds it.
                    if (isChecked) {
                        if (!LoginManager.getLoginUserId().equals(String.valueOf(datas.get(position).getUserid()))) {
                            ids.add(datas.get(position));
                        }
                    } else {
                        if (ids.contains(datas.get(position))) {
                            ids.remove(datas.get(position));
                        }
                    }
                }
            });
            // A letter header shows only on the first row of each letter. With sort letters A, B,
            // B at rows 0 to 2, row 1 gets section 66 ('B') and getPositionForSection(66) returns
            // 1, so row 1 shows B; row 2 also gets 66, but 1 is not 2, so its header is hidden.
            int mSection = getSectionForPosition(position);
            if (position == getPositionForSection(mSection)) {
                txtWork.setVisibility(View.VISIBLE);
                txtWork.setText(datas.get(position).getSortLetters());
            } else {
                txtWork.setVisibility(View.GONE);
            }
            return inflate;
        }

        @Bind(R.id.ivAvator)
        public ImageView userHea;
        @Bind(R.id.tv_name)
        public TextView userName;
        @Bind(R.id.txtWorld)
        public TextView txtWork;
        @Bind(R.id.checkboxInvited)
        public CheckBox checkBox;


        /**
         * 获取当前position字母的ASCII码
         */
        public int getSectionForPosition(int position) {
            // Returns the character code of the first sort letter as stored, not upper-cased, or
            // -1 when the contact has no sort letter.
            if (datas.get(position).getSortLetters() != null) {
                return datas.get(position).getSortLetters().charAt(0);

            }
            return -1;
        }


        /**
         * 获取ListView里含有该字母的位置
         */
        public int getPositionForSection(int section) {
            // Scans from the top for the first row whose upper-cased sort letter starts with that
            // code. It returns -1 when no row matches and 0 when datas is null.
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
         * Replaces the contents of datas with list and redraws. The list object is kept, so the
         * fragment sees the new contents too.
         */
        public void updateListView(List<ContactBean> list) {
            if (datas != null) {
                datas.clear();
            }
            datas.addAll(list);
            notifyDataSetChanged();
        }
    }


    private void createGroupChat() {
        // The JSON body carries a group name derived from the selected contacts, the id string
        // from getUserids with the login user first, type "1" and a fixed location text.
        final HashMap<Object, Object> params = new HashMap<>();
        params.put("groupName", String.valueOf(GroupRequestManager.getGroupChatNameFromIds(getActivity(), ids)));
        params.put("userIds", getUserids(ids, true));
        params.put("type", "1");
        params.put("location", "北京东城");
        JSONObject jsonObject = new JSONObject(params);
        String cookie = LoginManager.getLoginCookie();

        // The login cookie goes in a cookie header and the request is tagged with this fragment.
        // The response body is passed to excuteResult with no group name.
        OkHttpUtils
                .post("https://www.imservice.example/api/10021001")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        excuteResult(s, null);
                    }
                });
    }


    private void excuteResult(String s, String groupName) {
        try {
            JSONObject rpJson = new JSONObject(s);
            // Only errCode 0000 counts as success. That reply must then carry groupId and
            // groupImg, or getString throws and the catch below handles it.
            if (TextUtils.equals(rpJson.getString("errCode"), "0000")) {
                String groupid = rpJson.getString("groupId");
                String groupImage = rpJson.getString("groupImg");
                notifyOtherView(groupid, groupImage);
            } else {
                // When the server rejects the request, ids is cleared and the rows are redrawn so
                // their checks match the empty selection.
                if (ids.size() > 0) {
                    ids.clear();
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
            }

        } catch (Exception e) {
            // Any failure, in parsing or inside notifyOtherView, which runs within this try, is
            // printed and otherwise ignored.
            e.printStackTrace();
        }
    }


    private void notifyOtherView(String groupid, String groupImage) {
        Toast.makeText(activity, "创建成功", Toast.LENGTH_SHORT).show();
        // The name is derived again from ids, which is still filled because success does not clear
        // it.
        String groupName = GroupRequestManager.getGroupChatNameFromIds(getActivity(), ids);
        SelfGroups.Builder.setGroupId(groupid)
                .setTargetName(groupName)
                .setHeadImageUrl(groupImage)
                .build(true);
        // The conversation entry starts with one unread message and action "3". Its timestamp is
        // the TimeHelper.getTime24 text parsed as a long, which throws if that text is not a plain
        // number.
        FCConversation groupCon = new FCConversation();
        groupCon.setUnReadNum(1);
        groupCon.setContent("创建群聊成功");
        groupCon.setAction("3");
        groupCon.setTarget_name(groupName);
        groupCon.setTargetId(groupid);
        groupCon.setMEssagetypes(1);

        groupCon.setGroupImage(groupImage);
        groupCon.setTimestamp(Long.parseLong(TimeHelper.getTime24()));

        // The entry is stored first and then sent to the observers; the host activity is finished
        // last.
        FCConversationController.addOrUpdate(groupCon);
        //广播到聊天接面进行刷新。
        PushObserable.getInstance().notifyObservers(groupCon);
        //关闭当前activity
        getActivity().finish();
    }


    /**
     * Joins user ids with commas, optionally starting with the login user's id. A null or empty
     * list returns null, even when the own id was asked for.
     */
    public String getUserids(List<ContactBean> ids, boolean isappenSelf) {
        if (ids == null || ids.size() == 0) return null;
        StringBuffer buffer = new StringBuffer();

        if (isappenSelf) {
            //追加自身id
            String userId = LoginManager.getLoginUserId();
            buffer.append(userId + ",");
        }

        for (int i = 0; i < ids.size(); i++) {
            buffer.append(ids.get(i).getUserid() + ",");
        }

        // Cuts the trailing comma: own id 7 and contacts 12 and 35 build "7,12,35," and return
        // "7,12,35".
        String datas = buffer.substring(0, buffer.lastIndexOf(","));

        return datas.toString();

    }


}
