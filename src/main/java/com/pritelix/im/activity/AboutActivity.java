/*
 * Shows the app version and a menu of info links, and drives the manual update check. initsizeData
 * copies the stored "VERSION_UPDATE" flag into version_update and shows the red point only when it
 * is set. The four link rows all open AboutFactor and differ only in the ABOUT_NAME extra. The
 * update row runs upgradeLocalVersion, which checks the network, asks before using mobile data,
 * and then calls startUpgrade. startUpgrade shows the stored release notes and, on confirmation,
 * hands the download to UpgradeManager.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pritelix.im.R;
import com.pritelix.im.upgrade.Internal.UpgradeSPHelper;
import com.pritelix.im.upgrade.Internal.VersionInfo;
import com.pritelix.im.upgrade.UpgradeManager;
import com.pritelix.im.utils.APPUtils;
import com.pritelix.im.utils.NetUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.tencent.bugly.crashreport.inner.InnerApi;

/**
 * 关于我们界面
 */

public class AboutActivity extends BaseActivity implements View.OnClickListener{
    private TextView  tv_fn ,tv_sv,tv_pc,tv_vr;
    private ImageButton ib_up;
    private LinearLayout ll_update;
    /**
     * Copy of the "VERSION_UPDATE" preference, taken once in initsizeData. The later writes of
     * false to the preference do not change it, so once read as true it stays true for the rest of
     * this screen's life.
     */
    private boolean version_update = false;
    private ImageView iv_point;
    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
    }
    @Override
    protected void initsizeChildView() {
        TextView mTvVsersion = (TextView) findViewById(R.id.txtVersion);
        // 显示版本
        mTvVsersion.setText("Factor " + APPUtils.getVersionName(this));
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        tv_fn = (TextView) findViewById(R.id.tv_fn);
        ll_update = (LinearLayout) findViewById(R.id.ll_update);
        tv_sv = (TextView) findViewById(R.id.tv_sv);
        tv_pc = (TextView) findViewById(R.id.tv_pc);
        tv_vr = (TextView) findViewById(R.id.tv_vr);
        iv_point = (ImageView) findViewById(R.id.iv_point);
        ib_up.setOnClickListener(this);
        tv_fn.setOnClickListener(this);
        ll_update.setOnClickListener(this);
        tv_sv.setOnClickListener(this);
        tv_pc.setOnClickListener(this);
        tv_vr.setOnClickListener(this);

    }

    @Override
    protected void initsizeData() {
        // Defaults to false when the key was never written, so with no stored flag the update row
        // reports the version as current.
        version_update = PrefUtils.getBoolean(this, "VERSION_UPDATE",false);
        if(version_update == true){
            iv_point.setVisibility(View.VISIBLE);
        }else{
            iv_point.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // One intent to AboutFactor serves all four link rows; AboutFactor turns the ABOUT_NAME
        // value into a page title and address.
        Intent intent = new Intent(this, AboutFactor.class);
        switch (v.getId()) {
            case R.id.ib_up:
                this.finish();
                break;
            case R.id.tv_fn:
                intent.putExtra("ABOUT_NAME","function");
                this.startActivity(intent);
                break;
            case R.id.ll_update:
                upgradeLocalVersion();
                break;
            case R.id.tv_sv:
                intent.putExtra("ABOUT_NAME","service");
                this.startActivity(intent);
                break;
            case R.id.tv_pc:
                intent.putExtra("ABOUT_NAME","policy");
                this.startActivity(intent);
                break;
            case R.id.tv_vr:
                intent.putExtra("ABOUT_NAME","copyright");
                this.startActivity(intent);
                break;
        }
    }

    /**
     * 版本更新
     */
    private void upgradeLocalVersion() {
        // A true flag means an update was recorded as available. For example, a false flag skips
        // every network check and only shows the up-to-date toast.
        if (version_update){
            //判断当前网络
            if (NetUtils.NetState.NET_NO == NetUtils.getNetState()) {//没有网络
                Toast.makeText(InnerApi.context, "请检查网络连接", Toast.LENGTH_SHORT).show();
                SDLog.e("Pushseservice  is not NtWork");
                // Returning here skips the flag reset below, so the stored flag stays true and a
                // later tap can try again once a network is back.
                return;
            } else if (NetUtils.getNetState() != NetUtils.NetState.NET_WIFI) {//移动网络
                MaterialDialog dialog = new MaterialDialog.Builder(this)
                        .title("流量提醒")
                        .theme(Theme.LIGHT)
                        .titleGravity(GravityEnum.CENTER)
                        .content("您当前使用的不是wifi，更新会产生一些网络流量，是否继续下载？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                startUpgrade();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                // Declining here clears the stored flag, so the red point is not
                                // shown the next time this screen loads.
                                PrefUtils.setBoolean(AboutActivity.this, "VERSION_UPDATE", false);
                            }
                        }).build();
                dialog.show();
            }else{
                SDLog.e("AboutActiviyt wiifeState download apk");
                // On Wi-Fi the traffic prompt is skipped and the release-notes dialog comes up
                // directly.
                startUpgrade();
            }
            // This runs right after the dialog is shown, before the user answers, so the flag is
            // cleared on every path with a network, even when the user later agrees to download.
            PrefUtils.setBoolean(AboutActivity.this, "VERSION_UPDATE", false);
        }else{
            Toast.makeText(AboutActivity.this, "当前已是最新版本！", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 下载升级APK
     */
    public void startUpgrade() {
        // Any exception while reading the version details or building the dialog is caught here
        // and ends the method with no dialog shown.
        try {
            // Reads the version details saved by the upgrade helper; the title joins the server
            // version name and the body shows its update notes.
            VersionInfo versionInfo = UpgradeSPHelper.getVersionInfo(this);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            MaterialDialog dialog = builder.title("版本更新" + versionInfo.getServerVersionName())
                    .theme(Theme.LIGHT)
                    .titleGravity(GravityEnum.CENTER)
                    .content(versionInfo.getUpdateinfo())
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            Toast.makeText(AboutActivity.this, "正在下载更新!", Toast.LENGTH_SHORT).show();
                            // The download itself is left to the UpgradeManager singleton, and
                            // this screen keeps no handle to it.
                            UpgradeManager.getInstance().downloadApk();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // Cancelling the release-notes dialog also clears the stored flag, the
                            // same as the cancel path of the traffic prompt.
                            PrefUtils.setBoolean(AboutActivity.this, "VERSION_UPDATE", false);
                        }
                    })
                    .build();
            dialog.show();
        } catch (Exception e) {
        }
    }

}
