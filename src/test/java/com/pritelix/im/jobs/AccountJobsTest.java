package com.pritelix.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.pritelix.factorservice.BusEventConst;

import com.pritelix.im.activity.LoginOneActivity;
import com.pritelix.im.activity.MainActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account jobs (jobs.md J1–J10). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JobTestBase {

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        String id = register("13800000001", "123456", "小明");
        LoginOneActivity login = Robolectric.buildActivity(LoginOneActivity.class).setup().get();
        type(login, R.id.et_name, "13800000001");
        type(login, R.id.et_pwt, "123456");
        login.findViewById(R.id.bt_login).performClick();

        Intent next = awaitStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, PrefUtils.getString(context, Constants.LOING_USER_ID, ""));
        assertEquals(BusEventConst.BUS_RESULT_OK, awaitBus(BusEventConst.BUS_EVENT_USER_LOGIN).getResult());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        register("13800000001", "123456", "小明");
        final LoginOneActivity login = Robolectric.buildActivity(LoginOneActivity.class).setup().get();
        type(login, R.id.et_name, "13800000001");
        type(login, R.id.et_pwt, "654321");
        login.findViewById(R.id.bt_login).performClick();

        final TextView error = login.findViewById(R.id.tv_error);
        waitUntil("the error text", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("密码错误", error.getText().toString());
        assertTrue(login.findViewById(R.id.bt_login).isEnabled());
    }
}
