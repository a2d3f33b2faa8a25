/*
 * Lists the current user's friend groups and lets each one be deleted or renamed through JSON POST
 * requests that carry the stored cookie and are tagged with this activity. Loading starts in
 * initsizeData; the list response goes to excuteResult, which stores groupData and installs a
 * fresh NewFriendAdapter. Delete and rename responses both go to excuteResultss, which on success
 * posts to the handler, and the handler fetches the whole list again. The screen therefore
 * refreshes by re-requesting rather than by editing groupData locally.
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritelix.im.R;
import com.pritelix.im.bean.ReponseFriendGroup;
import com.pritelix.im.bean.chat.NewFriendMsg;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.widget.UpdateDialog;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ManagerFriendGroupActivity extends BaseActivity {


    /**
     * These view fields are public or package-visible so the ViewBinder can assign them, and it
     * sets them to null again when the activity is destroyed.
     */
    @Bind(R.id.recyclerView)
    public ListView recyclerView;
    @Bind(R.id.txtBarName)
    TextView txtBarName;
    @Bind(R.id.llHeaders)
    public LinearLayout llHeaders;
    @Bind(R.id.txtFamilyFriendsss)
    public TextView txtFamilyFriends;

    /**
     * Replaced as a whole on each successful load; the adapter and the row click listeners read it
     * by position, so it must be assigned before the adapter is attached.
     */
    private List<ReponseFriendGroup.GroupsBean> groupData;


    /**
     * Built with the no-argument constructor while the activity is being created, so it runs on
     * the main thread's looper; the message content is ignored and every message triggers one full
     * reload.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("FriendGroup", "Loading Friends");
            notifyFriendGroup();
        }
    };

    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_manager_friendgrou);
        ButterKnife.bind(this);
        txtBarName.setText("分组管理");
        // The header block and the family-friends text in this shared layout are not used on this
        // screen, so both are hidden.
        llHeaders.setVisibility(View.GONE);
        txtFamilyFriends.setVisibility(View.GONE);
    }

    @Override
    protected void initsizeChildView() {

    }

    @OnClick(R.id.imgBarleft)
    public void close() {
        finish();
    }


    @Override
    protected void initsizeData() {
        notifyFriendGroup();
    }

    private void notifyFriendGroup() {
        // The user id from preferences is the only parameter, giving a body such as
        // {"userId":"42"}.
        String id = PrefUtils.getUserId(this);
        HashMap<Object, Object> params = new HashMap<>();
        params.put("userId", id);
        JSONObject jsonObject = new JSONObject(params);
        String cookie = PrefUtils.getString(this, "COOKIE", "");
        OkHttpUtils.post("https://www.im-service.example/api/10011017")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String s, Request request, Response response) {
                        // The body string goes on whatever the boolean flag is; excuteResult copes
                        // with text that does not parse.
                        excuteResult(s);
                    }
                });
    }


    /**
     * Called from a row's delete button with String.valueOf of an int id, so in that path groupId
     * is never null.
     */
    public void deleteGroup(String groupId) {
        if (groupId != null) {
            HashMap<Object, Object> params = new HashMap<>();
            params.put("groupId", groupId);
            JSONObject jsonObject = new JSONObject(params);
            String cookie = PrefUtils.getString(this, "COOKIE", "");
            OkHttpUtils.post("https://www.im-service.example/api/10011015")
                    .tag(this)
                    .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                    .postJson(jsonObject.toString())
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean b, String s, Request request, Response response) {
                            excuteResultss(s);
                        }
                    });
        }
    }

    private void excuteResultss(String s) {
        Log.e("Manager", "haha " + s);
        try {
            JSONObject object = new JSONObject(s);
            // Only errCode "0000" counts as success and triggers the reload; any other code shows
            // the failure toast, for renames as well as deletions. Text that is not JSON or lacks
            // errCode lands in the empty catch, so nothing is shown.
            if (object.getString("errCode").equals("0000")) {
                MyToast.show(ManagerFriendGroupActivity.this,"请求成功");
                handler.sendEmptyMessage(0);
            } else {
                MyToast.show(ManagerFriendGroupActivity.this, "删除失败");
            }
        } catch (Exception e) {
        }
    }

    /**
     * An unparsable group list keeps the previous adapter; an empty one replaces it, so deleting
     * the last group clears the screen.
     */
    private void excuteResult(String s) {
        // A response arriving after onDestroy finds the views already unbound and is dropped here.
        if (recyclerView == null) {
            return;
        }
        ReponseFriendGroup group = GsonUtils.parseJson(s, ReponseFriendGroup.class);
        if (group != null && group.getGroups() != null) {
            groupData = group.getGroups();
            recyclerView.setAdapter(new NewFriendAdapter());
        } else {
            Log.e("FriendGroup", "ResponsGroup is null");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound views; requests tagged with this activity are not cancelled here, so a
        // late callback can still arrive.
        ButterKnife.unbind(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Each getView inflates a new row, ignoring the recycled view, and binds it into this
     * adapter's own fields, so those fields always point at the latest row. The click listeners
     * are attached right away and capture the position i, looking up groupData only when clicked.
     */
    class NewFriendAdapter extends BaseAdapter {
        @Bind(R.id.txtFriendContent)
        public TextView txtContent;

        @Bind(R.id.btnAgree)
        public Button btndelete;

        @Bind(R.id.btnNoAgree)
        public Button btnUpdate;


        private NewFriendMsg newFriendMsg;
        private ReponseFriendGroup.GroupsBean group;

        @Override
        public int getCount() {
            // Equals groupData.size(); groupData is non-null here because excuteResult assigns it
            // before creating the adapter.
            return groupData.size() == 0 ? 0 : groupData.size();
        }

        @Override
        public Object getItem(int i) {
            return groupData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View v = LayoutInflater.from(ManagerFriendGroupActivity.this).inflate(R.layout.activity_manager_friend_item, null);
            ButterKnife.bind(this, v);
            group = groupData.get(i);
            txtContent.setText(String.valueOf(groupData.get(i).getGroupname()));
            btndelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read from groupData at click time, so it follows the list as it
                    // was when the adapter was made.
                    deleteGroup(String.valueOf(groupData.get(i).getGroupid()));

                }
            });
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updataGroup(groupData.get(i).getGroupid());
                }
            });

            return v;
        }

    }

    /**
     * Opens a dialog for the new name; confirm dismisses it and sends whatever text was entered,
     * while the other button only dismisses.
     */
    private void updataGroup(final int groupid) {
        final UpdateDialog dialog = new UpdateDialog(this);
        dialog.setEditHint("输入新的分组名");
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // toString never yields null, so the null check in updateFriendGroupName always
                // passes and an empty name is sent as it stands.
                updateFriendGroupName(groupid, dialog.getEditText().getText().toString());
            }
        });
        dialog.setNativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void updateFriendGroupName(int groupid, String groupName) {
        if (groupName != null) {
            HashMap<Object, Object> params = new HashMap<>();
            // The int id is sent as a string, giving a body such as
            // {"groupId":"12","name":"Work"}.
            params.put("groupId", String.valueOf(groupid));
            params.put("name", groupName);
            JSONObject jsonObject = new JSONObject(params);
            String cookie = PrefUtils.getString(this, "COOKIE", "");
            OkHttpUtils.post("https://www.im-service.example/api/10011016")
                    .tag(this)
                    .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                    .postJson(jsonObject.toString())
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean b, String s, Request request, Response response) {
                            // Shares the delete handler, so a successful rename also reloads the
                            // list.
                            excuteResultss(s);
                        }
                    });
        }
    }
}
