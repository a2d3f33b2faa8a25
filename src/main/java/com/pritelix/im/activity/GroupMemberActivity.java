/*
 * Shows a pickable list of group or family members and returns the chosen one to the caller. The
 * launching intent supplies an action code and a group id, and initsizeData uses the code to pick
 * a data source: codes 3 and 6 request the group's members, and code 7 posts the current user's id
 * to fetch home info. Each response is turned into ContactBean rows and appended to the shared
 * datas list. The inner adapter renders that list, and the item click handler reads it by position
 * before finishing with the picked contact.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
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

import com.pritelix.im.apimodule.GroupRequestManager;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.FamilyMemberBean;
import com.pritelix.im.bean.HomeMemberInfo;
import com.pritelix.im.bean.response.ResponseFamilyMember;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberActivity extends BaseActivity{

    /**
     * action holds the code passed under "action" in the launching intent; it selects the request
     * in initsizeData and the row mapping in setAdaterdata.
     */
    private String action, action1;
    private String groupId;

    @Bind(R.id.imgBarleft)
    public ImageView imageView;
    @Bind(R.id.txtBarName)
    public TextView txtBarName;

    @Bind(R.id.lvChatMemner)
    public ListView listView;


    /**
     * These are the rows the adapter shows, and a click indexes into them by list position.
     * Responses only append to this list; nothing in this class clears it.
     */
    private List<ContactBean> datas = new ArrayList<>();
    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_argroupmember);
        ButterKnife.bind(this);
        // Either extra may be absent; a null or empty group id makes initsizeData skip every
        // request.
        action = getIntent().getStringExtra("action");
        groupId = getIntent().getStringExtra("put_group_id");
        SDLog.e("GroupMemmber action: " + action1 + "targertID: " + groupId);

    }
    @OnClick(R.id.imgBarleft)
    public void close(){
        finish();
    }

    @Override
    protected void initsizeChildView() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position matches the index in datas because getItem and getView read the same
                // list in the same order.
                setResults(datas.get(position));
            }
        });
    }

    /**
     * Returns the picked contact under the put_userid extra with result code 111111 and closes the
     * screen, so the caller gets it in its activity result.
     */
    public void setResults(ContactBean nids){
        Intent intent = new Intent();
        intent.putExtra("put_userid", nids );
        setResult(111111, intent);
        finish();
    }

    @Override
    protected void initsizeData() {
        // Any action other than 3, 6 or 7 sends no request and leaves the list empty.
        if (!TextUtils.isEmpty(groupId)){
            if ("6".equals(action) || "3".equals(action)){
                // The callback hands the raw body to excuteCallBack, which parses it and fills the
                // list according to action.
                GroupRequestManager.getGroupMember(groupId, PrefUtils.getCookie(this),  new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String s, Request request, @Nullable Response response) {
                      excuteCallBack(s);
                    }
                });
            }else if ("7".equals(action)){
                getHomeMsg();
            }
        }

    }

    /**
     * Fetches the current user's home info by posting the user id as a JSON body. Only an errCode
     * of 0000 leads to showMsg. Other codes are dropped without notice, and a body that is not
     * JSON is only logged.
     */
    private void getHomeMsg() {

        String userId = PrefUtils.getUserId(this);
        HashMap<String, String > ps = new HashMap<>();
        ps.put("userId", userId);
        JSONObject jsonObject = new JSONObject(ps);

        OkHttpUtils.post( "https://www.chat-service.example/api/10041002")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(s);
                            String err = jsonObject1.getString("errCode");
                            if (TextUtils.equals(err, "0000")){
                                showMsg(s);
                            }
                        } catch (JSONException e) {
                            SDLog.e(e.toString());
                        }
                    }
                });


    }

    /**
     * Each null check guards one level of the parsed tree; if any level is missing, no rows are
     * added and no adapter is set. Each family member becomes one row with full name, avatar and
     * user id.
     */
    private void showMsg(String s) {
        HomeMemberInfo homeMemberInfo = GsonUtils.parseJson(s, HomeMemberInfo.class);
        if (homeMemberInfo != null && homeMemberInfo.getHomeInfo() != null && homeMemberInfo.getHomeInfo().getMembers() != null) {
            for (FamilyMemberBean member : homeMemberInfo.getHomeInfo().getMembers()) {
                ContactBean dataAll = new ContactBean();
                dataAll.setNamess(member.getFullname());
                dataAll.setHeadimg(member.getHeadimg());
                dataAll.setUserid(member.getUserid());
                datas.add(dataAll);
            }
            // A new adapter is attached after the rows are appended so the list picks them up;
            // getCount reads datas directly.
            listView.setAdapter(new CustomeAdapter());
        }
    }

    /**
     * Fills the list only when errCode is 0000 and the users list is present. A null parse result,
     * or anything thrown inside setAdaterdata, lands in the empty catch, so that call sets no
     * adapter.
     */
    private void excuteCallBack(String s) {
        try {
            ResponseFamilyMember responseFamilyMember = GsonUtils.parseJson(s, ResponseFamilyMember.class);
            if (responseFamilyMember.getErrCode().equals("0000")){
               if (responseFamilyMember.getUsers() != null) {
                   setAdaterdata(responseFamilyMember);
               }
            }else{
                Log.e("ChatSet", "Memerbers  is null");
            }
        }catch (Exception e){

        }

    }
    /**
     * Maps users to rows by action. For 3 there is one row per user, named by surname followed by
     * given name; surname Li and name Wei give LiWei. For 6 there is one row per home member of
     * every user, with the owning user's name stored as the row's add date.
     */
    public void setAdaterdata(ResponseFamilyMember responseFamilyMember){
        List<ResponseFamilyMember.UsersBean> usersBeens = responseFamilyMember.getUsers();
        if ("3".equals(action)) {
            SDLog.e(" Green MEmber Begins");
            for (int i = 0; i < usersBeens.size(); i++) {
                ContactBean dataAll = new ContactBean();
                dataAll.setNamess(usersBeens.get(i).getSurname() + usersBeens.get(i).getName());
                dataAll.setHeadimg(usersBeens.get(i).getHeadimg());
                dataAll.setUserid(usersBeens.get(i).getUserid());
                SDLog.e("SDF conent:  " + dataAll.toString());
                datas.add(dataAll);
            }
            listView.setAdapter(new CustomeAdapter());
        }else if ("6".equals(action)) {
            for (int j = 0; j < usersBeens.size(); j++) {
                for (int i = 0; i < usersBeens.get(j).getHomeMembers().size(); i++) {
                    ContactBean dataAlls = new ContactBean();
                    dataAlls.setNamess(usersBeens.get(j).getHomeMembers().get(i).getFullname());
                    dataAlls.setHeadimg(usersBeens.get(j).getHomeMembers().get(i).getHeadimg());
                    // Home-member user ids are parsed to an integer here; a value that is not a
                    // decimal number throws NumberFormatException, which excuteCallBack catches.
                    dataAlls.setUserid(Integer.valueOf(usersBeens.get(j).getHomeMembers().get(i).getUserid()));
                    dataAlls.setAdddate(usersBeens.get(j).getName());
                    datas.add(dataAlls);
                }
            }
            listView.setAdapter(new CustomeAdapter());
        }
        SDLog.e("Member datas: " + datas.toString());
    }

    @Override
    public void onClick(View v) {

    }
    public class CustomeAdapter extends BaseAdapter{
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
            // datas is created with the activity and never reassigned here, so this returns its
            // current size.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each visible row
            // is built from scratch.
            View views  = LayoutInflater.from(GroupMemberActivity.this).inflate(R.layout.activity_contact_item, null);
            // Binding stores the new row's views on this adapter's fields, replacing those of the
            // previous row, so the lines below act on this row.
            ButterKnife.bind(this, views);

            // The contact-item layout's checkbox and secondary text are hidden, leaving only the
            // avatar and the name.
            checkBox.setVisibility(View.GONE);
            txtWork.setVisibility(View.GONE);
            ContactBean dataall = datas.get(position);
            userName.setText(dataall.getNames());
            // GlideUtils loads the contact's avatar into the row's image view.
            GlideUtils.getNormal(GroupMemberActivity.this, dataall.getHeadimg(), userHea);
            return views;
        }
    }


}
