/*
 * Lets the user enter a group name and description, then asks the server to create a group chat
 * and reacts to its reply. The layout is set first and the two input fields are bound next,
 * because the click handlers read those fields. oncreate checks that the name is not blank, then
 * calls add(), which posts a JSON body with the stored cookie in a header. The callback passes the
 * reply to excuteResult. That method shows a success or failure toast and moves to MainActivity
 * only when the reply also carries a groupId.
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pritelix.im.utils.Constants;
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

import org.json.JSONObject;

/**
 *  用于创建2个人或者两个以上的人聊天
 */

public class CreateGroupChatActivity extends BaseActivity{

    private String groupName,groupDesc;
    /**
     * Bound in initsizeChildView; oncreate and add read them, so they must be bound before either
     * runs.
     */
    private EditText ediName,ediDesc;

    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        // The layout must be set before initsizeChildView, or its findViewById calls find no views
        // and return null.
        setContentView(R.layout.activity_create_group);
    }

    @Override
    protected void initsizeChildView() {
        ediName= (EditText) findViewById(R.id.edtGroupName);
        ediDesc= (EditText) findViewById(R.id.editGroupDesc);
    }

    @Override
    protected void initsizeData() {

    }

    @Override
    public void onClick(View v) {
    }

    public void oncreate(View btn){
        // The text is trimmed before the check, so a name of only spaces such as "  " becomes ""
        // and stops here with a toast, before any request is sent.
        if (TextUtils.isEmpty(ediName.getText().toString().trim())){
            Toast.makeText(this,"群名称不能为空",Toast.LENGTH_LONG).show();
            return;
        }
        add();
    }

    public void add(
                      ) {
        // "no" is the default when no logged-in id is stored; that case is only logged and the
        // request still goes ahead.
        String user_id= PrefUtils.getString(this, Constants.LOING_USER_ID,"no");
        if (user_id.equals("no")){
            Log.e("TEstActi: ",""+user_id);
        }
        groupName=ediName.getText().toString().trim();
        groupDesc=ediDesc.getText().toString().trim();
        Log.e("USEr： "," "+user_id);
         String[] ss=new String[]{"111","222"};
        List<String> datas=new ArrayList<>();
        datas.add("123");
        datas.add("222");

        //手动添加参数
        HashMap<String, String> params = new HashMap<>();
        params.put("groupName","hellow Group");
        params.put("userIds","122");
        params.put("desc","HEllow 2Friends");
        params.put("type","0");
        params.put("location","北京东城");
        params.put("headimg","wwww.baidu.com");

        Log.e("CreateGroups", "datas: " + GsonUtils.parseBean(params) );
        // The map becomes a flat JSON object of string values, which is sent as the request body.
        JSONObject jsonObject = new JSONObject(params);
        // Defaults to empty when no cookie is stored, so the header then carries only its fixed
        // prefix.
        String cookie = PrefUtils.getString(this, "COOKIE", "");
        // the cookie value itself is not logged
        SDLog.e("PreCookie"+(TextUtils.isEmpty(cookie) ? "" : "***"));

        OkHttpUtils.post("https://im-server.example/api/10021001")
                .tag(this)
                .headers("cookie","__uc_ft_t__________t_____="+cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // The raw reply body goes straight to excuteResult for parsing.
                        excuteResult(s);
                    }
                });
    }

    //对结果进行解析
    private void excuteResult(String s) {
        try {
            JSONObject rpJson = new JSONObject(s);
            // getString throws if the body is not JSON or lacks errCode, which jumps to the catch,
            // so no toast is shown.
            String errCode = rpJson.getString("errCode");
            // groupId is optional here; a reply without it yields null.
            String grpupid = rpJson.optString("groupId", null);
            Log.e("LOginID： ",""+grpupid);
            // Only an exact "0000" counts as success; any other code, such as "0001", shows the
            // failure toast.
            if (TextUtils.equals(errCode,"0000")) {
                Log.e("TEstACtivyt","请求成功");
                Toast.makeText(this,"创建成功",Toast.LENGTH_SHORT).show();
                // grpupid is null when the reply carries no groupId.
                if (grpupid!=null){
                    // A success reply without a groupId still shows the success toast but stays on
                    // this screen.
                    jumActivity(MainActivity.class);
                }

            }else {
                Toast.makeText(this, "创建失败", Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e){

        }
    }
}
