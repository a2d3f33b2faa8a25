/*
 * Shows a screen with entries for the user's own page, the family home and a QR scan, and a list
 * of friend groups. initaliseData attaches MyAdapter and calls postMsg, which reads cookie and
 * userId from PrefUtils and asks the server for the groups. A 0000 reply replaces groupData,
 * redraws the list and rewrites the local FriendGroupsDao rows on a background thread. onResume
 * rebuilds groupData from those local rows and reads homeId, which decides where the home entry
 * leads. Both the adapter and the item click listener read groupData by row position.
 */
package com.pritelix.im.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pritelix.im.activity.CodeMessageActivity;
import com.pritelix.im.activity.FamilyCreatActivity;
import com.pritelix.im.activity.MyHomeActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.bean.FriendGroupsBean;
import com.pritelix.im.bean.ReponseFriendGroup;
import com.pritelix.im.db.FriendGroupsDao;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.zxing.android.CaptureActivity;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicFragment extends BaseFragment implements View.OnClickListener {
    private ScrollView sv_view;
    private LinearLayout ll_self;//个人中心
    private LinearLayout ll_home;
    private LinearLayout ll_find;
    private ListView lv_friend;
    /**
     * Request code for the scan activity; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_CODE_SCAN = 0X0000;
    /**
     * Extra name under which the scanned text is read from the result intent.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    /**
     * cookie and userId are set in postMsg. onResume uses userId to query the cache, and
     * changeLocal uses it to replace the cached rows.
     */
    private String cookie;
    private String userId;
    private List<FriendGroupsBean> list;
    private FriendGroupsDao friendGroupsDao;
    /**
     * Groups shown by MyAdapter. onResume replaces it from the local cache and excuteResult
     * replaces it from the server reply.
     */
    private List<ReponseFriendGroup.GroupsBean> groupData;
    private MyAdapter myAdapter;
    /**
     * Family id read in onResume; "-1" means none is stored.
     */
    private String homeId;

    @Override
    protected int getResourceId() {
        return R.layout.fragment_mian_dynamic;
    }

    @Override
    protected void initalsieChildView(View rootView) {
        sv_view = (ScrollView) rootView.findViewById(R.id.sv_view);
        ll_self = (LinearLayout) rootView.findViewById(R.id.ll_self);
        ll_home = (LinearLayout) rootView.findViewById(R.id.ll_home);
        lv_friend = (ListView) rootView.findViewById(R.id.lv_friend);
        ll_find = (LinearLayout) rootView.findViewById(R.id.ll_find);
        ll_self.setOnClickListener(this);
        ll_home.setOnClickListener(this);
        ll_find.setOnClickListener(this);
    }

    @Override
    protected void initaliseData() {

        // The scroll is queued on this thread instead of being called directly, so it runs after
        // pending work such as laying out the views.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                sv_view.smoothScrollTo(0, 0);
            }
        });
        friendGroupsDao = FriendGroupsDao.getInstance();
        lv_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows map one to one onto groupData, so the position picks the tapped group. Its
                // id is passed as text, with type "0" and self-home "0".
                int groupid = groupData.get(position).getGroupid();
                String name = groupData.get(position).getGroupname();
                Intent intent = new Intent(getActivity(), MyHomeActivity.class);
                intent.putExtra(Constants.DYNAMIC_TYPE, "0");
                intent.putExtra(Constants.DYNAMIC_SELF_HOME, "0");
                intent.putExtra(Constants.DYNAMIC_GROUPID, groupid + "");
                intent.putExtra(Constants.DYNAMIC_TITLE, name);
                startActivity(intent);
            }

        });
        // The adapter is created once and kept; later calls only redraw it.
        if (myAdapter == null) {
            myAdapter = new MyAdapter();
            lv_friend.setAdapter(myAdapter);
        } else {
            myAdapter.notifyDataSetChanged();
        }
        postMsg();
    }

    @Override
    public void onResume() {
        homeId = PrefUtils.getString(getActivity(), Constants.FAMILY_ID, "-1");
        // Each cached group row is copied into a GroupsBean with the same name and id, and with
        // the user id parsed from userId, so cached groups show without waiting for the server.
        list = friendGroupsDao.queryFriendGroups(userId);
        if (list != null) {
            groupData = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                ReponseFriendGroup.GroupsBean groupsBean = new ReponseFriendGroup.GroupsBean();
                groupsBean.setGroupname(list.get(i).getGroupname());
                groupsBean.setGroupid(list.get(i).getGroupid());
                groupsBean.setUserid(Integer.parseInt(userId));
                groupData.add(groupsBean);
            }
            myAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_self:
                // The own page opens with type "0" and self-home "0" and no group id.
                Intent intent = new Intent(getActivity(), MyHomeActivity.class);
                intent.putExtra(Constants.DYNAMIC_TYPE, "0");
                intent.putExtra(Constants.DYNAMIC_SELF_HOME, "0");
                startActivity(intent);
                break;
            case R.id.ll_home:
                //进入家庭
                if (TextUtils.equals(homeId, "-1")) {
                    Intent familyIntent = new Intent(getActivity(), FamilyCreatActivity.class);
                    startActivity(familyIntent);
                } else {
                    Intent homeIntent = new Intent(getActivity(), MyHomeActivity.class);
                    homeIntent.putExtra(Constants.DYNAMIC_TYPE, "0");
                    homeIntent.putExtra(Constants.DYNAMIC_SELF_HOME, "1");
                    startActivity(homeIntent);
                }
                break;
            case R.id.ll_find:
                Intent scanIntent = new Intent(getActivity(), CaptureActivity.class);
                // Started for a result, so onActivityResult receives the scanned text.
                startActivityForResult(scanIntent, REQUEST_CODE_SCAN);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SCAN) {
            // Cancelled scans and results without data are dropped.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String content = data.getStringExtra(DECODED_CONTENT_KEY);
                getCodeMsg(content);
            }
        }
    }

    private void getCodeMsg(String msg) {
        // Text that contains both "id" and "type" is parsed as JSON: {"id":"42","type":"1"} opens
        // CodeMessageActivity with userInfoid "42". Type "3" and any other type open nothing, and
        // text that fails to parse is only logged.
        if (msg.contains("id") && msg.contains("type")) {
            try {
                JSONObject rpJson = new JSONObject(msg);
                String id = rpJson.getString("id");
                String type = rpJson.getString("type");
                if (TextUtils.equals(type, "1")) {
                    Intent intent = new Intent(getActivity(), CodeMessageActivity.class);
                    intent.putExtra("userInfoid", id);
                    startActivity(intent);
                } else if (TextUtils.equals(type, "3")) {
                    // 群聊

                }
            } catch (JSONException e) {
                SDLog.i(e.getMessage());
            }

        } else {
            // Any other scanned text is passed on unparsed as CODE_MSG.
            Intent intent = new Intent(getActivity(), CodeMessageActivity.class);
            intent.putExtra("CODE_MSG", msg);
            startActivity(intent);
        }
    }

    private void postMsg() {
        // Missing preferences fall back to an empty cookie and user id "-1"; the request body is
        // {"userId": that id}.
        cookie = PrefUtils.getString(getActivity(), "COOKIE", "");
        userId = PrefUtils.getString(getActivity(), Constants.LOING_USER_ID, "-1");
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        JSONObject jsonObject = new JSONObject(params);
        // The request is tagged with this fragment, so onDestroy can cancel it.
        OkHttpUtils
                .post("https://www.imservice.example/api/10011017")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            // Only errCode 0000 goes on to excuteResult, which parses the same
                            // text again into a ReponseFriendGroup. A reply that is not JSON is
                            // printed and dropped.
                            if (TextUtils.equals(rpJson.getString("errCode"), "0000")) {
                                excuteResult(s);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    private void excuteResult(String s) {
        ReponseFriendGroup reponseFriendGroup = GsonUtils.parseJson(s, ReponseFriendGroup.class);
        // An empty or unparsed reply leaves groupData and the cached rows unchanged; only a
        // non-empty group list replaces them.
        if (reponseFriendGroup != null && reponseFriendGroup.getGroups().size() != 0) {
            groupData = reponseFriendGroup.getGroups();
            myAdapter.notifyDataSetChanged();
            changeLocal(groupData);
        } else {
            Log.e("FriendGroup", "ResponsGroup is null");
        }

    }

    private void changeLocal(final List<ReponseFriendGroup.GroupsBean> groupData) {
        // Returning on empty input keeps the delete below from wiping the cache when there is
        // nothing to write.
        if (groupData == null || groupData.size() == 0) return;
        // Runs on a new thread, so the database work stays off the calling thread. All rows for
        // userId are deleted first, then each group is written.
        new Thread(new Runnable() {
            @Override
            public void run() {
                friendGroupsDao.deleteFriendGroupsMsg(userId);
                for (ReponseFriendGroup.GroupsBean groupsBean : groupData) {
                    FriendGroupsBean friendGroupsBean = new FriendGroupsBean();
                    friendGroupsBean.setUserid(Integer.parseInt(userId));
                    friendGroupsBean.setGroupid(groupsBean.getGroupid());
                    friendGroupsBean.setGroupname(groupsBean.getGroupname());
                    friendGroupsDao.addOrUpateFriendGroup(friendGroupsBean);
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // Cancels requests tagged with this fragment, so their responses are not handled after it
        // is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * Holds a row's name view, so a recycled row needs no new findViewById.
     */
    class ViewHolder {
        TextView tv_name;
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groupData == null ? 0 : groupData.size();
        }

        /**
         * getItem and getItemId carry no data; the click listener reads groupData directly by
         * position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is passed in, and its holder is kept in
            // the view's tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_dynamic_friend, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(groupData.get(position).getGroupname());
            return convertView;
        }
    }
}
