/*
 * Shows the list of child records for one home and lets new ones be created. On start it fills the
 * list from the local ChildRecordAllDao cache for homeId, then asks the server for the current
 * list. A successful reply replaces the list and is written back to the cache. Tapping an item
 * opens ChildRecordMainActivity with the record's id and the ifCanClick flag. The create row
 * starts ChildRecordCreateActivity, whose returned id and name are appended to the list, and the
 * item click handler reads that same list by position.
 */
package com.pritelix.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pritelix.im.adapter.ChildRecordAdapter;
import com.pritelix.im.bean.ChildRecordInfo;
import com.pritelix.im.db.ChildRecordAllDao;
import com.pritelix.im.utils.Constants;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildRecordAllActivity extends BaseActivity {

    private ImageButton ib_up;
    private LinearLayout ll_ct;
    private ListView lv_all;
    private ChildRecordAdapter myAdapter;
    private ChildRecordAllDao childRecordAllDao;
    /**
     * Rows behind lv_all. getLocal and showMsg replace it wholesale, onActivityResult appends to
     * it, and the item click handler reads it by position.
     */
    private List<ChildRecordInfo> list = new ArrayList<>();
    private Intent intent;
    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_child_record);
    }

    @Override
    protected void initsizeChildView() {

        ib_up = (ImageButton) findViewById(R.id.ib_up);
        ll_ct = (LinearLayout) findViewById(R.id.ll_ct);
        lv_all = (ListView) findViewById(R.id.lv_all);
        ib_up.setOnClickListener(this);
        ll_ct.setOnClickListener(this);

    }
    /**
     * Home id passed in through launch; when it differs from the inherited homeId, this screen
     * switches to that home.
     */
    private String otherId;
    @Override
    protected void initsizeData() {
        childRecordAllDao = ChildRecordAllDao.getInstance();
        intent = getIntent();
        otherId = intent.getStringExtra(Constants.LOING_USER_ID);
        // No id given: items open with the flag true and the create row stays visible.
        if (!TextUtils.isEmpty(otherId)){
            // Same home as the inherited homeId: items also open with the flag true.
            if (TextUtils.equals(homeId, otherId)){
                ifCanClick = true;
            }else{
                // Replaces homeId before getLocal and the server query read it, and hides the
                // create row so no new record can be started here.
                homeId=otherId;
                ll_ct.setVisibility(View.GONE);
                ifCanClick = false;
            }
       }else{
            ifCanClick = true;
        }

        lv_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the id string from the long id, e.g. 42 becomes "42", because the extra
                // is passed as a String.
                String childid = "" + list.get(position).getId();
                Intent intent = new Intent(ChildRecordAllActivity.this, ChildRecordMainActivity.class);
                intent.putExtra(Constants.CHILE_RECORD_ID, childid);
                // Passes the flag chosen in initsizeData under a literal key.
                intent.putExtra("CHILE_RECORD_FLAG", ifCanClick);
                startActivity(intent);
            }
        });
        // Runs after homeId may have been replaced above, since both the cache query and the
        // server request read it.
        getLocal();
    }
    /**
     * Starts this screen for the given home id, which initsizeData compares with the inherited
     * homeId.
     */
    public static void launch(Activity activity,String homeId) {
        Intent launchIntent = new Intent(activity, ChildRecordAllActivity.class);
        launchIntent.putExtra(Constants.LOING_USER_ID,homeId);
        activity.startActivity(launchIntent);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_up:
                finish();
                break;
            case R.id.ll_ct:
                Intent intent = new Intent(this,ChildRecordCreateActivity.class);
                // Request code 10001; onActivityResult does not check it and relies only on data
                // being non-null.
                startActivityForResult(intent,10001);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // data is null when the create screen closes without setResult, e.g. through its back
       // button, so nothing is added.
       if (data!=null){
           String childid = data.getStringExtra("CHILD_ID");
           String recordname = data.getStringExtra("CHILD_NAME");
           ChildRecordInfo childListInfo = new ChildRecordInfo();
           // CHILD_ID arrives as a decimal string and is parsed to the long id the list items use.
           childListInfo.setId(Long.parseLong(childid));
           childListInfo.setRecordname(recordname);
           list.add(childListInfo);
           // myAdapter was created in getLocal during initsizeData, so it exists by the time a
           // result comes back.
           myAdapter.notifyDataSetChanged();

       }
    }

    /**
     * Posts homeId as JSON with the session cookie and passes the raw body to showMsg only on
     * errCode "0000". Other codes and unparsable bodies change nothing, so the cached list stays
     * on screen.
     */
    private void getAllChileRecode() {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("homeId", homeId);
        JSONObject jsonObject = new JSONObject(parms);
        OkHttpUtils.post("https://www.records-api.example/api/10041008")
                .tag(this)
                .headers("cookie","__uc_ft_t__________t_____="+cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String errCode = jsonObject.getString("errCode");
                            if (TextUtils.equals(errCode, "0000")) {
                                showMsg(s);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }


    /**
     * Parses the childList array into a fresh local list, taking childid, recordname and
     * createuser from each element plus the current homeId. Example:
     * [{"childid":"5","recordname":"A","createuser":"u1"}] yields one item with id 5. A
     * JSONException partway through leaves the field, the adapter and the cache untouched, because
     * the swap comes after the loop.
     */
    private void showMsg(String s) {
        if (!TextUtils.isEmpty(s)) {
            List<ChildRecordInfo> list = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getJSONArray("childList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is read as a string and then reparsed as an object.
                    String record = jsonArray.getString(i);
                    JSONObject mJson = new JSONObject(record);
                    String childid = mJson.getString("childid");
                    String recordname = mJson.getString("recordname");
                    String createuser = mJson.getString("createuser");
                    ChildRecordInfo childListInfo = new ChildRecordInfo();
                    childListInfo.setId(Long.parseLong(childid));
                    childListInfo.setRecordname(recordname);
                    childListInfo.setCreateuser(createuser);
                    childListInfo.setHomeid(homeId);
                    list.add(childListInfo);
                }
                // Assigned before the adapter update so the click handler indexes the same list
                // the adapter shows.
                this.list = list;
                if (myAdapter == null) {
                    myAdapter = new ChildRecordAdapter(this, list);
                    lv_all.setAdapter(myAdapter);
                } else {
                    // Hands the new list to the existing adapter through its getInstance method.
                    myAdapter.getInstance(list);
                }
                // Caches the server list so the next getLocal can show it before the network
                // replies.
                changLocal(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Writes each record through addOrUpateRecord. Records missing from the server reply are not
     * removed here, and a null list writes nothing.
     */
    private void changLocal(List<ChildRecordInfo> list) {
    if (list!=null){
        for (int i = 0 ; i < list.size() ; i++){
            childRecordAllDao.addOrUpateRecord(list.get(i));
        }
    }
    }
    /**
     * Shows the cached records for homeId first and then starts the server refresh, so the list is
     * filled without waiting for the network.
     */
    private void getLocal() {
        list = childRecordAllDao.queryAllRecord(homeId);
        if (myAdapter == null) {
            myAdapter = new ChildRecordAdapter(this, list);
            lv_all.setAdapter(myAdapter);
        } else {
            myAdapter.getInstance(list);
        }
        getAllChileRecode();
    }
    /**
     * Stays false until initsizeData sets it. It is true when no id was passed or the id matches
     * homeId.
     */
    private boolean ifCanClick = false;
    @Override
    protected void onDestroy() {
        otherId=null;
        // Cancels pending requests tagged with this activity so their callbacks do not update a
        // destroyed screen.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
