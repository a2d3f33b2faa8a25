/*
 * Chooses the first screen at launch and then finishes itself, so Back on that screen does not
 * return here.
 */
package com.pritelix.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritelix.im.activity.LoginOneActivity;
import com.pritelix.im.activity.MainActivity;
import com.pritelix.im.manager.LoginManager;
import com.pritelix.im.utils.Constants;

/**
 * The launcher: with a saved session (user id and cookie) it opens MainActivity, which logs in
 * again with the stored token (LoginAgain=sp_login); otherwise the login screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = LoginManager.getLoginUserId();
        Intent intent;
        // A user id of "no" or an empty cookie both count as no session, and either one leads to
        // the login screen.
        if (!"no".equals(userId) && !TextUtils.isEmpty(LoginManager.getLoginCookie())) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra(Constants.LOGIN_AGAIN, Constants.SPLASH_LOGIN);
        } else {
            intent = new Intent(this, LoginOneActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
