/*
 * Edits one profile field of the current user, or a remark for another user, on a single form
 * whose widgets are reconfigured by the UPDATE_MSG code. initsizeData reads the code, loads the
 * stored profile from UserDao (not for remarks), then sets the title, label, hint and prefilled
 * value; an unknown code closes the screen. save() validates the input, applies it to a copy of
 * the profile and posts the whole profile; only when the server answers "0000" is the copy written
 * to UserDao and the result returned. Remarks go through saveRemark, which posts only for friends.
 * Both paths share the saving flag and request tag through post().
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.pritelix.im.app.FactorApplication;
import com.pritelix.im.bean.UserBean;
import com.pritelix.im.db.UserDao;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.MyToast;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one field, chosen by the int extra UPDATE_MSG. 1000 nickname, 2000 surname and name, 3000
 * "styled" text, 4000 sex, 5000 birthday, 6000 signature, 7000 area: saved with /api/10011007 and
 * in UserDao, then returned to SelfMsgActivity as MSG_NICK, MSG_SURNAME + MSG_NAME, MSG_WORD,
 * MSG_SEX ("1" male, "0" female, "2" secret), MSG_AGE, MSG_SIGN or MSG_AREA. 10 is the remark of
 * another user (ActivityFriendInfo): returned with result code 22222 as Constants.PUT_NICkNAME,
 * and for a friend first saved with /api/10011032 and in ContactDao.
 */
public class SelfMsgSetActivity extends BaseActivity {
    /**
     * UPDATE_MSG code for a remark on another user; it skips the profile load and takes the
     * saveRemark path.
     */
    private static final int FRIEND_REMARK = 10;
    /**
     * Result code used by both remark paths in place of RESULT_OK, so the caller can tell a remark
     * from a profile edit.
     */
    private static final int RESULT_REMARK = 22222;

