package com.pritelix.im.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritelix.im.apimodule.FriendRequesManager;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.ContactModule;
import com.pritelix.im.bean.ResponseUploadContact;
import com.pritelix.im.net.ConstantsUtil;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PermissionUtils;
import com.pritelix.im.utils.PrefUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the device's phone contacts, uploads them with the user id, and lists the accounts the
 * server returns, each with an add-friend button.
 */
public class PhoneContactActivity extends BaseActivity {
    @Bind(R.id.listNewFriend)
    public ListView listContact;

    @Bind(R.id.txtBarName)
    public TextView txtnames;

    @Bind(R.id.layoutIdsNoData)
    public RelativeLayout relaTiveNoData;

    List<ContactModule> datas = new ArrayList<>();

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_phone_contact);
        ButterKnife.bind(this);
        // The contact query in getAllPhoneContacts needs READ_CONTACTS, so access is requested as
        // soon as the layout is bound.
        PermissionUtils.requestPermission(this, "android.permission.READ_CONTACTS");
        txtnames.setText("好友通讯录");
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
        // Contacts are read before uplodd because it posts whatever is in datas; an empty read
        // shows the no-data layout instead of posting.
        datas = getAllPhoneContacts(this);
        uplodd();
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * The PHONES_* indexes match this projection only; getAllPhoneContacts uses its own projection
     * with a different column order.
     */
    private static final String[] PHONES_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Photo.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;// 联系人名称
    private static final int PHONES_NUMBER_INDEX = 1;// 联系人的电话号码
    private static final int PHONES_PHOTO_ID_INDEX = 2;// 联系人头像ID
    private static final int PHONES_CONTACT_ID_INDEX = 3;// 联系人的ID
    private static final String PHONE_BOOK_LABLE = "phonebook_label";
    /**
     * 得到手机通讯录联系人信息
     **/
    public static List<ContactModule> getAllPhoneContacts(Context context) {

        // Each phone row becomes one ContactModule, so a contact with two numbers appears twice;
        // only name and normalized number are kept.
        List<ContactModule> listContacts = new ArrayList<ContactModule>();

        ContentResolver cr = context.getContentResolver();
        int i = -1;
        String[] mContactsProjection = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Photo.PHOTO_ID };
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,mContactsProjection, null, null, null);
        // With zero rows the loop is skipped, but the cursor is still closed below.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                // These indexes follow mContactsProjection: 0 contact id, 1 number, 2 display
                // name, 3 photo id.
                String contactId = cursor.getString(0);
                String phoneNumber = cursor.getString(1);
                String name = cursor.getString(2);
                long photoid = cursor.getLong(3);
                byte[] bb = new byte[0];
                // The second query runs only for rows with a positive photo id; otherwise bb stays
                // an empty array.
                if (photoid > 0) {
                    String strWhere = ContactsContract.RawContactsEntity.CONTACT_ID + " = ? and " + ContactsContract.RawContactsEntity.MIMETYPE + " = ? and " + ContactsContract.RawContactsEntity.DELETED + " = ?";
                    // DELETED is matched against "0", so only raw contacts not marked deleted are
                    // read.
                    String[] selectionArgs = {contactId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, "" + 0};
                    //根据联系人id，查询联系人的冗余信息，可以得到他们的电子邮箱、头像、电话等等数据
                    //在通讯录中一个人的信息是和一条raw_contacts表里面的数据对应的
                    Cursor contact = cr.query(ContactsContract.RawContactsEntity.CONTENT_URI, new String[]{ContactsContract.Data.DATA15}, strWhere, selectionArgs, null);
                    if (contact.moveToNext()) {
                        //获得头像数据
                        bb = contact.getBlob(0);
                    }
                    contact.close();
                }
                // The prefix strips run before dashes and spaces are removed, e.g. "+86 138-0000
                // 1111" becomes "13800001111"; a bare leading "86" is stripped too.
                phoneNumber = phoneNumber.replaceAll("^(\\+86)", "");
                phoneNumber = phoneNumber.replaceAll("^(86)", "");
                phoneNumber = phoneNumber.replaceAll("-", "");
                phoneNumber = phoneNumber.replaceAll(" ", "").trim();
                ContactModule m = new ContactModule();
                m.setName(name);
                m.setPhone(phoneNumber);
                listContacts.add(m);
                i--;
            }
        }
        cursor.close();
        return listContacts;
    }

    /**
     * Reloads the contacts and dumps them to a toast and the log.
     */
    public void read(View view) {
        datas = PhoneContactActivity.getAllPhoneContacts(this);
        Log.e("Contac", "datas" + datas);
        MyToast.show(this, "Contacts" + datas.toString());
        Log.e("contactDatas", "datas" + datas.toString());
    }

    /**
     * Removes dashes and spaces only and keeps any country prefix, e.g. "138-0000 1111" gives
     * "13800001111"; null in gives null out.
     */
    public String getStrinPhone(String contentToBEEdit) {
        if (contentToBEEdit == null) {
            return null;
        }
        String replace = contentToBEEdit.replaceAll("-", "");
        String replace1 = replace.replaceAll(" ", "");
        return replace1;
    }


    public void uplodd() {
        // Posts only when at least one contact was read; otherwise it shows a toast and the
        // no-data layout.
        if (datas != null && datas.size() != 0) {
            String userId = PrefUtils.getUserId(this);
            Map<Object,Object> map = new HashMap<>();
            map.put("userId",userId);
            // The JSON body is this map serialized by GsonUtils: the user id plus the whole
            // contact list.
            map.put("contacts",datas);
            // The cookie comes from preferences under "COOKIE"; if it is absent, the header is
            // sent with an empty value.
            String cookie = PrefUtils.getString(this, "COOKIE", "");
            OkHttpUtils.post("https://im.example/api/10051002")
                    .tag(this).headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                    .postJson(GsonUtils.parseBean(map).toString())
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean b, String s, Request request, @Nullable Response response) {
                                excuteResult(s);
                        }
                    });
        } else {
            MyToast.show(this, "datas is null");
            relaTiveNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null body is ignored, and any parsing exception is swallowed, leaving the screen as it
     * was.
     */
    private void excuteResult(String s) {
        if (s != null) {
            try {
                ResponseUploadContact responseUploadContact = GsonUtils.parseJson(s, ResponseUploadContact.class);
                if (responseUploadContact != null && responseUploadContact.getContact() != null) {
                    // A non-null contact list replaces the adapter; a null list hides the list and
                    // shows the no-data layout.
                    listContact.setAdapter(new NewFriendAdapter(responseUploadContact.getContact()));
                } else  if (responseUploadContact.getContact() == null) {
                    listContact.setVisibility(View.GONE);
                    relaTiveNoData.setVisibility(View.VISIBLE);
                }
            } catch (Exception e2) {

            }
        }
    }

    /**
     * Lists the matched accounts; Butter Knife rebinds this adapter's own fields to each newly
     * inflated row in getView.
     */
    class NewFriendAdapter extends BaseAdapter {
        @Bind(R.id.txtNewName)
        public TextView txtnewFriendName;

        @Bind(R.id.imgSelfAvator)
        public ImageView imgSelfAvator;

        @Bind(R.id.btnAgree)
        public Button btnAgree;


        @Bind(R.id.txtNewFriendStatus)
        public TextView txtStatus;

        private final List<ResponseUploadContact.ContactBean> contactDatas;

        public NewFriendAdapter(List<ResponseUploadContact.ContactBean> datas) {
            contactDatas = datas;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return contactDatas == null ? 0 : contactDatas.size();
        }

        @Override
        public Object getItem(int i) {
            return contactDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a new row; convertView is not reused.
            final View view = LayoutInflater.from(PhoneContactActivity.this).inflate(R.layout.activity_new_friend_item, null);
            ButterKnife.bind(NewFriendAdapter.this, view);
            final ResponseUploadContact.ContactBean contactBean = contactDatas.get(position);
            txtnewFriendName.setText(contactBean.getUsername());
            final ImageView rowAvatar = imgSelfAvator;
            // The avatar is fetched by user id for every row, and the image is set only when a
            // result comes back.
            FriendRequesManager.requestFriendtByUserId(String.valueOf(contactBean.getUserid()), PrefUtils.getCookie(PhoneContactActivity.this), new FriendRequesManager.OnSuccessListener() {
                @Override
                public void complete(ContactBean contactBean) {
                    if (contactBean != null) {
                        GlideUtils.getNormal(PhoneContactActivity.this, contactBean.getHeadimgUrl(), rowAvatar);
                    }
                }
            });

            // Existing friends get no button; everyone else gets an add-friend button that sends a
            // friend request.
            if (contactBean.isIsFriend()) {
                btnAgree.setVisibility(View.GONE);
            } else {
                btnAgree.setVisibility(View.VISIBLE);
                btnAgree.setText("添加好友");
                btnAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addFfriend(userId, String.valueOf(contactBean.getUserid()));
                    }
                });
            }
            return view;
        }
    }

    /**
     * Posts userId, friendId and a fixed description; errCode "0000" counts as success and jumps
     * to MainActivity.
     */
    private void addFfriend(String userid, String friendId) {
        Log.e("ADD", "Usertid: " + userid + "FriendID: " + friendId);
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userid);
        params.put("friendId", friendId);
        params.put("description", "我是大哥");
        JSONObject jsonObject = new JSONObject(params);
        String cookie = PrefUtils.getString(this, "COOKIE", "");
        OkHttpUtils.post(ConstantsUtil.REQUEST_FRIEND_ADD_FRIEND)
                .tag(this).headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            // getString throws JSONException if errCode or errMsg is missing,
                            // which lands in the catch below.
                            String response_code = rpJson.getString("errCode");
                            String response_msg = rpJson.getString("errMsg");
                            if (TextUtils.equals(response_code, "0000")) {
                                MyToast.show(PhoneContactActivity.this, "请求成功");
                                jumActivity(MainActivity.class);
                            } else {
                                MyToast.show(PhoneContactActivity.this, "请求失败");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().getCookieJar();
    }
}
