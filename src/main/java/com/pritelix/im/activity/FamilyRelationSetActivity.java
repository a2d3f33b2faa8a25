/*
 * Shows and edits a user's permission settings as five switches, loaded from and saved to the
 * server. getRelation fetches the "permission" string; initType sets each switch and the map, and
 * only then does changeState attach listeners, so loading posts nothing back. Each toggle updates
 * map, whose keys 1 to 5 hold their own code when that permission is on and 0 when not; getType
 * joins the non-zero codes with commas and setRelation posts them. The flag field keeps the master
 * switch's cascading setChecked calls from each posting a request.
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.widget.SwitchButton;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyRelationSetActivity extends BaseActivity {

    private SwitchButton sb_all_no;
    private SwitchButton sb_one;
    private SwitchButton sb_two;
    private SwitchButton sb_three;
    private SwitchButton sb_four;

    private ImageButton ib_up;

    /**
     * Keys 1-5, one per permission; the value equals the key when that permission is on and 0
     * otherwise, and getType sends only the non-zero values.
     */
    private Map<Integer, Integer> map = new HashMap<Integer, Integer>();

    private String type;
    /**
     * True when the master switch is unchecked, which means permission 1 is on.
     */
    private boolean all_no;

    /**
     * While false, the four single switches update map but do not post; the master switch clears
     * it and a successful setRelation sets it back.
     */
    private boolean flag = true;

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_family_relation_set);
    }

    @Override
    protected void initsizeChildView() {

        sb_all_no = (SwitchButton) findViewById(R.id.sb_all_no);
        sb_one = (SwitchButton) findViewById(R.id.sb_one);
        sb_two = (SwitchButton) findViewById(R.id.sb_two);
        sb_three = (SwitchButton) findViewById(R.id.sb_three);
        sb_four = (SwitchButton) findViewById(R.id.sb_four);

        ib_up = (ImageButton) findViewById(R.id.ib_up);
        ib_up.setOnClickListener(this);

        // Loaded here because getRelation, called next, needs both for its body and header.
        userId = PrefUtils.getString(this, Constants.LOING_USER_ID, "-1");
        cookie = PrefUtils.getString(this, "COOKIE", "");

        getRelation();

    }

    @Override
    protected void initsizeData() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ib_up:
                this.finish();
                break;
        }

    }

    private void changeState() {


        sb_all_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The master switch is inverted: unchecked means permission 1 is on.
                all_no = !isChecked;

                // Cleared before the setChecked calls below, which fire the single-switch
                // listeners; those then only update map, and the single getType at the end posts
                // once.
                flag = false;

                if (all_no) {
                    //有权限，表示1
                    sb_one.setChecked(true);
                    sb_two.setChecked(true);
                    sb_three.setChecked(true);
                    sb_four.setChecked(true);

                    sb_one.setEnabled(false);
                    sb_two.setEnabled(false);
                    sb_three.setEnabled(false);
                    sb_four.setEnabled(false);

                    map.put(1, 1);
                    map.put(2, 0);
                    map.put(3, 0);
                    map.put(4, 0);
                    map.put(5, 0);
                } else {
                    // Leaving permission 1 turns codes 2 and 3 on (their switches unchecked), 4
                    // and 5 off, and unlocks all four switches.
                    sb_one.setChecked(false);
                    sb_two.setChecked(false);
                    sb_three.setChecked(true);
                    sb_four.setChecked(true);

                    sb_one.setEnabled(true);
                    sb_two.setEnabled(true);
                    sb_three.setEnabled(true);
                    sb_four.setEnabled(true);

                    map.put(1, 0);
                    map.put(2, 2);
                    map.put(3, 3);
                    map.put(4, 0);
                    map.put(5, 0);
                }

                // The master switch posts whatever the value of flag.
                getType();
            }
        });

        sb_one.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each single switch is inverted too: unchecked means its code, 2 here, is on.
                if (!isChecked) {
                    map.put(2, 2);

                } else {
                    map.put(2, 0);
                }

                // Skipped while the master switch is cascading, and until its post has come back
                // with "0000".
                if (flag) {
                    getType();
                }
            }
        });

        sb_two.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    map.put(3, 3);
                } else {
                    map.put(3, 0);
                }

                if (flag) {
                    getType();
                }

            }
        });

        sb_three.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    map.put(4, 4);
                } else {
                    map.put(4, 0);
                }

                if (flag) {
                    getType();
                }

            }
        });

        sb_four.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    map.put(5, 5);
                } else {
                    map.put(5, 0);
                }

                if (flag) {
                    getType();
                }

            }
        });

    }

    /**
     * 权限修改
     */
    public void setRelation() {
        HashMap<String, String> params = new HashMap<>();

        params.put("userid", userId);
        // type is the comma list built by getType, empty when no code is on.
        params.put("type", type);


        JSONObject jsonObject = new JSONObject(params);

        OkHttpUtils.post("https://www.im-service.example/api/10091005").tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                try {
                    JSONObject jsonObject1 = new JSONObject(s);
                    String errCode = jsonObject1.getString("errCode");
                    String errMsg = jsonObject1.getString("errMsg");

                    if (TextUtils.equals(errCode, "0000")) {
                       // Re-enables posting from the single switches once a post has succeeded.
                       flag = true;
                    } else {

                        Toast.makeText(FamilyRelationSetActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取权限
     */
    public void getRelation() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userId);

        JSONObject jsonObject = new JSONObject(params);

        OkHttpUtils.post("https://www.im-service.example/api/10091006").tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                try {
                    JSONObject jsonObject1 = new JSONObject(s);
                    String errCode = jsonObject1.getString("errCode");
                    String errMsg = jsonObject1.getString("errMsg");
                    // getString throws if "permission" is missing, which lands in the catch below
                    // with no switches set and no listeners attached.
                    String permission = jsonObject1.getString("permission");

                    if (TextUtils.equals(errCode, "0000")) {
                        if (permission != null) {
                            // initType runs before changeState attaches listeners, so its
                            // setChecked calls post nothing.
                            initType(permission);
                            changeState();

                        }

                    } else {

                        Toast.makeText(FamilyRelationSetActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        });
    }


    private void getType() {

        // e.g. map {1:0,2:2,3:3,4:0,5:0} gives "2,3," and then "2,3", in the map's iteration
        // order; all zeros leave type empty.
        type = "";

        //遍历map集合
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            if (entry.getValue() != 0) {
                type += (entry.getValue() + ",");
            }
        }

        if (!TextUtils.isEmpty(type)) {
            type = type.substring(0, type.length() - 1);
        }

        setRelation();

    }

    private void initType(String permission) {
        // Each code is found by substring search in the permission string; code 1 also locks the
        // four single switches.
        if (permission.contains("1")) {
            sb_all_no.setChecked(false);

            sb_one.setEnabled(false);
            sb_two.setEnabled(false);
            sb_three.setEnabled(false);
            sb_four.setEnabled(false);

            map.put(1, 1);
        } else {
            sb_all_no.setChecked(true);

            map.put(1, 0);
        }

        if (permission.contains("2")) {
            // An unchecked single switch means its code is on, matching the listeners in
            // changeState.
            sb_one.setChecked(false);

            map.put(2, 2);

        } else {
            sb_one.setChecked(true);

            map.put(2, 0);
        }

        if (permission.contains("3")) {
            sb_two.setChecked(false);

            map.put(3, 3);

        } else {
            sb_two.setChecked(true);

            map.put(3, 0);
        }

        if (permission.contains("4")) {
            sb_three.setChecked(false);

            map.put(4, 4);

        } else {
            sb_three.setChecked(true);

            map.put(4, 0);
        }

        if (permission.contains("5")) {
            sb_four.setChecked(false);

            map.put(5, 5);

        } else {
            sb_four.setChecked(true);

            map.put(5, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests tagged in setRelation and getRelation before the base class tears
        // down.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

}