    private int field;
    private EditText et_value, et_value2;
    private RadioGroup rg_sex;
    /**
     * Stored profile of the logged-in user; null for remarks or when UserDao returns none, in
     * which case save() builds a new one.
     */
    private UserBean user;
    /**
     * True while a post is pending; onClick ignores the save button in that time so the same edit
     * is not sent twice.
     */
    private boolean saving;

    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_self_msg_edit);
    }

    @Override
    protected void initsizeChildView() {
        et_value = (EditText) findViewById(R.id.et_edit_value);
        et_value2 = (EditText) findViewById(R.id.et_edit_value2);
        rg_sex = (RadioGroup) findViewById(R.id.rg_edit_sex);
        findViewById(R.id.btn_title_back).setOnClickListener(this);
        findViewById(R.id.bt_edit_save).setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {
        field = getIntent().getIntExtra("UPDATE_MSG", 0);
        if (field != FRIEND_REMARK) {
            user = UserDao.getInstance().queryUserById(userId);
        }
        String title;
        String label;
        // Stays null for sex, which uses the radio group in place of the text field.
        String value = null;
        switch (field) {
            case FRIEND_REMARK:
                title = "设置备注";
                label = "备注名";
                value = getIntent().getStringExtra(Constants.PUT_NICkNAME);
                break;
            case 1000:
                title = "修改昵称";
                label = "昵称";
                value = user == null ? null : user.getUsername();
                break;
            case 2000:
                title = "修改姓名";
                label = "姓 / 名";
                et_value.setHint("姓");
                et_value2.setHint("名");
                et_value2.setVisibility(View.VISIBLE);
                value = user == null ? null : user.getSurname();
                // 2000 uses two fields: the surname goes in et_value and the given name in
                // et_value2, which no other code makes visible.
                et_value2.setText(user == null ? null : user.getName());
                break;
            case 3000:
                title = "修改个人说明";
                label = "个人说明";
                value = user == null ? null : user.getStyled();
                break;
            case 4000:
                title = "修改性别";
                label = "性别";
                et_value.setVisibility(View.GONE);
                rg_sex.setVisibility(View.VISIBLE);
                int sex = user == null ? -1 : user.getSex();
                // Maps the stored sex to a button: 1 selects man, 0 woman, and anything else,
                // including -1 when no profile is stored, selects secret.
                rg_sex.check(sex == 1 ? R.id.rb_edit_man : sex == 0 ? R.id.rb_edit_woman : R.id.rb_edit_secret);
                break;
            case 5000:
                title = "修改生日";
                label = "出生日期";
                et_value.setHint("如 1990-01-01");
                et_value.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
                value = user == null ? null : user.getBirthday();
                break;
            case 6000:
                title = "修改个性签名";
                label = "个性签名";
                value = user == null ? null : user.getSignature();
                break;
            case 7000:
                title = "修改地区";
                label = "地区";
                value = user == null ? null : user.getArea();
                break;
            default:
                MyToast.show(this, "无法编辑该项");
                finish();
                // Returning here skips the title and value setup for a screen that is already
                // finishing.
                return;
        }
        ((TextView) findViewById(R.id.tv_title_name)).setText(title);
        ((TextView) findViewById(R.id.tv_edit_label)).setText(label);
        if (value != null) {
            et_value.setText(value);
            // Puts the cursor after the prefilled text so typing appends to it.
            et_value.setSelection(value.length());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_title_back) {
            finish();
        } else if (v.getId() == R.id.bt_edit_save && !saving) {
            save();
        }
    }

    private void save() {
        String value = et_value.getText().toString().trim();
        // Remarks are not validated, so an empty remark is sent or returned as it is.
        if (field == FRIEND_REMARK) {
            saveRemark(value);
            return;
        }
        String value2 = et_value2.getText().toString().trim();
        // Only the nickname and the two name parts must be non-empty; the other text fields may be
        // cleared.
        if ((field == 1000 && TextUtils.isEmpty(value))
                || (field == 2000 && (TextUtils.isEmpty(value) || TextUtils.isEmpty(value2)))) {
            MyToast.show(this, "内容不能为空");
            return;
        }
        String sex = null;
        if (field == 4000) {
            int checked = rg_sex.getCheckedRadioButtonId();
            // Encodes the checked button as the text form of the stored sex: woman gives "0",
            // which is parsed back to the int 0 below.
            sex = checked == R.id.rb_edit_man ? "1" : checked == R.id.rb_edit_woman ? "0" : "2";
        }
        // With no stored profile, a blank bean is built from the numeric login id, and sex -1
        // marks it unset so that the request sends no sex value.
        if (user == null) {
            user = new UserBean();
            try {
                user.setUserid(Integer.parseInt(userId));
            } catch (NumberFormatException e) {
                // A userId that is not a number cannot fill the bean, so the save stops with a
                // login prompt.
                MyToast.show(this, "请先登录");
                return;
            }
            user.setSex(-1);
        }
        // Edits go to a copy, so the loaded user stays as stored if the request fails; the copy is
        // persisted only on success.
        final UserBean edited = copy(user);
        final Intent data = new Intent();
        switch (field) {
            case 1000:
                edited.setUsername(value);
                data.putExtra("MSG_NICK", value);
                break;
            case 2000:
                edited.setSurname(value);
                edited.setName(value2);
                data.putExtra("MSG_SURNAME", value);
                data.putExtra("MSG_NAME", value2);
                break;
            case 3000:
                edited.setStyled(value);
                data.putExtra("MSG_WORD", value);
                break;
            case 4000:
                edited.setSex(Integer.parseInt(sex));
                data.putExtra("MSG_SEX", sex);
                break;
            case 5000:
                edited.setBirthday(value);
                data.putExtra("MSG_AGE", value);
                break;
            case 6000:
                edited.setSignature(value);
                data.putExtra("MSG_SIGN", value);
                break;
            // 7000 (area) is handled by this default branch.
            default:
                edited.setArea(value);
                data.putExtra("MSG_AREA", value);
                break;
        }
        // Every profile field is sent, not only the edited one, so the request carries the whole
        // profile with the change applied.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("surname", edited.getSurname());
        params.put("username", edited.getUsername());
        params.put("name", edited.getName());
        // A negative sex, or a headimg of 0 or less, is sent as null, meaning not set.
        params.put("sex", edited.getSex() < 0 ? null : String.valueOf(edited.getSex()));
        params.put("area", edited.getArea());
        params.put("signature", edited.getSignature());
        params.put("styled", edited.getStyled());
        params.put("age", edited.getBirthday());
        params.put("headimg", edited.getHeadimg() > 0 ? String.valueOf(edited.getHeadimg()) : null);
        post("https://im.example/api/10011007", params, new Runnable() {
            @Override
            public void run() {
                // Runs only after "0000", so local storage and the returned extras change together
                // with the server.
                UserDao.getInstance().addOrUpateUserMsg(edited);
                FactorApplication.selfImage = true;
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void saveRemark(final String nickname) {
        // Read at save time; for a user who is not yet a friend it is not used.
        final String friendId = getIntent().getStringExtra(Constants.FRIEND_ID);
        final Intent data = new Intent();
        data.putExtra(Constants.PUT_NICkNAME, nickname);
        if (!getIntent().getBooleanExtra(Constants.IF_FRIEND, false)) {
            // Not a friend yet: the remark goes with the friend request the caller sends.
            setResult(RESULT_REMARK, data);
            finish();
            return;
        }
        // A friend whose id is not loaded cannot be updated; the screen stays open so the user can
        // retry later.
        if (TextUtils.isEmpty(friendId)) {
            MyToast.show(this, "对方信息尚未加载，请稍后再试");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("friendId", friendId);
        params.put("nickname", nickname);
        post("https://im.example/api/10011032", params, new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-numeric friend id skips the local update, but the remark is still
                    // returned because the server has accepted it.
                    ContactDao.getInstance().updateNickName(Integer.parseInt(friendId), nickname);
                } catch (NumberFormatException e) {
                    // not a numeric id: nothing stored locally
                }
                setResult(RESULT_REMARK, data);
                finish();
            }
        });
    }

    /** Posts the body with the session cookie and runs onSuccess when the server answers "0000". */
    private void post(String url, HashMap<String, String> params, final Runnable onSuccess) {
        // Set before posting and cleared in both callbacks, so the save button is released
        // whatever the outcome.
        saving = true;
        showProgressDialog("保存", "提交中...");
        OkHttpUtils.post(url)
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(new JSONObject(params).toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        saving = false;
                        dismissProgressDialog();
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            // A missing errCode or a non-JSON body throws JSONException and shows
                            // "保存失败"; onSuccess does not run then.
                            if (TextUtils.equals(rpJson.getString("errCode"), "0000")) {
                                onSuccess.run();
                            } else {
                                String errMsg = rpJson.optString("errMsg");
                                MyToast.show(SelfMsgSetActivity.this, TextUtils.isEmpty(errMsg) ? "保存失败" : errMsg);
                            }
                        } catch (JSONException e) {
                            MyToast.show(SelfMsgSetActivity.this, "保存失败");
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        saving = false;
                        dismissProgressDialog();
                        MyToast.show(SelfMsgSetActivity.this, "网络连接失败");
                    }
                });
    }

    /**
     * Copies every field, including the head image URL and phone number that the request does not
     * send, so the copy written to UserDao still carries them.
     */
    private static UserBean copy(UserBean from) {
        UserBean to = new UserBean();
        to.setUserid(from.getUserid());
        to.setUsername(from.getUsername());
        to.setSurname(from.getSurname());
        to.setName(from.getName());
        to.setHeadimg(from.getHeadimg());
        to.setHeadimgUrl(from.getHeadimgUrl());
        to.setTelnum(from.getTelnum());
        to.setSex(from.getSex());
        to.setSignature(from.getSignature());
        to.setArea(from.getArea());
        to.setStyled(from.getStyled());
        to.setBirthday(from.getBirthday());
        return to;
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still tagged with this activity and closes the dialog before it goes
        // away.
        OkHttpUtils.getInstance().cancelTag(this);
        dismissProgressDialog();
        super.onDestroy();
    }
}
