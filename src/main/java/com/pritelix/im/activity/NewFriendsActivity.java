/*
 * Hosts a two-page pager with tabs: NewFriendsFragment on the first page and MobileFrament on the
 * second. The launching intent's "action" extra is read while the content view is set up. It is
 * forwarded to the first fragment as an argument when the pages are built, so initsizeContentView
 * has to run before initsizeData.
 */
package com.pritelix.im.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.astuetz.PagerSlidingTabStrip;
import com.pritelix.im.R;
import com.pritelix.im.adapter.NewFragmentAdapter;
import com.pritelix.im.fragment.MobileFrament;
import com.pritelix.im.fragment.NewFriendsFragment;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询新朋友页面
 */
public class NewFriendsActivity extends BaseActivity {
    @Bind(R.id.tabs)
    public PagerSlidingTabStrip tabStrip;
    @Bind(R.id.view_pager)
    public ViewPager viewPager;
    @Bind(R.id.txtBarName)
    public TextView txtnames;
    private String TAG = "tags";

    @Override
    protected void initsizeContentView(Bundle bundle) {
        setContentView(R.layout.activity_newfriends);
        // Binding comes after setContentView so the IDs resolve.
        ButterKnife.bind(this);
        txtnames.setText("好友请求");
        // getStringExtra gives null when the extra is absent, and that null is passed on unchanged
        // in the fragment's arguments.
        actionEvent = getIntent().getStringExtra("action");
    }

    private void requestPermissions() {

        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission.requestEach(Manifest.permission.WRITE_CONTACTS)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // `permission.name` is granted !
                            Log.d(TAG, permission.name + " is granted.");
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            Log.d(TAG, permission.name + " is denied. More info should be provided.");

                        } else {
                            Log.d(TAG, permission.name + " is denied.");
                            // Denied permission with ask never again
                            // Need to go to the settings
                        }
                    }
                });
    }

    @Override
    protected void initsizeChildView() {
    }

    @OnClick(R.id.imgBarleft)
    public void send() {
        finish();
    }

    /**
     * Set in initsizeContentView and read only when the fragments are built.
     */
    private String actionEvent;


    @Override
    protected void initsizeData() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        // Only the first page receives arguments; MobileFrament is created without any.
        NewFriendsFragment newFriendsFragment = new NewFriendsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("action", actionEvent);
        newFriendsFragment.setArguments(bundle);
        fragments.add(newFriendsFragment);
        fragments.add(new MobileFrament());
        // Page order follows the list order, with NewFriendsFragment first.
        NewFragmentAdapter adapter = new NewFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The pager's adapter must be set before setViewPager, because the tab strip builds its
        // tabs from that adapter.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
    }
}
