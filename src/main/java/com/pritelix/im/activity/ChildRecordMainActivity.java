/*
 * Hosts two record views for one child inside fl_content: a timeline fragment and a "first time"
 * fragment. Both are added once and switched with hide/show. Each tab click updates the title, the
 * underline indicator, the add button and the flag later passed to the add screen. The
 * CHILE_RECORD_FLAG extra controls whether the add button and the ll_top bar appear at all. A
 * record returned from ChildRecordAddActivity is completed with user and attachment data from
 * ChildRecordTimeDao and passed to the timeline fragment.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelix.im.R;
import com.pritelix.im.bean.AttachListBean;
import com.pritelix.im.bean.ChildRecordTimeBean;
import com.pritelix.im.bean.ChildRecordTimeInfo;
import com.pritelix.im.db.ChildRecordTimeDao;
import com.pritelix.im.fragment.ChildRecordFirstFragment;
import com.pritelix.im.fragment.ChildRecordTimeFragment;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.PrefUtils;
import com.google.gson.Gson;

import java.util.List;

public class ChildRecordMainActivity extends BaseActivity {
    private TextView tv_title;
    private Gson gson;
    private String childId;
    private TextView tv_11;
    private TextView tv_12;
    private TextView tv_31;
    private TextView tv_32;
    private LinearLayout ll_time;
    private LinearLayout ll_first;
    private FrameLayout fl_content;
    private ChildRecordTimeDao childRecordTimeDao;
    public String homeName;
    private ChildRecordTimeFragment childRecordTimeFragment;
    private ChildRecordFirstFragment childRecordFirstFragment;
    private ImageButton ib_add, ib_up;
    private LinearLayout ll_top;
    /**
     * Tab marker sent to the add screen as TO_ADD_FLAG: "1" for the timeline and "3" for "first
     * time". It starts at "1" because the timeline fragment is shown first.
     */
    private String flag = "1";
    /**
     * Read from the CHILE_RECORD_FLAG extra and false when the extra is absent. It sets the
     * initial visibility of ib_add and ll_top and is also passed to the timeline fragment.
     */
    private boolean ifCanClick = false;
    private TextView tv_edit;
    private FragmentManager mFragmentManager;
    private Fragment[] fragments;
    private Intent intent;

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record_main);
    }

    @Override
    protected void initsizeChildView() {
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        ib_up.setOnClickListener(this);
        ib_add = (ImageButton) findViewById(R.id.ib_add);
        ib_add.setOnClickListener(this);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        ll_time.setOnClickListener(this);
        ll_first = (LinearLayout) findViewById(R.id.ll_first);
        ll_first.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setOnClickListener(this);
        tv_11 = (TextView) findViewById(R.id.tv_11);
        tv_12 = (TextView) findViewById(R.id.tv_12);
        tv_31 = (TextView) findViewById(R.id.tv_31);
        tv_32 = (TextView) findViewById(R.id.tv_32);

        fl_content = (FrameLayout) findViewById(R.id.fl_content);

    }

    @Override
    protected void initsizeData() {
        gson = new Gson();
        childRecordTimeDao = ChildRecordTimeDao.getInstance();
        // Family name from preferences, with an empty string when none is stored.
        homeName = PrefUtils.getString(ChildRecordMainActivity.this, Constants.FAMILY_NAME, "");
        mFragmentManager = getSupportFragmentManager();
        intent = getIntent();
        childId = intent.getStringExtra(Constants.CHILE_RECORD_ID);
        ifCanClick = intent.getBooleanExtra("CHILE_RECORD_FLAG", false);
        if (!ifCanClick) {
            ib_add.setVisibility(View.GONE);
            ll_top.setVisibility(View.GONE);
        } else {
            ib_add.setVisibility(View.VISIBLE);
            ll_top.setVisibility(View.VISIBLE);
        }
        // Runs after childId and ifCanClick are read, because the fragments receive both when they
        // are created.
        initTabFragment();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_up:
                finish();
                break;
            case R.id.ib_add:
                // The local intent shadows the intent field. The request code 10001 is not checked
                // in onActivityResult; only the result code is.
                Intent intent = new Intent(ChildRecordMainActivity.this, ChildRecordAddActivity.class);
                intent.putExtra(Constants.CHILE_RECORD_ID, childId);
                intent.putExtra("TO_ADD_FLAG", flag);
                startActivityForResult(intent, 10001);
                break;
            case R.id.ll_time:
                tv_title.setText("时间轴");
                showAddButton(true);
                changeShow(1);
                flag = "1";
                // hide/show keeps both fragments added, so each keeps its own state. This relies
                // on initTabFragment having added both fragments.
                mFragmentManager.beginTransaction().hide(childRecordFirstFragment).show(childRecordTimeFragment).commit();
                break;
            case R.id.ll_first:
                tv_title.setText("第一次");
                showAddButton(false);
                changeShow(3);
                flag = "3";
                mFragmentManager.beginTransaction().hide(childRecordTimeFragment).show(childRecordFirstFragment).commit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handled only when the result code is 10002 and data is present; the request code is
        // ignored.
        if (resultCode == 10002 && data != null) {
            String msg = data.getStringExtra("DYNAMIC_ADD_BACK");
            if (!TextUtils.isEmpty(msg)) {
                // The record is taken from the returned JSON, but its user is rebuilt from the
                // locally stored record with the same id. That record is expected to exist,
                // because childRecordTimeBean is used without a null check.
                ChildRecordTimeInfo.RecordListBean recordListBean = gson.fromJson(msg, ChildRecordTimeInfo.RecordListBean.class);
                String recoidId = recordListBean.getRecordid() + "";
                ChildRecordTimeBean childRecordTimeBean = childRecordTimeDao.queryRecordTimeById(recoidId);
                ChildRecordTimeInfo.RecordListBean.UserBean userBean = new ChildRecordTimeInfo.RecordListBean.UserBean();
                userBean.setFullname(childRecordTimeBean.getFullname());
                userBean.setHeadimg(childRecordTimeBean.getHeadimg());
                userBean.setUserid(childRecordTimeBean.getCreateuser());
                recordListBean.setUser(userBean);
                List<AttachListBean> aList = childRecordTimeDao.queryTimeImagesAll(Long.parseLong(recoidId));
                // Attachments from the database replace those in the JSON only when the database
                // has at least one; otherwise the parsed list is kept.
                if (aList != null && aList.size() > 0) {
                    recordListBean.setAttachmentVoList(aList);
                }
                // The enriched record is handed to the timeline fragment through addChangDate.
                childRecordTimeFragment.addChangDate(recordListBean);
            }
        }
    }

    private void showAddButton(boolean flag) {
        if (flag) {
            ib_add.setVisibility(View.VISIBLE);
        } else {
            ib_add.setVisibility(View.GONE);
        }
    }

    /**
     * num 1 (timeline) hides tv_12 and shows tv_32; any other value, as 3 for "first time", does
     * the reverse. INVISIBLE keeps the space in the layout, so the tabs do not shift.
     */
    private void changeShow(int num) {
        if (num == 1) {
            tv_12.setVisibility(View.INVISIBLE);
            tv_32.setVisibility(View.VISIBLE);
        } else {
            tv_12.setVisibility(View.VISIBLE);
            tv_32.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Both fragments are set up through getIntance before they are added. They share fl_content,
     * with the "first time" fragment hidden, so the screen opens on the timeline and matches flag
     * "1".
     */
    private void initTabFragment() {
        childRecordTimeFragment = new ChildRecordTimeFragment();
        childRecordTimeFragment.getIntance(ChildRecordMainActivity.this, childId, ifCanClick);
        childRecordFirstFragment = new ChildRecordFirstFragment();
        childRecordFirstFragment.getIntance(ChildRecordMainActivity.this, childId, userId, cookie);
        fragments = new Fragment[]{
                childRecordTimeFragment,
                childRecordFirstFragment
        };
        mFragmentManager.beginTransaction()
                .add(R.id.fl_content, childRecordTimeFragment)
                .add(R.id.fl_content, childRecordFirstFragment)
                .hide(childRecordFirstFragment)
                .show(childRecordTimeFragment)
                .commit();
    }

    /**
     * Public entry point that opens the detail screen of a "first time" record, passing its id
     * under CHILE_RECORD_ID.
     */
    public void firstDetail(String firstId) {
        Intent intent = new Intent(ChildRecordMainActivity.this, ChildRecordFirstDetailActivity.class);
        intent.putExtra(Constants.CHILE_RECORD_ID, firstId);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Drops the fragment references before the activity is torn down.
        childRecordTimeFragment = null;
        childRecordFirstFragment = null;
        super.onDestroy();
    }
}
