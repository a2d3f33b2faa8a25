/*
 * Lets the user pick family friends and create a group chat with them. initaliseData loads all
 * family friends, gives each a sort letter from its home name, sorts them and shows them through
 * GroupChatAdapter. The adapter's checkboxes add and remove entries in the shared ids list. The
 * create button builds a group name and a member id list from ids and posts them as JSON. A reply
 * with errCode "0000" then saves group data and a conversation row, notifies push observers and
 * finishes the host activity.
 */
package com.pritelix.im.fragment;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pritelix.im.activity.R;
import com.pritelix.im.activity.listener.CustomeListener;
import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.bean.GroupBean;
import com.pritelix.im.bean.chat.FamilyFriends;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.dao.FamilyFriendsDao;
import com.pritelix.im.push.PushObserable;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.FamilyFriendConpare;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PinyinUtils;
import com.pritelix.im.utils.PrefUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CreateFamilyGroupFragment extends BaseFragment{
    /**
     * Stays without an adapter when the DAO returns null or an empty list.
     */
    private List<FamilyFriends> datas;
    private MyListView listView;
    /**
     * The friends the user has checked, in the order they were checked. The group name and userIds
     * are both built from this list.
     */
    private List<FamilyFriends> ids=new ArrayList<>();
    private String familyChatNameFromIds;

    @Override
    protected int getResourceId() {
        return R.layout.fragment_selfgroup;
    }

    @Override
    protected void initalsieChildView(View view) {
        ButterKnife.bind(this, view);
        listView=(MyListView)view.findViewById(R.id.listTetails);
        Button btnCreate= (Button) view.findViewById(R.id.btnSelfCreates);
        // The click starts the request and shows the completion toast at once, before any server
        // reply arrives.
        btnCreate.setOnClickListener(new CustomeListener(4000L){
            @Override
            public void singleClick(View v) {
                createFamilyChat();
                MyToast.show(getActivity(),"创建完成");
            }
        });

    }

    @Override
    protected void initaliseData() {
        datas= FamilyFriendsDao.queryByAll();
        if (datas!=null&&datas.size()>0){
            //将数据进行处理
            for (int i = 0; i < datas.size(); i++) {
                // The letter from PinyinUtils.getLitter feeds both FamilyFriendConpare and the
                // section headers in GroupChatAdapter.
                datas.get(i).setSortLetters(PinyinUtils.getLitter(datas.get(i).getHomename()));
            }
            Collections.sort(datas, new FamilyFriendConpare());
            listView.setAdapter(new GroupChatAdapter());
        }
    }


    /**
     * The group name is computed first and kept in a field so notifyOtherView can use it after the
     * asynchronous reply. userIds always begins with the user's own family id. With own id F0 and
     * selections H1 and H2 it is "F0,H1,H2". The stored cookie goes into the request header.
     */
    public void createFamilyChat(){
        familyChatNameFromIds = getFamilyChatNameFromIds(ids);
        HashMap map = new HashMap();
        map.put("groupName", familyChatNameFromIds);
        map.put("userIds",getFamilyids(ids,true));
        map.put("type", "3");
        JSONObject jsObject = new JSONObject(map);
        String cookie = (String) PrefUtils.getString(getActivity(), "COOKIE", "");
        OkHttpUtils.post("https://www.im-service.example/api/10021001")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {

                        excuteResultsss(s);
                    }
                });
    }

    /**
     * Continues only when errCode is "0000". A reply that is not JSON, or that lacks one of the
     * three keys, is caught and printed and does nothing else.
     */
    private void excuteResultsss(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            String errCode = jsonObject.getString("errCode");
            if (errCode.equals("0000")) {
                String groupid = jsonObject.getString("groupId");
                String groupImage = jsonObject.getString("groupImg");
                notifyOtherView(groupid,groupImage);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null group id shows a failure toast and stops. Otherwise a GroupBean is built, and a
     * conversation row is saved with action "6" and one unread message. Long.parseLong requires
     * getTime24 to return only digits.
     */
    private void notifyOtherView(String group_id,String groupImage) {

        if (group_id==null){
            MyToast.show(getActivity(), "创建失败!");
            return;
        }
        String family_name = PrefUtils.getString(getActivity(), Constants.FAMILY_NAME, "no");

        GroupBean.Builder.setGroupId(group_id).setHeadImageUrl(groupImage).setTargetName(family_name).build(true,3);
        FCConversation groupCon = new FCConversation();
        groupCon.setUnReadNum(1);
        groupCon.setContent("创建家庭群聊成功");
        groupCon.setAction("6");
        groupCon.setGroupImage(groupImage);
        groupCon.setTarget_name(familyChatNameFromIds);
        groupCon.setTargetId(group_id);
        groupCon.setFromHome(family_name);
        groupCon.setContent("创建讨论组成功");
        groupCon.setTimestamp(Long.parseLong(TimeHelper.getTime24()));
        FCConversationController.addOrUpdate(groupCon);
        PushObserable.getInstance().notifyObservers(groupCon);
        getActivity().finish();
    }

    /**
     * Returns null for a null or empty list. Otherwise each homeid is followed by a comma, and the
     * last comma is cut off. With own id "F0" prepended and homeids H1 and H2, the buffer
     * "F0,H1,H2," becomes "F0,H1,H2".
     */
    public String getFamilyids(List<FamilyFriends> ids,boolean isInvaterSelf) {

        if (ids == null || ids.size() == 0) {
            return null;
        }
        String familyid = PrefUtils.getString(getActivity(), Constants.FAMILY_ID, "no");
        Log.e("Fconver", "ids" + ids.toString());
        StringBuffer buffer = new StringBuffer();
        if (isInvaterSelf){
            buffer.append(familyid + ",");
        }

        for (int i = 0; i < ids.size(); i++) {
            buffer.append(ids.get(i).getHomeid() + ",");
        }
        String familyIds = buffer.substring(0, buffer.lastIndexOf(","));
        return familyIds.toString();
    }

    /**
     * Starts with the user's own family name, then adds at most the first two selected home names,
     * all joined by "、". Own name A with selections B, C and D gives "A、B、C", and no selections
     * give just "A". The list must not be null.
     */
    private String getFamilyChatNameFromIds(List<FamilyFriends> familyFriendsList) {
        StringBuffer buffer = new StringBuffer();
        String family_name = PrefUtils.getString(getActivity(), Constants.FAMILY_NAME, "no");
        buffer.append(family_name + "、");
        if (familyFriendsList.size() < 2) {
            for (int i = 0; i < familyFriendsList.size(); i++) {
                buffer.append(familyFriendsList.get(i).getHomename() + "、");
            }
        } else {
            for (int i = 0; i < 2; i++) {
                buffer.append(familyFriendsList.get(i).getHomename()+"、");
            }
        }
        // At least one "、" is always present because the own name is appended with one, so
        // lastIndexOf never returns -1 here.
        String familyIds = buffer.substring(0, buffer.lastIndexOf("、"));
        return familyIds.toString();
    }


    /**
     * Returns the live selection list, the same object the checkboxes change.
     */
    public List<FamilyFriends> getIds() {
        return ids;
    }

    /**
     * The bound view fields live on the adapter, not on a per-row holder. getView rebinds them to
     * each newly inflated row, so they always point at the row built last.
     */
    class  GroupChatAdapter extends BaseAdapter {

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
            return datas==null?0:datas.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            final FamilyFriends contactBean = datas.get(position);
            // A new row is inflated on every call, so convertView is never reused.
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.activity_contact_item, null);
            ButterKnife.bind(this, inflate);
            checkBox.setVisibility(View.VISIBLE);
            userName.setText(contactBean.getHomename());
            if (contactBean.getHomeimgUrl()!=null){
                GlideUtils.getNormal(getActivity(), contactBean.getHomeimgUrl(), userHea);
            }


            // Re-checks rows that are already selected. The listener is attached after this call,
            // so restoring the check does not add the friend to ids a second time.
            if (ids.contains(contactBean)){
                checkBox.setChecked(true);
            }

            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked){
                        ids.add(datas.get(position));
                        Log.e("CreateFamilyGroupschat","Family ids add"+datas.get(position).getHomeid());
                    }else {
                        if (ids.contains(datas.get(position))){
                            ids.remove(datas.get(position));
                            Log.e("CreateFamilyGroupschat","Family ids remove"+datas.get(position).getHomeid());

                        }
                    }

                }
            });

            // A header letter appears only on the first row of each section. For sort letters A,
            // A, B, rows 0 and 2 show headers and row 1 hides its header.
            int  section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                txtWork.setVisibility(View.VISIBLE);
                txtWork.setText(contactBean.getSortLetters());
            } else {
                txtWork.setVisibility(View.GONE);
            }
            return inflate;

        }

        public int getSectionForPosition(int position) {
            // The section is the character code of the first sort letter, or -1 when the letters
            // are null.
            return datas.get(position).getSortLetters()!=null?datas.get(position).getSortLetters().charAt(0):-1;
        }

        /**
         * Returns the first index whose upper-cased first sort letter equals the section. It
         * returns 0 when datas is null and -1 when no row matches.
         */
        public int getPositionForSection(int section) {
            if (datas!=null){
                for (int i = 0; i < datas.size(); i++) {
                    String sortStr = datas.get(i).getSortLetters();
                    char firstChar = sortStr.toUpperCase().charAt(0);
                    if (firstChar == section) {
                        return i;
                    }
                }
            }else {
                return 0;
            }
            return -1;
        }
    }

}
