/*
 * Shows which of the phone's address-book entries belong to registered users, and lets the user
 * add them or invite them. After the layout is bound, the fragment asks for the contacts
 * permission. Only a grant goes on to read all local contacts, post them with the user id to the
 * server, and parse the reply into a list of contact beans. That list feeds a recycler adapter
 * whose rows show an added status, an add-friend button that posts a friend request, or an invite
 * button for entries that are not registered. The local contacts, the parsed reply and the adapter
 * are shared fields, filled in that order.
 */
package com.pritelix.im.fragment;

import android.Manifest;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pritelix.im.activity.R;
import com.pritelix.im.adapter.custome.SundayBaseAdapter;
import com.pritelix.im.adapter.custome.SundayRecyclerView;
import com.pritelix.im.adapter.custome.SundayViewHolder;
import com.pritelix.im.app.WeChatShareUtil;
import com.pritelix.im.bean.ContactModule;
import com.pritelix.im.bean.ResponseUploadContact;
import com.pritelix.im.manager.PhoneContactHelpter;
import com.pritelix.im.net.ConstantsUtil;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.litesuits.orm.LiteOrm;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileFrament extends BaseFragment {


    @Bind(R.id.listNewFriend)
    public SundayRecyclerView listContact;
    @Bind(R.id.txtBarName)
    public TextView txtnames;

    //无数据示图
    @Bind(R.id.layoutIdsNoData)
    public RelativeLayout relaTiveNoData;

    @Bind(R.id.rllTitleBar)
    public RelativeLayout relativeLayout;

    /**
     * Built by setAdapter from the contact field, so it has to be rebuilt whenever contact is
     * replaced.
     */
    private SundayBaseAdapter<ResponseUploadContact.ContactBean> adapter;

    /**
     * Contact list taken from the server reply; it is set in excuteResult just before setAdapter
     * reads it.
     */
    private List<ResponseUploadContact.ContactBean> contact;

    /**
     * Local address-book entries sent as the upload body; it starts empty and is replaced by
     * queryLocalContact.
     */
    List<ContactModule> datas = new ArrayList<ContactModule>();

    @Override
    protected int getResourceId() {
        return R.layout.activity_new_friend;
    }

    @Override
    protected void initalsieChildView(View view) {
        // Binding has to come before the title bar is hidden below, because relativeLayout stays
        // null until the binder runs.
        ButterKnife.bind(this, view);

        relativeLayout.setVisibility(View.GONE);
        // Reading contacts and uploading them both start from the permission callback, not from
        // initaliseData, which is empty.
        requestPermissions();
    }

    private void requestPermissions() {
        RxPermissions rxPermission = new RxPermissions(getActivity());


        // requestEach emits one Permission per requested name, so with this single permission,
        // accept runs once per request result.
        rxPermission.requestEach(Manifest.permission.READ_CONTACTS)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // There are three outcomes. A grant moves on to the contact query. A
                        // denial that can still be asked again shows a toast pointing to settings.
                        // A permanent denial only logs.
                        if (permission.granted) {
                            // `permission.name` is granted !
                            Log.d(LiteOrm.TAG, permission.name + " is granted.");
                            queryLocalContact();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            Log.d(LiteOrm.TAG, permission.name + " is denied. More info should be provided.");
                            MyToast.show(getActivity(), "请在设置中设置权限!");
                        } else {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            Log.d(LiteOrm.TAG, permission.name + " is denied.");
                        }

                    }
                });
    }

    @Override
    protected void initaliseData() {

    }

    public void queryLocalContact() {
        // Replaces the field with a fresh read and uploads it at once; the null-or-empty check is
        // done inside uplodd.
        datas = PhoneContactHelpter.getAllPhoneContacts(activity);
        uplodd();
    }


    /**
     * 上传通讯录 获取好友
     */
    public void uplodd() {
        // A null or empty address book skips the network and shows the no-data view directly.
        if (datas != null && datas.size() != 0) {
            String userId = PrefUtils.getUserId(activity);
            // The body is a map of userId and the whole contact list, serialized to JSON through
            // GsonUtils. For example, two entries produce one object holding the user id and a
            // two-element contacts array.
            Map<Object, Object> map = new HashMap<Object, Object>();
            map.put("userId", userId);
            map.put("contacts", datas);
            // The value saved under COOKIE is appended to a fixed prefix and sent in the request's
            // cookie header.
            String cookie = PrefUtils.getString(activity, "COOKIE", "");
            OkHttpUtils.post("https://www.chatapp.example/api/10051002")
                    .tag(this)
                    .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                    .postJson(GsonUtils.parseBean(map).toString())
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                            // The raw reply string goes straight to excuteResult, which handles
                            // both parsing and view updates.
                            excuteResult(s);
                        }
                    });
        } else {
            MyToast.show(activity, "datas is null");
            relaTiveNoData.setVisibility(View.VISIBLE);
        }

    }

    private void excuteResult(String s) {
        // A null body is ignored, and the views stay as they were.
        if (s != null) {
            try {
                ResponseUploadContact responseUploadContact = GsonUtils.parseJson(s, ResponseUploadContact.class);
                // Only a reply with a non-null contact list builds the adapter. The list is stored
                // first because setAdapter reads the field, and the adapter is attached only after
                // it has been created.
                if (responseUploadContact != null && responseUploadContact.getContact() != null) {


                    contact = responseUploadContact.getContact();
                    setAdapter();
                    listContact.setAdapter(adapter);
                } else {
                    // A reply without a contact list hides the recycler and shows the no-data
                    // layout in its place.
                    if (responseUploadContact.getContact() == null) {
                        listContact.setVisibility(View.GONE);
                        relaTiveNoData.setVisibility(View.VISIBLE);

                    }
                }


            } catch (Exception e) {

            }
        }
    }


    /**
     * 请求网络添加某个好友
     *
     * @param friendId
     */
    private void addFfriend(String userid, String friendId) {
        // userId in the body comes from stored preferences, not from the userid argument, which
        // appears only in the log line.
        String userIds = PrefUtils.getUserId(activity);

        Log.e("ADD", "Usertid: " + userid + "FriendID: " + friendId);
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userIds);
        params.put("friendId", friendId);
        params.put("description", "我是大哥");

        // The three string pairs become a flat JSON object with userId, friendId and a fixed
        // description text.
        JSONObject jsonObject = new JSONObject(params);
        String cookie = PrefUtils.getString(activity, "COOKIE", "");

        OkHttpUtils.post(ConstantsUtil.REQUEST_FRIEND_ADD_FRIEND)
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            rpJson.getString("errMsg");
                            // Success depends only on errCode being "0000", and any other code
                            // shows the failure toast. A body that is not JSON, or lacks errCode
                            // or errMsg, throws JSONException, which is printed with no toast.
                            if (TextUtils.equals(errCode, "0000")) {
                                Logger.json(s);
                                MyToast.show(getActivity(), "请求成功");

                            } else {
                                MyToast.show(getActivity(), "请求失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

                    }
                });
    }


    /**
     * Each call creates a new adapter over the current contact list, with rows filled from the
     * item layout by convertView.
     */
    public void setAdapter() {

        adapter = new SundayBaseAdapter<ResponseUploadContact.ContactBean>(activity, R.layout.activity_new_friend_item, contact) {

            @Override
            public void convertView(SundayViewHolder holder, ResponseUploadContact.ContactBean contactBean, int position) {
                ImageView imgSelfAvator = holder.getView(R.id.imgSelfAvator);
                Button btnAgree = holder.getView(R.id.btnAgree);
                TextView txtStatus = holder.getView(R.id.txtNewFriendStatus);
                TextView txtnewFriendName = holder.getView(R.id.txtNewName);
                // A positive userid marks a registered user, and a zero userid with a non-null
                // name marks an address-book entry only. Any other case, such as zero with a null
                // name, leaves the row's views untouched by this method.
                if (contactBean.getUserid() > 0) {
                    SDLog.e("MobileFrament :  " + contactBean.toString());
                    txtnewFriendName.setText(contactBean.getUsername());
                    GlideUtils.getNormal(activity, contactBean.getHead(), imgSelfAvator);
                    // Rows that are already friends hide the button and show a status text
                    // instead; the other rows show an add button.
                    if (contactBean.isIsFriend()) {
                        btnAgree.setVisibility(View.GONE);
                        txtStatus.setVisibility(View.VISIBLE);
                        txtStatus.setText("已添加");
                        txtnewFriendName.setText(contactBean.getUsername());

                    } else {

                        txtStatus.setVisibility(View.GONE);
                        btnAgree.setVisibility(View.VISIBLE);
                        btnAgree.setText("添加好友");
                        // The listener captures this row's bean, so a click requests that user's
                        // id as a string; for example, userid 42 is sent as "42".
                        btnAgree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addFfriend(null, String.valueOf(contactBean.getUserid()));
                            }
                        });
                    }


                } else if (contactBean.getUserid() == 0 && contactBean.getName() != null) {

                    // Invite rows reuse the same button with different text, and they set a fixed
                    // mipmap avatar instead of loading one.
                    txtStatus.setVisibility(View.GONE);
                    btnAgree.setVisibility(View.VISIBLE);
                    txtnewFriendName.setText("来自你的通讯录：" + contactBean.getName());
                    btnAgree.setText("发送邀请");
                    btnAgree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(getActivity(), "发送邀请", Toast.LENGTH_SHORT).show();
                            // Shows a short toast, then calls shareAgain on the share utility
                            // instance obtained for the activity.
                            WeChatShareUtil.getInstance(getActivity()).shareAgain();
                        }
                    });
                    imgSelfAvator.setImageResource(R.mipmap.abc_factor_icon);

                }
            }
        };
    }


}
