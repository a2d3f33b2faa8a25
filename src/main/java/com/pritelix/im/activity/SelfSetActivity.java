/*
 * Settings screen that loads the settings layout and sends each row's clicks through one onClick
 * switch to a screen, to finish or to logout. A red dot is shown when the stored VERSION_UPDATE
 * flag is true. initsizeData posts a version query with the login cookie. Logout posts a server
 * request, blanks the stored cookie, posts a disconnect event on HermesEventBus and restarts the
 * task at the login screen.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pritelix.factorservice.FTServiceEvent;
import cn.pritelix.factorservice.FTServiceEventBuilder;

import com.pritelix.im.R;
import com.pritelix.im.apimodule.FriendRequesManager;
import com.pritelix.im.manager.LoginManager;
import com.pritelix.im.utils.ActivityUtils;
import com.pritelix.im.utils.PrefUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import okhttp3.Request;
import okhttp3.Response;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * 设置
 *
 */
public class SelfSetActivity extends BaseActivity
{
	private ImageButton ib_up;
	private LinearLayout ll_safe,ll_msg,ll_cache,ll_us,ll_help;
	private Button btnLoginOut;

	/**
	 * Holds the stored VERSION_UPDATE flag and is read again on every onStart, just before the red
	 * dot's visibility is set.
	 */
	private boolean version_update = false;
	private ImageView iv_point;
	@Override
	protected void initsizeContentView(Bundle saveInstance) {
		setContentView(R.layout.activity_self_setting);
		// ButterKnife.bind sends llPrivacy clicks to addPrivary; the other rows get their
		// listeners by hand in initsizeChildView.
		ButterKnife.bind(this);
	}

	@Override
	protected void initsizeChildView() {
		ib_up= (ImageButton) findViewById(R.id.ib_up);
		ll_safe= (LinearLayout) findViewById(R.id.ll_safe);
		ll_msg= (LinearLayout) findViewById(R.id.ll_msg);
		ll_cache= (LinearLayout) findViewById(R.id.ll_cache);
		ll_us= (LinearLayout) findViewById(R.id.ll_us);
		ll_help= (LinearLayout) findViewById(R.id.ll_help);
		btnLoginOut= (Button) findViewById(R.id.btnLoginOut);
		iv_point=(ImageView)findViewById(R.id.iv_point);

		// Each row hands its clicks to this activity's onClick, which picks the action by view id,
		// and ids it does not list fall through to default and do nothing.
		ib_up.setOnClickListener(this);
		ll_safe.setOnClickListener(this);
		ll_msg.setOnClickListener(this);
		ll_cache.setOnClickListener(this);
		ll_us.setOnClickListener(this);
		ll_help.setOnClickListener(this);
		btnLoginOut.setOnClickListener(this);

	}

	@Override
	protected void initsizeData() {

		checkGrade();
	}

	@Override
	protected void onStart()
	{
		/**红点是否显示数据判断*/
		version_update = (boolean)PrefUtils.getBoolean(SelfSetActivity.this, "VERSION_UPDATE", false);
		// The flag is read on each onStart rather than once, so the dot matches the stored value
		// whenever the screen comes back into view; a missing key counts as false and hides the
		// dot.
		if (version_update) {
			iv_point.setVisibility(View.VISIBLE);
		}else{
			iv_point.setVisibility(View.GONE);
		}
		super.onStart();
	}

	/**
	 * 查看是否有新版本
	 */
	private void checkGrade() {
		String cookie = LoginManager.getLoginCookie();
		// The request is tagged with this activity and carries the login cookie as the value of a
		// fixed cookie name in the cookie header.
		OkHttpUtils.post("https://www.app.example/api/10071002")
				.tag(this)
				.headers("cookie", "__uc_ft_t__________t_____=" + (cookie))
				.execute(new StringCallback() {

					@Override
					public void onResponse(boolean b, String s, Request request, Response response) {
					}
				});
	}

	@OnClick(R.id.llPrivacy)
	public void addPrivary(){
		startActivity(new Intent(SelfSetActivity.this, PrivaryActivity.class));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.ib_up:
			finish();
			break;
		case R.id.ll_help:
			ActivityUtils.startActivity(this, HelpAnswerActivity.class);
			break;

		case R.id.ll_safe:
			ActivityUtils.startActivity(this, AccountSafeActivity.class);
			break;
		case R.id.ll_msg:
			ActivityUtils.startActivity(this, MessageSetActivity.class);
			break;
		case R.id.ll_cache:
			ActivityUtils.startActivity(this, CacheDeleteActivity.class);
			break;
		case R.id.ll_us:
			ActivityUtils.startActivity(this, AboutActivity.class);
			break;
		case R.id.btnLoginOut:
			loginOut();
			break;

		default:
			break;
		}
	}

	private void loginOut() {
		// The server logout is started but not awaited; the local session is torn down straight
		// away, whatever the response turns out to be.
		FriendRequesManager.loginOut(LoginManager.getLoginUserId(), LoginManager.getLoginCookie(), new StringCallback() {
			@Override
			public void onResponse(boolean b, String s, Request request, Response response) {
			}
		});
		// The next launch finds no session cookie and opens the login screen.
		PrefUtils.setString(this, "COOKIE", "");
		// Listeners on HermesEventBus get the disconnect event before the login screen starts.
		postEvent(FTServiceEventBuilder.buildDisConnect());
		// 清空任务栈后进入登录页
		Intent intent = new Intent(this, LoginOneActivity.class);
		// CLEAR_TASK only takes effect together with NEW_TASK; the pair removes every activity in
		// the task, so back from the login screen cannot reach a logged-in page.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * 发送事件
	 */
	private void postEvent(FTServiceEvent event) {
		HermesEventBus.getDefault().post(event);
	}
}
