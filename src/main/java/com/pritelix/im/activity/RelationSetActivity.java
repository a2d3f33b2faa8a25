/*
 * Shows a fixed list of ten relations and returns the picked code and label to the caller. The
 * path depends on IF_FRIEND: without it the pick goes back at once; with it the choice is first
 * posted together with the current user's id, the friend's id and the relation type, and returned
 * only once the server replies "0000". The sending flag blocks further picks while that request
 * runs, and requests are tagged with the activity so onDestroy can cancel them.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.MyToast;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a kinship relation (identity code and its label) and returns them as the result extras
 * FAMILY_CODE and FAMILY_LITERAL. Extras in: Constants.FRIEND_ID, Constants.IF_FRIEND (boolean)
 * and Constants.RELATION_TYPE ("3" to a person, "2" to a home). For someone who is not yet a
 * friend the pick is only returned (the caller sends it with its add request); for a friend a
 * relation request (/api/10061001) is sent first, which the other side answers through
 * /api/10061003.
 */
public class RelationSetActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * CODES and LITERALS are parallel arrays: position 2 gives "f" with "爸爸". The list shows
     * LITERALS while onItemClick indexes both arrays, so they must keep the same order and length.
     */
    static final String[] CODES = {"h", "w", "f", "m", "s", "d", "ob", "lb", "os", "ls"};
    static final String[] LITERALS = {"丈夫", "妻子", "爸爸", "妈妈", "儿子", "女儿", "哥哥", "弟弟", "姐姐", "妹妹"};

    private String friendId;
    private boolean ifFriend;
    private String relationType;
    /**
     * True from the moment a request is posted until its response or error arrives; onItemClick
     * ignores taps in that time.
     */
    private boolean sending;

    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_relation_pick);
    }

    @Override
    protected void initsizeChildView() {
        ((TextView) findViewById(R.id.tv_title_name)).setText("选择关系");
        findViewById(R.id.btn_title_back).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.lv_relation);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, LITERALS));
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initsizeData() {
        Intent intent = getIntent();
        friendId = intent.getStringExtra(Constants.FRIEND_ID);
        ifFriend = intent.getBooleanExtra(Constants.IF_FRIEND, false);
        relationType = intent.getStringExtra(Constants.RELATION_TYPE);
        // A missing or empty type is treated as "3", a relation to a person; only "2" switches the
        // hint to the home wording.
        if (TextUtils.isEmpty(relationType)) {
            relationType = "3";
        }
        TextView hint = (TextView) findViewById(R.id.tv_relation_hint);
        hint.setText("2".equals(relationType) ? "对方家庭户主是你的：" : "对方是你的：");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_title_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the arrays are ignored, as are taps while a request is pending.
        if (sending || position < 0 || position >= CODES.length) {
            return;
        }
        if (!ifFriend) {
            back(CODES[position], LITERALS[position]);
        } else if (TextUtils.isEmpty(friendId) || "null".equals(friendId)) {
            MyToast.show(this, "对方信息尚未加载，请稍后再试");
        } else {
            requestRelation(CODES[position], LITERALS[position]);
        }
    }

    private void requestRelation(final String code, final String literal) {
        // Set before the dialog and the request, so a second tap during the post is dropped.
        sending = true;
        showProgressDialog("设置关系", "发送中...");
        HashMap<String, String> params = new HashMap<>();
        params.put("fromId", userId);
        params.put("toId", friendId);
        params.put("type", relationType);
        params.put("code", code);
        params.put("literal", literal);
        // tag(this) ties the request to this activity, which lets onDestroy cancel it through
        // cancelTag.
        OkHttpUtils.post("https://im.example/api/10061001")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(new JSONObject(params).toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        sending = false;
                        dismissProgressDialog();
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            // getString throws JSONException when errCode is absent, and a body
                            // that is not JSON throws as well; both end in the generic "请求失败"
                            // toast.
                            if (TextUtils.equals(rpJson.getString("errCode"), "0000")) {
                                MyToast.show(RelationSetActivity.this, "已发送关系设置请求");
                                // The pick is returned only after the server accepts the request;
                                // on any failure the screen stays open for another try.
                                back(code, literal);
                            } else {
                                String errMsg = rpJson.optString("errMsg");
                                // The server's errMsg is shown when there is one, otherwise a
                                // generic message.
                                MyToast.show(RelationSetActivity.this, TextUtils.isEmpty(errMsg) ? "请求失败" : errMsg);
                            }
                        } catch (JSONException e) {
                            MyToast.show(RelationSetActivity.this, "请求失败");
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Clearing the flag here too lets the user pick again after a network
                        // failure.
                        sending = false;
                        dismissProgressDialog();
                        MyToast.show(RelationSetActivity.this, "网络连接失败");
                    }
                });
    }

    private void back(String code, String literal) {
        Intent data = new Intent();
        data.putExtra("FAMILY_CODE", code);
        data.putExtra("FAMILY_LITERAL", literal);
        // The caller reads FAMILY_CODE and FAMILY_LITERAL with RESULT_OK; leaving through the
        // title back button finishes without setting a result.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending request tagged with this activity and closes the dialog before the
        // activity goes away.
        OkHttpUtils.getInstance().cancelTag(this);
        dismissProgressDialog();
        super.onDestroy();
    }
}
