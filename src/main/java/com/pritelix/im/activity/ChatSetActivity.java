/*
 * Shows and edits per-conversation settings for a friend, family friend or group. The kind of chat
 * comes from the "action" extra and the id from the "put_userid" extra. initsizeContentView picks
 * a branch per action to fill the header or the member grid from local DAOs and server calls, then
 * initMsg loads the pin-on-top and do-not-disturb states into the two switches. Do-not-disturb
 * changes go to the server at once and reach the local table only after an errCode of "0000";
 * pin-on-top is written locally in onPause, and only when it differs from msgTopDefault. The grid
 * list datas ends with a copy of its first entry, which the adapter draws as the add button and
 * onItemClick treats as that button.
 */
package com.pritelix.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritelix.im.R;
import com.pritelix.im.apimodule.FriendRequesManager;
import com.pritelix.im.apimodule.GroupRequestManager;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.bean.FamilyMessageBean;
import com.pritelix.im.bean.GroupBean;
import com.pritelix.im.bean.ResPonseGroupBean;
import com.pritelix.im.bean.chat.FamilyFriends;
import com.pritelix.im.bean.chat.FamilyGroupMember;
import com.pritelix.im.bean.chat.ResponseGroupMember;
import com.pritelix.im.bean.chat.SelfGroupMember;
import com.pritelix.im.bean.chat.SelfGroups;
import com.pritelix.im.db.DiscussionDao;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.FCMessageController;
import com.pritelix.im.db.FamilyMessageDao;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.db.dao.FamilyFriendsDao;
import com.pritelix.im.db.dao.GroupDao;
import com.pritelix.im.db.dao.SelfGroupDao;
import com.pritelix.im.manager.LoginManager;
import com.pritelix.im.manager.PushManager;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.ImageUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.widget.MyGridViewTwo;
import com.pritelix.im.widget.UpdateDialog;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 聊天设置
* */
public class ChatSetActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @Bind(R.id.rlSoundSwitch)
    public RelativeLayout rlMessagTop;
    @Bind(R.id.rlChatsetNotSound)
    public RelativeLayout rlNotSound;
    @Bind(R.id.iv_img)
    public ImageView userHeadimg;
    @Bind(R.id.txtChatSetName)
    public TextView userName;
    @Bind(R.id.txtBarName)
    public TextView txtBar;
    @Bind(R.id.grid)
    public MyGridViewTwo griMember;
    @Bind(R.id.btnChatsetdelete)
    public Button btnDelete;
    @Bind(R.id.relativeCodes)
    public RelativeLayout llGroupName;
    @Bind(R.id.txtgroupName)
    public TextView txtGroupName;
    /**
     * The two switches hold the local pin and do-not-disturb states that onPause and
     * changeMsgState read back.
     */
    @Bind(R.id.btnChatSetmsgs)
    public SwitchCompat btnMsgTop;
    @Bind(R.id.btnNoMsg)
    public SwitchCompat btntNoMsg;

    /**
     * Conversation row read in initMsg; it stays null when this chat has no row, and in that case
     * pin starts unchecked.
     */
    private FCConversation query;
    /**
     * msgTopDefault is the pin state last saved, and onPause compares the switch against it.
     */
    private boolean noMsgDefault, msgTopDefault;
    /**
     * Friend or group id from the put_userid extra; Long.parseLong and Integer.valueOf parse it in
     * several places, so those paths need a numeric id.
     */
    private String userIdOrGroupid;
    /**
     * action is one of the codes "2", "3", "5", "6", "7", "8" that every branch switches on;
     * headImgUrl is the avatar showImage opens full screen.
     */
    private String action, headImgUrl;
    /**
     * Server value for do-not-disturb: 0 when the switch is checked, 1 when not, as set in
     * changeMsgState.
     */
    private int msgState;
    /**
     * Name sent with the last rename, kept so excuteResultss can apply it to the local tables
     * after success.
     */
    private String newName;
    /**
     * Grid rows; the last entry repeats the first and stands for the add-member cell.
     */
    private List<ContactBean> datas = new ArrayList<>();
    /**
     * Group record from the last getGroupInfo reply; a rename sends it back with the new name and
     * is skipped while it is null.
     */
    private ResPonseGroupBean.GroupBean grouBean;
    /**
     * Member ids for the member-management screen; both onItemClick and the adapter's getView add
     * to it.
     */
    private List<String> ids = new ArrayList<>();
    /**
     * Static, so one listener is shared by every instance and outlives any single activity;
     * clearMessage calls it after a successful delete.
     */
    private static OnDeleteListener lisener;

    /**
     * Order matters here: ButterKnife.bind must run before any view is used, and initMsg and
     * showUpdateGroupInfo run last so their visibility choices win. For example, showGroupInfo
     * shows llGroupName for action "8", but showUpdateGroupInfo then hides it.
     */
    @Override

   protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_chat_set);
        ButterKnife.bind(this);
        txtBar.setText("消息设置");
        userIdOrGroupid = getIntent().getStringExtra("put_userid");
        action = getIntent().getStringExtra("action");
        SDLog.e("ChatsetUseriD  " + userIdOrGroupid + "Action: " + action);
        // The action extra is required, because this call is made on action itself. For "2",
        // nothing is loaded when no id was passed.
        if (action.equals("2")) {
            if (userIdOrGroupid != null) {
                showFriendInfo();
                queryFriend(userIdOrGroupid);
            }

        } else if (action.equals("3")) {
            showGroupInfo();
            // The server reply arrives later in excuteGroupInfo and can replace the group name
            // that initGroupMember shows from local storage.
            requestGroupInfo();
            initGroupMember(userIdOrGroupid);
        }
        else if("8".equals(action)||"6".equals(action)){
            showGroupInfo();
            requestGroupInfo();
            initFamilyChatMember();
            initGroupMember(userIdOrGroupid);

        }else if("5".equals(action)){
            showFriendInfo();
            queryFamilyFriend(userIdOrGroupid);
        }else if("7".equals(action)){

            // "7" is the user's own family: the name is fixed, and the avatar and headImgUrl come
            // from the stored family record when one exists.
            userName.setText("自己家");
            FamilyMessageBean familyMessageBean=FamilyMessageDao.getInstance().queryMyFamilyMsg();
            if (familyMessageBean!=null){
                headImgUrl=familyMessageBean.getHomeimgUrl();
                if(familyMessageBean.getHomeimgUrl()!=null) {
                    GlideUtils.getNormal(this, ImageUtils.getCompreImgUrl(familyMessageBean.getHomeimgUrl()), userHeadimg);
                }
            }
        }
        // The id "10000" never gets a delete button, whatever the action.
        if (!TextUtils.isEmpty(userIdOrGroupid) && "10000".equals(userIdOrGroupid)) {
            btnDelete.setVisibility(View.GONE);
        }
        initListener();
        initMsg();
        showUpdateGroupInfo();
    }

    /**
     * Only reads the locally stored group and logs it; nothing on screen changes.
     */
    private void initFamilyChatMember() {
        GroupBean groupBeans=GroupDao.qurayAllGroupById(userIdOrGroupid);
        if(groupBeans!=null){
            SDLog.e("Query loca gorup beaan : "+groupBeans.toString());
        }
    }

    private void initListener() {

    }

    /**
     * Has the last word on the rename row, which is visible only for "3" and "6"; for "7" it also
     * hides the delete button.
     */
    public void showUpdateGroupInfo() {
        if ("3".equals(action) || "6".equals(action)) {
            llGroupName.setVisibility(View.VISIBLE);
        } else {
            llGroupName.setVisibility(View.GONE);
        }
        if ("7".equals(action)){
            btnDelete.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initsizeChildView() {

    }

    @Override
    protected void initsizeData() {

    }

    @Override
    public void onClick(View v) {

    }

    @OnClick(R.id.rlRelation)
    public void complaitBySelf() {
        // The current id is passed under the same put_userid key this screen reads.
        startActivity(new Intent(this, ComplaidActivity.class).putExtra("put_userid", userIdOrGroupid));
    }

    @OnClick(R.id.iv_img)
    public void showImage() {
        // With no avatar URL loaded there is nothing to open; otherwise a one-image pager shows
        // headImgUrl.
        if (TextUtils.isEmpty(headImgUrl)) {
            MyToast.show(this, "头像不能为！");
        } else
            ImagePagerActivity.startThis(this, new String[]{headImgUrl});

    }

    /**
     * The pin state comes from the conversation table for every action. The do-not-disturb state
     * comes from the table that matches the action, where a messagestate of 0 means on. For "3"
     * with no stored group the switch keeps its layout default, and "7" and "8" never touch it.
     */
    private void initMsg() {
        // 通过会话表获取置顶状态
        query = FCConversationController.queryById(action, userIdOrGroupid);
        if (query != null) {
            btnMsgTop.setChecked(query.isMsgtop());
            msgTopDefault = query.isMsgtop();

        } else {
            btnMsgTop.setChecked(false);

        }
        if ("2".equals(action)) {
            // Long.parseLong needs a numeric id such as "123"; anything else throws
            // NumberFormatException here.
            ContactBean contactBean = ContactDao.getInstance().queryBYId(ContactBean.class, Long.parseLong(userIdOrGroupid));
            // A missing contact counts as do-not-disturb off.
            if (contactBean != null && contactBean.getMessagestate() == 0) {
                btntNoMsg.setChecked(true);
            } else
                btntNoMsg.setChecked(false);
        } else if ("3".equals(action)) {
            SelfGroups selfGroups = SelfGroupDao.getInstance().queryById(userIdOrGroupid);
            if (selfGroups != null) {
                if (selfGroups.getMessagestate() == 0) {
                    btntNoMsg.setChecked(true);
                } else
                    btntNoMsg.setChecked(false);
            }
        } else if ("6".equals(action)) {
            GroupBean groupBean = ContactDao.getInstance().queryBYId(GroupBean.class, Long.parseLong(userIdOrGroupid));
            if (groupBean != null && groupBean.getMessagestate() == 0) {
                btntNoMsg.setChecked(true);
            } else
                btntNoMsg.setChecked(false);
        } else if ("5".equals(action)) {
            FamilyFriends groupBean = ContactDao.getInstance().queryBYId(FamilyFriends.class, Long.parseLong(userIdOrGroupid));
            if (groupBean != null && groupBean.getMessagestate() == 0) {
                btntNoMsg.setChecked(true);
            } else
                btntNoMsg.setChecked(false);
        }
        SDLog.e("Chat Set NO msg Default:" + noMsgDefault + "msgTop " + msgTopDefault);
    }


    @OnClick(R.id.llChatFile)
    public void chatFile() {
        // Both the id and the action are passed so the file list can find the same conversation.
        Intent intent = new Intent(this, ChatFileActivity.class);
        intent.putExtra("put_userid", userIdOrGroupid);
        intent.putExtra("action", action);

        startActivity(intent);
    }

    private void queryFamilyFriend(String userIdOrGroupid) {
        // The literal "no" is treated like a missing id and loads nothing.
        if (userIdOrGroupid == null || "no".equals(userIdOrGroupid)) {

        } else {
            // Fills the avatar, name and headImgUrl from the stored family friend; a missing
            // record leaves the header blank.
            FamilyFriends familyFriends = FamilyFriendsDao.queryById(userIdOrGroupid);
            if (familyFriends != null) {
                GlideUtils.getNormal(this, familyFriends.getHomeimgUrl(), userHeadimg);
                if (familyFriends.getHomename() != null)
                    userName.setText(familyFriends.getHomename());
                headImgUrl=familyFriends.getHomeimgUrl();
            }
        }
    }

    @OnClick(R.id.relativeTitle)
    public void friendInfo() {
       // With a non-empty id, "7" opens the family page, "2" the friend profile and "5" the
       // family-friend page, and then this screen finishes for every action; with an empty id
       // nothing happens.
       if (!TextUtils.isEmpty(userIdOrGroupid)) {
           if("7".equals(action)){
              Intent intent=new Intent(this, FamilyMessageActivity.class);
               startActivity(intent);
           }
            if (!TextUtils.isEmpty(action) && "2".equals(action)) {
                ActivityFriendInfo.launchThis(this, userIdOrGroupid);
            } else if (!TextUtils.isEmpty(action) && "5".equals(action)) {
                goToFamilyFriendMessage(userIdOrGroupid);
            }
            finish();
        }

    }

    private void showFriendInfo() {
        // Friend layout: the header is visible, and the member grid and rename row are hidden.
        userName.setVisibility(View.VISIBLE);
        userHeadimg.setVisibility(View.VISIBLE);
        if ("5".equals(action)) {
            btnDelete.setText("删除家庭好友!");
        }
        btnDelete.setText("删除好友");
        griMember.setVisibility(View.GONE);
        llGroupName.setVisibility(View.GONE);
    }

    /*
    * 设置切换为群聊页面
    * */
    private void showGroupInfo() {
        userName.setVisibility(View.GONE);
        userHeadimg.setVisibility(View.GONE);
        btnDelete.setText("退出讨论组");
        griMember.setVisibility(View.VISIBLE);
        llGroupName.setVisibility(View.VISIBLE);
        // Members become clickable only in group mode; onItemClick handles both member cells and
        // the add cell.
        griMember.setOnItemClickListener(this);
    }

    /*
    * 获取群的信息
    * */
    private void requestGroupInfo() {
        // The call is asynchronous, so grouBean stays null until the reply lands, and a rename
        // tried before then is dropped by upDataGroupInfo.
        GroupRequestManager.getGroupInfo(userIdOrGroupid, PrefUtils.getCookie(this), new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                excuteGroupInfo(s);
            }
        });
    }

    private void excuteGroupInfo(String s) {
        // Any parse failure or missing group is caught and ignored, so the name already on screen
        // stays.
        try {
            ResPonseGroupBean bean = GsonUtils.parseJson(s, ResPonseGroupBean.class);
            grouBean = bean.getGroup();
            if (bean != null) {
                Log.e("chatSe", "GroupNmae" + bean.getGroup().getGroupname());
                txtGroupName.setText(bean.getGroup().getGroupname());
            }
        } catch (Exception e) {

        }

    }

    /**
     * The listener stays set until it is replaced and is shared by every instance.
     */
    public static void setoNlister(OnDeleteListener lister) {
        lisener = lister;
    }

    /**
     * Fired by clearMessage after at least one message is deleted.
     */
    public interface OnDeleteListener {
        void onDelteListener();
    }

    /*
  * 修改群名称
  * */
    @OnClick(R.id.relativeCodes)
    public void updateGroupInfso() {
        Log.e("tag", "times");
        // The positive button dismisses the dialog and forwards the trimmed text; the negative
        // button only dismisses it.
        UpdateDialog dialog = new UpdateDialog(this);
        dialog.setEditHint("输入新的群组名称：");
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // An empty name is passed on as is; nothing here rejects it.
                upDataGroupInfo(dialog.getEditText().getText().toString().trim());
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

    private void upDataGroupInfo(String trim) {
        // Without a group from the server there is nothing to send, so the rename is silently
        // dropped.
        if (grouBean == null) {
            return;
        }
        // The cached bean is changed before the request, so it keeps the new name even if the
        // server answers with a failure code.
        grouBean.setGroupname(trim);
        this.newName = trim;
        GroupRequestManager.updateGroupInfo(PrefUtils.getUserId(this), grouBean, PrefUtils.getCookie(this), new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                excuteResultss(s);
            }
        });
    }

    @OnClick(R.id.rlChatsetNotSound)
    public void setNoMsg() {
        // A row tap flips the switch and sends the new state at once, unlike pin-on-top, which
        // waits for onPause.
        if (btntNoMsg.isChecked()) {
            btntNoMsg.setChecked(false);
        } else
            btntNoMsg.setChecked(true);
        changeMsgState();

    }

    @OnClick(R.id.rlSoundSwitch)
    public void setMsgTop() {
        // Only flips the switch; onPause saves it.
        if (btnMsgTop.isChecked()) {
            btnMsgTop.setChecked(false);
        } else
            btnMsgTop.setChecked(true);
    }

    @Override
    protected void onPause() {
        // Pin-on-top is saved only when it differs from the baseline: with a baseline of false and
        // the switch on, markMstTop gets true. Do-not-disturb is only logged here, because
        // changeMsgState has already sent it.
        super.onPause();

        if (msgTopDefault == btnMsgTop.isChecked()) {
            SDLog.e("用户置顶设置没有更改!");
        } else {
            SDLog.e("用户置顶更改设置!");
            FCConversationController.markMstTop(action, userIdOrGroupid, btnMsgTop.isChecked());
        }

        if (noMsgDefault == btntNoMsg.isChecked()) {
            SDLog.e("用户没有更改免打扰设置!");
        } else {
            SDLog.e("用户更改了免打扰设置!");
        }
        // After each pause, the baseline becomes the current switch state, so only later changes
        // are written.
        msgTopDefault = btnMsgTop.isChecked();
    }

    private void changeMsgState() {
        ids.clear();
        // The -1 is always replaced by the if-else below: checked gives 0, unchecked gives 1.
        msgState = -1;
        if (btntNoMsg.isChecked()) {
            msgState = 0;
        } else
            msgState = 1;
        SDLog.e("ChangeMsgTop" + btntNoMsg.isChecked());
        // Each action calls its own endpoint, and the reply goes to responseSetInfo with a type
        // code: "2" gives 1, "5" gives 2, "3" and "6" give 3. For "7" and "8" nothing is sent.
        if ("2".equals(action)) {
            // The callbacks read the msgState field when the reply arrives, so a second toggle
            // before the first reply changes the value stored for both.
            FriendRequesManager.setNoMsg(userId, userIdOrGroupid, String.valueOf(msgState), cookie, new StringCallback() {

                @Override

                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    responseSetInfo(1, s, msgState);
                }

                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(isFromCache, call, response, e);
                }
            });
        } else if ("5".equals(action)) {
            // Family friends are keyed by the inherited homeId rather than by userId.
            FriendRequesManager.setFamilyFriendMsg(homeId, userIdOrGroupid, String.valueOf(msgState), cookie, new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    responseSetInfo(2, s, msgState);
                }
            });
        } else if ("3".equals(action) || "6".equals(action)) {
            FriendRequesManager.setGroupMsgdMsg(userId, userIdOrGroupid, String.valueOf(msgState), cookie, new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    responseSetInfo(3, s, msgState);
                }
            });
        } else if("7".equals(action)){

        }
    }

    /*
    * 免打扰设置反馈信息 types=1 ,1代表个人信息2代表家庭消息3代表群组消息
    * */
    public void responseSetInfo(int types, String s, int state) {
        // Only errCode "0000" counts as success, and only then is the local row updated; for
        // example, type 3 with action "6" writes to GroupDao and with "3" to SelfGroupDao. A reply
        // without errCode throws JSONException, which is caught, so no toast appears.
        try {
            JSONObject jsonObject = new JSONObject(s);
            String errorCode = jsonObject.getString("errCode");
            if ("0000".equals(errorCode)) {
                MyToast.show(this, "设置成功");
                if (types == 1) {
                    /*
                    * 更新数据库数据
                    * */
                    ContactDao.getInstance().updateMsgState(Integer.valueOf(userIdOrGroupid), state);
                } else if (types == 2) {
                    FamilyFriendsDao.updateMsgState(Integer.valueOf(userIdOrGroupid), state);
                } else if (types == 3) {
                    if (action!=null&&"6".equals(action)) {
                        GroupDao.updateMsgState(Integer.valueOf(userIdOrGroupid), state);
                    } else if (action!=null&&"3".equals(action)) {
                        SelfGroupDao.getInstance().updateMsgState(Integer.valueOf(userIdOrGroupid), state);
                    }
                }
            } else MyToast.show(this, "设置失败,请重试!");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /*
   * 清楚聊天记录
   * */
    @OnClick(R.id.rlChatsetClear)
    public void clearMessage() {
        /*
        * 清楚数据库消息
        * */
        int i = FCMessageController.deleteMessage(action, userIdOrGroupid, PrefUtils.getUserId(this), false);
        // deleteMessage returns a count, and only a positive count notifies lisener, so
        // setoNlister must have been called before a successful clear.
        if (i > 0) {
            MyToast.show(this, "删除成功");
            lisener.onDelteListener();
        } else
            MyToast.show(this, "删除失败");
    }

    /*
    * 通过数据库查询朋友
    * */
    private void queryFriend(String userid) {
        // Local lookup only; headImgUrl is kept even when null, so showImage can refuse to open
        // it.
        ContactBean bean = ContactDao.getInstance().queryContactById(userid);
        if (bean != null) {
            if (bean.getHeadimgUrl() != null) {
                GlideUtils.getNormal(this, bean.getHeadimgUrl(), userHeadimg);
            }
            headImgUrl = bean.getHeadimgUrl();

            if (bean.getNames() != null) {
                userName.setText(bean.getRealyName());
            }
        }

    }

    @OnClick(R.id.imgBarleft)
    public void close() {
        finish();
    }

    @OnClick(R.id.btnChatsetdelete)
    public void delete() {
        // "2" confirms first and then calls the friend-delete endpoint; "3", "6" and "8" leave the
        // group at once with no dialog; "5" confirms and then deletes the family friend. Any other
        // action does nothing.
        String userId = PrefUtils.getUserId(this);
        if ("2".equals(action)) {
            deleteFriend(userIdOrGroupid);
        }
        else if("3".equals(action)|| "8".equals(action)||"6".equals(action)){
            GroupRequestManager.delteGroup(userId, userIdOrGroupid, PrefUtils.getCookie(this), new StringCallback() {

                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    excuteResult(s);
                }
            });
        }
        else if("5".equals(action)
                ){
        showDialog("系统 :", "确定删除家庭好友吗?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delFamilyFriend();
            }
        }, null);
        }
    }

    private void deleteFriend(final String userId) {
        // Only the positive button sends the request; cancel just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(ChatSetActivity.this);
        builder.setTitle("删除好友")
               .setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       PrefUtils.getString(ChatSetActivity.this, Constants.LOING_USER_ID, "no");
                       String.valueOf(userId);
                       deleteFriendRequest(userId);
                   }
               });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
    private void deleteFriendRequest(String frindIds) {
        /*
        * 删除数据
        * */
        String userId = LoginManager.getLoginUserId();
        // A request is made only when there is a logged-in user id and a friend id.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(frindIds)) {
            HashMap<String, String> maps = new HashMap<String, String>();
            maps.put("friendId", frindIds);
            maps.put("userId", userId);
            // The body is the map as JSON, for example {"friendId":"12","userId":"34"}; key order
            // is not fixed.
            JSONObject jsonObject = new JSONObject(maps);
            OkHttpUtils.post("https://www.imhost.example/api/10011010").postJson(jsonObject.toString()).execute(new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String code = jsonObject.getString("errCode");
                        // On "0000" the conversation and contact rows are removed, then the app
                        // goes to MainActivity and this screen closes. Any other code changes
                        // nothing and shows no message.
                        if ("0000".equals(code)) {
                            boolean b = FCConversationController.deleteForUserId(String.valueOf(frindIds), "2");
                            boolean delete = ContactDao.getInstance().delete(String.valueOf(frindIds));
                            MyToast.show(ChatSetActivity.this, "删除成功");
                            SDLog.e("DelteFriend" + delete + " Conversation DElte" + b + "isDeleteFriend: " + delete);
                            jumActivity(MainActivity.class);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /*删除家庭好友*/
    private void delFamilyFriend() {
        // Uses the inherited homeId, userId and cookie. The cookie travels in a request header,
        // not in the body, and the request is tagged with this activity.
        HashMap<String, String> params = new HashMap<>();
        params.put("homeId", homeId);
        params.put("friendId", userIdOrGroupid);
        params.put("userId", userId);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.imhost.example/api/10041011")
                   .tag(this)
                   .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                   .postJson(jsonObject.toString())
                   .execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.getString("errCode");
                    // On success only the family-friend row is deleted and MainActivity is opened;
                    // this screen does not call finish here.
                    if (TextUtils.equals(code, "0000")) {
                        FamilyFriendsDao.deleteById(userIdOrGroupid);
                        MyToast.show(ChatSetActivity.this, "删除成功");
                        jumActivity(MainActivity.class);
                    } else {
                        MyToast.show(ChatSetActivity.this, "删除失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void excuteResult(String s) {
       // On "0000" the conversation is dropped, then the group row is deleted for "3" or "6" (for
       // "8" none is), and the screen finishes. Any other code leaves everything as it was.
       try {
           JSONObject jsonObject = new JSONObject(s);
           String errCode = jsonObject.getString("errCode");
           if ("0000".equals(errCode)) {

               boolean b = FCConversationController.deleteForUserId(userIdOrGroupid, action);
               if (b) {
                   Log.e("ChatSet", "ChatSetActivty Delete is Ondestroy");
               }
               MyToast.show(this, "退出成功");
               if(action!=null&&"3".equals(action)){
                   SelfGroupDao.getInstance().deleteById(userIdOrGroupid);
               }else if(action!=null&&"6".equals(action)){
                   GroupDao.deleteById(userIdOrGroupid);
               }
               finish();
           }
       }catch (JSONException e){
            e.printStackTrace();
       }
    }

    /**
     * 从数据库加载群成员信息
     */
    private void initGroupMember(String groupid) {

        // Each stored member becomes a ContactBean, and then the first member is appended again as
        // the add cell: members A and B give [A, B, A]. A group with no stored members leaves
        // datas empty, so no add cell is shown.
        if (groupid != null) {
            if (action!=null&&"3".equals(action)) {
                SelfGroups selfGroups = SelfGroupDao.getInstance().queryById(groupid);
                if (selfGroups != null) {
                    ArrayList<SelfGroupMember> selfGroupMember = selfGroups.getSelfGroupMember();
                    if (selfGroupMember != null && selfGroupMember.size() > 0) {

                        for (int i = 0; i < selfGroupMember.size(); i++) {
                            datas.add(selfGroupMember.get(i).copyCotact());
                        }
                        datas.add(selfGroupMember.get(0).copyCotact());
                    }
                }
            } else if (action!=null&&"6".equals(action)) {
                GroupBean groupBean = GroupDao.qurayAllGroupById(groupid);

                // A "6" group that is not yet stored locally shows no members.
                ArrayList<FamilyGroupMember> selfGroupMember = groupBean == null ? null : groupBean.getFamilyGroupMembers();
                if (selfGroupMember != null && selfGroupMember.size() > 0) {

                    for (int i = 0; i < selfGroupMember.size(); i++) {
                        datas.add(selfGroupMember.get(i).copyCotact());
                    }
                    datas.add(selfGroupMember.get(0).copyCotact());
                }
            }
            // The adapter is set for every action that reaches here, including "8", where datas
            // stays empty.
            griMember.setAdapter(new GrouMemberAdapter());
            // A stored discussion name replaces the header text; the server name from
            // excuteGroupInfo can replace it again later.
            GroupBean groupBean = DiscussionDao.queryByGroupId(userIdOrGroupid);
            if (groupBean != null && groupBean.getGroupname() != null) {
                txtGroupName.setText(groupBean.getGroupname());
            }
        }


    }

    private void excuteCallBack(String s) {
        try {
            ResponseGroupMember responseGroupMember = GsonUtils.parseJson(s, ResponseGroupMember.class);
            if (responseGroupMember.getErrCode().equals("0000")) {
                if (responseGroupMember.getUsers() != null) {
                    datas = responseGroupMember.getUsers();
                    Log.e("chatSet", "Members： " + datas.size());
                    datas.add(responseGroupMember.getUsers().get(0));

                    griMember.setAdapter(new GrouMemberAdapter());
                }
            } else
                Log.e("ChatSet", "Memerbers  is null");


        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last position is the add cell: ids gets every real member, so [A, B, A] gives [A,
        // B]. "6" and "8" then open family-group creation, and every other action opens
        // DetailsActivity.
        if (position == datas.size() - 1) {//进入群成员管理页面
            ids.clear();
            for (int i = 0; i < datas.size() - 1; i++) {
                ids.add(String.valueOf(datas.get(i).getUserid()));
            }
            if("6".equals(action)||"8".equals(action)) {
                Intent intent = new Intent(this, CreateFamilyGroupChat.class);
                intent.putExtra("action", "familychat");
                intent.putExtra("put_group_id", userIdOrGroupid);
                // ids is rebuilt above from every member cell, excluding the add slot.
                intent.putStringArrayListExtra("groupMemberIds", (ArrayList<String>) ids);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, DetailsActivity.class);
                intent.putExtra("put_group_id", userIdOrGroupid);
                intent.putExtra("event_groupchat", Constants.INVALID_ADD_SELF_GROUP);
                intent.putStringArrayListExtra("groupMemberIds", (ArrayList<String>) ids);
                startActivity(intent);
            }
        }
       else if (!TextUtils.isEmpty(action) && "3".equals(action)) {
            // For "3", a member with a user id of zero or less opens nothing.
            if (datas != null && datas.size() > 0 && datas.get(position).getUserid() > 0) {
                Intent intent = new Intent(this, ActivityFriendInfo.class);
                ContactBean usersBean = datas.get(position);
                intent.putExtra(Constants.PUT_USERNAME, usersBean);
                startActivity(intent);
            }
        } else if (!TextUtils.isEmpty(action)&&"6".equals(action)) {
            // For "6", the member's user id is passed on as the home id.
            goToFamilyFriendMessage(String.valueOf(datas.get(position).getUserid()));
        }

    }

    public void goToFamilyFriendMessage(String homeId) {
        // Used both for a "5" chat partner and for a "6" group member; the id given is sent as
        // FRIEND_HOMEID.
        Intent intent = new Intent(this, FamilyFriendMsgActivity.class);
        intent.putExtra(Constants.IF_SEARCH, "2");
        intent.putExtra(Constants.FRIEND_HOMEID, homeId);
        startActivity(intent);
    }


    /**
     * Reads the activity's datas field on each call, so a change to datas shows once the grid
     * redraws.
     */
    public class GrouMemberAdapter extends BaseAdapter {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh cell is inflated on every call, and binding points userHeaa at that cell, so
            // the field is only valid while this cell is being built.
            View view = LayoutInflater.from(ChatSetActivity.this).inflate(R.layout.activity_groupmember_item, null);
            ButterKnife.bind(this, view);
            // The last slot shows the add icon instead of a member avatar.
            if (position == datas.size() - 1) {
                userHeaa.setBackgroundResource(R.mipmap.abc_ft_add_friend);
            } else {
                ContactBean usersBean = datas.get(position);
                // Every draw of a member cell appends its id, so ids can hold repeats until
                // onItemClick clears and rebuilds it.
                ids.add(String.valueOf(usersBean.getUserid()));
                if (usersBean.getHeadimgUrl() != null) {
                    GlideUtils.getNormal(ChatSetActivity.this, usersBean.getHeadimgUrl(), userHeaa);
                }

            }
            return view;

        }

        @Bind(R.id.imagMemberimg)
        public ImageView userHeaa;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 is only logged.
        if (requestCode == 200) {
            Log.e("ChatSetActivity", "FamilyyMember");
        }
    }

    /**
     * Created with the activity on the main thread, so after a rename requestGroupInfo runs there,
     * once per message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            requestGroupInfo();
        }
    };

    private void excuteResultss(String s) {
        // On "0000" this refreshes group info, renames the conversation and pushes the new name
        // with a type code: "3" gives 1, "6" gives 3, and anything else gives 0. Any exception,
        // JSON or not, is caught and dropped with no message.
        try {
            Log.e("Manager", "haha " + s);
            JSONObject jsonObject = new JSONObject(s);
            String result = jsonObject.getString("errCode");
            if (result.equals("0000")) {
                MyToast.show(this, "修改成功");
                handler.sendEmptyMessage(0);
                FCConversationController.updateConverNames(action, userIdOrGroupid, newName);
                int type = 0;
                if (action!=null&&"3".equals(action)) {
                    type = 1;
                } else if (action!=null&&"6".equals(action)) {
                    type = 3;
                }
                PushManager.getInstance(this).updateGroupInfoNmaes(type, Integer.valueOf(userIdOrGroupid), newName);
            } else {
                MyToast.show(this, "删除失败");
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        // The view fields are cleared after the superclass teardown.
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
