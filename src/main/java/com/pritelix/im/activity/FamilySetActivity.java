/*
 * Shows two switches for the family settings and keeps them in step with saved preferences and the
 * server. The saved switch states are read from preferences under keys built from userId, and each
 * state is turned into a string flag: "0" when on, "1" when off. Each flag is kept twice, once as
 * loaded (the _o fields) and once as current, and the switch listeners update only the current
 * copy. When the user leaves through the up button or Back, the activity closes at once if nothing
 * changed; otherwise it posts the current flags and closes only when the server replies with code
 * "0000".
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.pritelix.im.R;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.widget.SwitchButton;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilySetActivity extends BaseActivity {

    private SwitchButton sb_fm_num;
    private SwitchButton sb_ph_num;
    private ImageButton ib_up;

    /**
     * Flags as loaded in initsizeData; compared with the current flags to decide whether anything
     * must be uploaded.
     */
    private String allowhomeid_o;
    private String allowadminid_o;
    /**
     * Current flags, changed by the switch listeners and sent by fmySet.
     */
    private String allowhomeid;
    private String allowadminid;
    private boolean msgFmState;
    private boolean msgPhState;

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fmy_setting);
    }

    @Override
    protected void initsizeChildView() {
        sb_fm_num = (SwitchButton) findViewById(R.id.sb_fm_num);
        sb_ph_num = (SwitchButton) findViewById(R.id.sb_ph_num);
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        sb_fm_num.setOnClickListener(this);
        sb_ph_num.setOnClickListener(this);
        ib_up.setOnClickListener(this);
        changeState();
    }

    @Override
    protected void initsizeData() {
        // Missing preferences default to false, so both flags start as "1".
        msgFmState = PrefUtils.getBoolean(this, Constants.FM_NUM_STATE + userId, false);
        msgPhState = PrefUtils.getBoolean(this, Constants.FM_PH_STATE + userId, false);
        // Checked maps to "0" and unchecked to "1"; the same mapping is used in the listeners, so
        // a flag that is toggled twice compares equal to its loaded value again.
        if (msgFmState) {
            allowhomeid_o = "0";
            allowhomeid = "0";
        } else {
            allowhomeid_o = "1";
            allowhomeid = "1";

        }
        if (msgPhState) {
            allowadminid_o = "0";
            allowadminid = "0";
        } else {
            allowadminid_o = "1";
            allowadminid = "1";
        }
        sb_fm_num.setChecked(msgFmState);
        sb_ph_num.setChecked(msgPhState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_up:
                // If both flags still equal their loaded values (for example, home switched on and
                // then off, giving "1" both times), no request is made and the screen simply
                // closes.
                if (TextUtils.equals(allowhomeid_o, allowhomeid) && TextUtils.equals(allowadminid_o, allowadminid)) {
                    finish();
                } else {
                    fmySet();
                }
                break;
        }
    }

    // 返回按键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false here without calling super means the default Back handling never runs,
        // so with pending changes the screen stays open until the upload succeeds.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.equals(allowhomeid_o, allowhomeid) && TextUtils.equals(allowadminid_o, allowadminid)) {
                finish();
            } else {
                fmySet();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 家庭管理员设置
     */
    private void changeState() {
        sb_fm_num.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written on every toggle, before and apart from any upload, so
                // the saved state follows the switch even when the request later fails.
                PrefUtils.setBoolean(FamilySetActivity.this, Constants.FM_NUM_STATE + userId, isChecked);
                sb_fm_num.setChecked(isChecked);
                if (isChecked) {
                    allowhomeid = "0";
                } else {
                    allowhomeid = "1";
                }
            }
        });
        /**
         * 手机显示设置
         */
        sb_ph_num.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.setBoolean(FamilySetActivity.this, Constants.FM_PH_STATE + userId, isChecked);
                sb_ph_num.setChecked(isChecked);
                if (isChecked) {
                    allowadminid = "0";
                } else {
                    allowadminid = "1";
                }
            }
        });
    }


    /**
     * 群内上传家庭管理设置
     */
    private void fmySet() {
        // The request body is a JSON object holding homeId and the two current flag strings.
        HashMap<String, String> fmysetmap = new HashMap<>();
        fmysetmap.put("homeId", homeId);
        fmysetmap.put("allowhomeid", allowhomeid);
        fmysetmap.put("allowadminid", allowadminid);
        JSONObject jsonObject1 = new JSONObject(fmysetmap);
        OkHttpUtils.post("https://www.server.example/api/10041004").tag(this)//
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie).postJson(jsonObject1.toString()).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String errCode = jsonObject.getString("errCode");
                    String errMsg = jsonObject.getString("errMsg");
                    // Any other code leaves the screen open and only logs errMsg; a reply that is
                    // not JSON or lacks errCode or errMsg ends in the catch and also leaves the
                    // screen open.
                    if (TextUtils.equals(errCode, "0000")) {//修改成功
                        finish();
                    } else {
                        SDLog.e(errMsg);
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
}
