/*
 * Lets the user name a new child record and create it on the server. Pressing ib_ok trims the
 * name, rejects an empty one with a toast, and posts userId and the name after a confirmation
 * dialog. On errCode "0000" the returned record is cached through ChildRecordAllDao. Its id and
 * name then go back to the caller as the CHILD_ID and CHILD_NAME extras before the screen closes.
 */
package com.pritelix.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritelix.im.bean.ChildRecordInfo;
import com.pritelix.im.db.ChildRecordAllDao;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.SDLog;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildRecordCreateActivity extends BaseActivity {
    private EditText et_name;
    private ImageButton ib_up;
    private TextView ib_ok;
    /**
     * Read in onClick before the dialog opens, so creatChileRecode sends the name as it was when
     * ok was pressed.
     */
    private String recordName;
    private ChildRecordAllDao childRecordAllDao;
    /**
     * Holds the last record written by changLoacl.
     */
    private ChildRecordInfo childRecordInfo;

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record_create);
    }

    @Override
    protected void initsizeChildView() {
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        et_name = (EditText) findViewById(R.id.et_name);
        ib_ok = (TextView) findViewById(R.id.ib_ok);
        ib_up.setOnClickListener(this);
        ib_ok.setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {
        childRecordAllDao = ChildRecordAllDao.getInstance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_up:
                finish();
                break;
            case R.id.ib_ok:
                // Trimmed so a name made only of spaces counts as empty.
                recordName = et_name.getText().toString().trim();
                if (TextUtils.isEmpty(recordName)){
                    MyToast.show(this,"请填写名称");
                }else{
                    // creatChileRecode runs only from the confirm listener passed to the inherited
                    // showDialog.
                    showDialog("系统 :", "确定创建吗?",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            creatChileRecode();
                        }
                    }, null);
                }

                break;
        }
    }

    /**
     * Posts userId and recordName as JSON with the session cookie.
     */
    private void creatChileRecode() {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("userId", userId);
        parms.put("recordName", recordName);
        JSONObject jsonObject = new JSONObject(parms);
        OkHttpUtils.post("https://www.records-api.example/api/10041006")
                .tag(this)
                .headers("cookie","__uc_ft_t__________t_____="+cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String errCode = jsonObject.getString("errCode");
                            String errMsg = jsonObject.getString("errMsg");
                            // Other codes are only logged with errMsg, and the screen stays open
                            // for another try.
                            if (TextUtils.equals(errCode,"0000")){
                                JSONObject cJson = jsonObject.getJSONObject("child");
                                String childid = cJson.getString("childid");
                                String recordname = cJson.getString("recordname");
                                // Cached before finishing so the local store already holds the
                                // record when the list screen next reads its cache.
                                changLoacl(childid,recordname);
                                // Reuses the launching intent as the result data; the caller reads
                                // only the two extras set here.
                                Intent intent = getIntent();
                                intent.putExtra("CHILD_ID",childid);
                                intent.putExtra("CHILD_NAME",recordname);
                                // Result code 10001; the caller checks only that data is non-null.
                                setResult(10001,intent);
                                finish();
                            }else{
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

    /**
     * Parses childid to a long, e.g. "17" to 17, and stores it with the name, the current userId
     * as creator and the inherited homeId.
     */
    private void changLoacl(String childid, String recordname) {
        childRecordInfo = new ChildRecordInfo();
        childRecordInfo.setId(Long.parseLong(childid));
        childRecordInfo.setRecordname(recordname);
        childRecordInfo.setCreateuser(userId);
        childRecordInfo.setHomeid(homeId);
        childRecordAllDao.addOrUpateRecord(childRecordInfo);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending create request if the screen is closed before the reply arrives.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
