/*
 * Shows the contacts from ContactDao.queryByType in a list. On its confirm button it either
 * invites the checked contact into a group or hands that contact back to the calling screen. The
 * intent extras read at creation choose the mode ("invalid" or "card") and the target group, and
 * the list's checked row chooses the contact. Invites go through GroupRequestManager, and
 * excureResult turns the JSON reply into a toast, closing the screen on success.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritelix.im.R;
import com.pritelix.im.apimodule.FriendRequesManager;
import com.pritelix.im.apimodule.GroupRequestManager;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.widget.SingleView;

import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

public class InvaliedActivity extends BaseActivity {

    @Bind(R.id.txtBarName)
    public TextView txtName;

    @Bind(R.id.lvInvalied)
    public ListView listView;

    //判断是邀请成员和是   分享好友名片
    private String resultCode;

    /**
     * Group to invite into, taken from the put_group_id extra. When it is null, request refuses to
     * send and shows the failure toast.
     */
    private String groupid;

    /**
     * Set only when a row is checked in invite mode. While it is null, request sends nothing.
     */
    private String userId;

    /**
     * Rows behind DetailAdapter, loaded once in initsizeData. Positions in the list map straight
     * to indexes here.
     */
    List<ContactBean> datass;

    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_invalied);
        // Must run before initsizeChildView touches txtName, since the bound fields are null until
        // this call.
        ButterKnife.bind(this);
        //获取当前群的id
        groupid = getIntent().getStringExtra("put_group_id");
        if (groupid == null) {
            Log.e("tag", "The group is null");
        }
        resultCode = getIntent().getStringExtra("result_code");
    }

    @Override
    protected void initsizeChildView() {
        txtName.setText("发送好友名片");

    }

    @Override
    protected void initsizeData() {

        // The adapter is attached only for a non-empty result. This is why getCount can use datass
        // without a null check.
        datass = ContactDao.getInstance().queryByType();
        if (datass != null && datass.size() > 0) {
            listView.setAdapter(new DetailAdapter());
        }

    }

    @Override
    public void onClick(View v) {

    }

    @OnClick(R.id.btnInvalid)
    public void onclic() {
        int position;
        // ListView returns -1 (INVALID_POSITION) when no row is checked, and both branches treat
        // that as no selection.
        position = listView.getCheckedItemPosition();
        //邀请成员
        if (resultCode.equals("invalid")) {
            Log.e("Inva", "Userid： " + userId);
            if (-1 == position) {
                Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
            } else {
                // The row position indexes datass directly, because DetailAdapter uses the list
                // index as both item and id.
                userId = String.valueOf(datass.get(position).getUserid());
                Log.e("Inva", "Userid： " + userId);

            }
            request();
            //发送好友名片
        } else if (resultCode.equals("card")) {
            if (-1 == position) {
                Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("contact", datass.get(position));
            // Card mode returns the chosen ContactBean under the "contact" extra with result code
            // 555, then closes the screen.
            setResult(555, intent);
            finish();
        }
    }

    @OnClick(R.id.imgBarleft)
    public void back() {
        finish();
    }

    public void test() {
        setResult(222);
    }

    private void request() {
        if (groupid != null && userId != null) {
            // The listener passes only the raw reply string on to excureResult. The Response and
            // contact list arguments are ignored.
            GroupRequestManager.invalidUser(PrefUtils.getUserId(this),
                    groupid, userId, PrefUtils.getCookie(this), new FriendRequesManager.OnResponseListener() {
                        @Override
                        public void onResPonseCallBack(String str, Response rpd,
                                                       List<ContactBean> contactBean) {
                            excureResult(str);
                        }
                    });
        } else {
            Toast.makeText(this, "邀请失败", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }


    /**
     * Expects a JSON object with errCode and errorMsg. errCode "0000" shows the success toast and
     * closes the screen, and any other code only shows the failure toast. A reply that is not
     * JSON, or that lacks either key, ends in the empty catch and shows nothing.
     */
    private void excureResult(String str) {
        try {
            JSONObject rpJson = new JSONObject(str);
            String errCode = rpJson.getString("errCode");
            String errorMsg = rpJson.getString("errorMsg");

            if (errCode.equals("0000")) {
                Log.e("GroupRequestManger", "请求成功");
                Toast.makeText(this, R.string.inivate_user_success, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, R.string.inivate_user_fail, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
        }
    }

    class DetailAdapter extends BaseAdapter {
        @Bind(R.id.imgInvitedAvator)
        public ImageView imgUserhead;

        @Override
        public int getCount() {
            // Returns the list size. datass is non-null whenever this adapter exists.
            return datass.size() == 0 ? 0 : datass.size();
        }

        @Override
        public Object getItem(int position) {
            return datass.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ContactBean contactBean = datass.get(position);
            // A new SingleView is built for every row, and convertView is not reused. The avatar
            // is loaded through GlideUtils only when the view exposes an image.
            SingleView singleView = new SingleView(InvaliedActivity.this);
            singleView.setName(contactBean.getNames());
            if (singleView.getImage() != null) {
                GlideUtils.getNormal(InvaliedActivity.this, contactBean.getHeadimgUrl(), singleView.getImage());
            }
            return singleView;
        }

    }

}
