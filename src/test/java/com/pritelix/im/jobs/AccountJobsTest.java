/*
 * Drives the account screens end to end under Robolectric against the server the base class runs.
 * Each test seeds users straight into the server's store, types into screens, clicks buttons and
 * follows the intents they start. It then checks the saved preferences, the login result on the
 * event bus, toasts, error texts and the server's store. The helpers build on each other: launch
 * goes from the launcher intent through SplashActivity to the next screen, relaunch swaps the chat
 * service before launching, and logIn goes through the login screen until the bus reports the
 * login. Replies come from other threads, so every check goes through waitUntil, awaitStarted or
 * awaitBus.
 */
package com.pritelix.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pritelix.factorservice.BusEventConst;
import cn.pritelix.factorservice.FTService;
import cn.pritelix.factorservice.FTServiceEventBuilder;
import cn.pritelix.factorservice.SharedPrefUtil;
import cn.smssdk.SMSSDK;

import com.pritelix.im.SplashActivity;
import com.pritelix.im.activity.AccountSafeActivity;
import com.pritelix.im.activity.LoginOneActivity;
import com.pritelix.im.activity.LoginTwoActivity;
import com.pritelix.im.activity.MainActivity;
import com.pritelix.im.activity.NewPhoneActivity;
import com.pritelix.im.activity.PasswordSetActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.activity.RegistMsgActivity;
import com.pritelix.im.activity.RegistNewActivity;
import com.pritelix.im.activity.SelfSetActivity;
import com.pritelix.im.app.PushService;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.MD5Utils;
import com.pritelix.im.utils.PrefUtils;

import com.google.gson.JsonObject;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.server.ChatPeer;
import xiaofei.library.hermeseventbus.HermesEventBus;

/** The account jobs. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JobTestBase {

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        // register returns the new user's id; the login must later store that same id under
        // LOING_USER_ID.
        String id = register("13800000001", "123456", "小明");
        LoginOneActivity login = Robolectric.buildActivity(LoginOneActivity.class).setup().get();
        type(login, R.id.et_name, "13800000001");
        type(login, R.id.et_pwt, "123456");
        login.findViewById(R.id.bt_login).performClick();

        // awaitStarted waits for the intent the login screen starts once the server answers. The
        // assertions then require MainActivity, the stored id, and an OK result for the user-login
        // bus event, which is posted only after the chat login.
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

        // The server's refusal text must reach the error view, and the login button must be
        // enabled again so the user can retry.
        final TextView error = login.findViewById(R.id.tv_error);
        waitUntil("the error text", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("密码错误", error.getText().toString());
        assertTrue(login.findViewById(R.id.bt_login).isEnabled());
    }

    @Test
    public void launchWithoutASessionShowsTheLoginScreen() throws Exception {
        // launch asserts that the launcher goes to SplashActivity and that, with no saved session,
        // SplashActivity opens LoginOneActivity.
        launch(LoginOneActivity.class);
    }

    @Test
    public void launchWithASavedSessionLogsInAgain() throws Exception {
        // logIn leaves the user id and session in the preferences. The server-side rename on the
        // next line is how the test shows that the relaunch logs in again rather than reusing
        // saved data.
        String id = logIn(register(PHONE, "123456", "小明"));
        // meanwhile the name was changed on another device; the re-login brings it
        server.store.users.get(Long.parseLong(id)).addProperty("name", "小红");

        Activity main = relaunch();
        // The splash screen marks this path by putting SPLASH_LOGIN into the LOGIN_AGAIN extra of
        // the MainActivity intent.
        assertEquals(Constants.SPLASH_LOGIN, main.getIntent().getStringExtra(Constants.LOGIN_AGAIN));
        // The saved full name changes only when the re-login's reply has been handled, so waiting
        // for the new name proves the request reached the server.
        waitUntil("the re-login's reply", () -> "王小红".equals(PrefUtils.getString(context, Constants.LOING_USER_FULLNAME, "")));
        assertEquals(BusEventConst.BUS_RESULT_OK, awaitBus(BusEventConst.BUS_EVENT_USER_LOGIN).getResult());
        // The session is still valid, so the main screen must stay open.
        assertFalse(main.isFinishing());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsGoesBackToLogIn() throws Exception {
        logIn(register(PHONE, "123456", "小明"));
        // With every token dropped, the server no longer knows the saved session. The main screen
        // must then start LoginOneActivity and finish itself.
        server.store.tokens.clear();

        Activity main = relaunch();
        assertEquals(LoginOneActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSessionFromAnotherDeviceGoesBackToLogInOnce() throws Exception {
        logIn(register(PHONE, "123456", "小明"));
        // Every stored token is moved to a different device, so the saved session belongs to
        // another phone.
        server.store.devices.replaceAll((token, device) -> "another phone");

        Activity main = relaunch();
        assertEquals(LoginOneActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
        assertEquals("设备变更重新登录", ShadowToast.getTextOfLatestToast());
        // After the login screen, nothing else may be started: the device-change path opens the
        // login screen only once.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void registerWithAnSmsCode() throws Exception {
        LoginOneActivity login = Robolectric.buildActivity(LoginOneActivity.class).setup().get();
        login.findViewById(R.id.tv_rst).performClick();
        // The register link opens RegistNewActivity, where the password and the SMS code are typed
        // before continuing.
        Activity regist = follow(login, RegistNewActivity.class);
        type(regist, R.id.et_sms_pwd, "123456");
        enterSmsCode(regist, PHONE);
        regist.findViewById(R.id.bt_sms_ok).performClick();

        Activity form = follow(regist, RegistMsgActivity.class);
        type(form, R.id.et_surname, "王");
        type(form, R.id.et_name, "小明");
        // meanwhile another account took the phone: the first try is refused
        register(PHONE, "654321", "小红");
        form.findViewById(R.id.bt_rgt).performClick();
        final TextView error = form.findViewById(R.id.tv_error);
        waitUntil("the error text", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("该手机号已注册", error.getText().toString());
        // that account gives the phone up and the user presses 注册 again
        server.store.phones.remove(PHONE);
        Thread.sleep(1100); // the screen ignores presses less than a second apart
        form.findViewById(R.id.bt_rgt).performClick();
        // Once the phone is free again, the second press completes the registration and opens
        // MainActivity.
        assertEquals(MainActivity.class.getName(), awaitStarted(form).getComponent().getClassName());
        assertEquals(BusEventConst.BUS_RESULT_OK, awaitBus(BusEventConst.BUS_EVENT_USER_LOGIN).getResult());
        String id = PrefUtils.getString(context, Constants.LOING_USER_ID, "");
        // The server's user record must hold the phone, the MD5 of the typed password, the typed
        // name and an uploaded avatar path.
        JsonObject user = server.store.users.get(Long.parseLong(id));
        assertEquals(PHONE, user.get("telnum").getAsString());
        assertEquals(MD5Utils.encode("123456"), user.get("password").getAsString());
        assertEquals("小明", user.get("name").getAsString());
        assertTrue(user.get("headimgUrl").getAsString().contains("/upload/"));
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        Activity regist = Robolectric.buildActivity(RegistNewActivity.class).setup().get();
        type(regist, R.id.et_sms_pwd, "123456");
        String code = enterSmsCode(regist, PHONE);
        // Builds a code that cannot match a code of up to four digits. For example, 0417 becomes
        // 0418 and 9999 wraps to 0000; %04d keeps the leading zeros.
        type(regist, R.id.et_sms_code, String.format(Locale.ROOT, "%04d", (Integer.parseInt(code) + 1) % 10000));
        regist.findViewById(R.id.bt_sms_ok).performClick();

        final TextView error = regist.findViewById(R.id.tv_sms_error);
        waitUntil("the error text", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("验证码错误", error.getText().toString());
        assertNull(shadowOf(regist).getNextStartedActivity());
        // A refused code must not create an account, so no phone may be bound.
        assertTrue(server.store.phones.isEmpty());
    }

    @Test
    public void anEmptyPasswordIsCheckedBeforeAnyCall() throws Exception {
        register(PHONE, "123456", "小明");
        LoginOneActivity login = Robolectric.buildActivity(LoginOneActivity.class).setup().get();
        type(login, R.id.et_name, PHONE);
        login.findViewById(R.id.bt_login).performClick();

        // The empty field is caught on the device: a toast shows, no token is issued and no screen
        // opens.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.tokens.isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logInWithAnSmsCode() throws Exception {
        String id = register(PHONE, "123456", "小明");
        LoginOneActivity login = Robolectric.buildActivity(LoginOneActivity.class).setup().get();
        // The code link opens LoginTwoActivity, which logs in with an SMS code instead of a
        // password.
        login.findViewById(R.id.tv_code).performClick();
        Activity sms = follow(login, LoginTwoActivity.class);
        enterSmsCode(sms, PHONE);
        sms.findViewById(R.id.bt_sms_ok).performClick();

        assertEquals(MainActivity.class.getName(), awaitStarted(sms).getComponent().getClassName());
        assertEquals(id, PrefUtils.getString(context, Constants.LOING_USER_ID, ""));
        assertEquals(BusEventConst.BUS_RESULT_OK, awaitBus(BusEventConst.BUS_EVENT_USER_LOGIN).getResult());
    }

    @Test
    public void resetThePasswordFromTheLoginScreen() throws Exception {
        register(PHONE, "123456", "小明");
        LoginOneActivity login = Robolectric.buildActivity(LoginOneActivity.class).setup().get();
        // The forgotten-password link opens PasswordSetActivity. logIn then succeeds only if the
        // new password reached the server.
        login.findViewById(R.id.tv_pwt).performClick();
        setPassword(follow(login, PasswordSetActivity.class), PHONE, "abcdef");

        logIn(PHONE, "abcdef");
    }

    @Test
    public void changeThePasswordFromAccountSafety() throws Exception {
        logIn(register(PHONE, "123456", "小明"));
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
        safe.findViewById(R.id.rl_psd).performClick();
        Activity set = follow(safe, PasswordSetActivity.class);
        // Opened from account safety, the phone field comes filled with the logged-in phone and
        // cannot be edited.
        EditText phone = set.findViewById(R.id.et_sms_phone);
        assertEquals(PHONE, phone.getText().toString());
        assertFalse(phone.isEnabled());
        setPassword(set, PHONE, "abcdef");

        // the chat login body keeps the new password
        assertEquals(MD5Utils.encode("abcdef"), SharedPrefUtil.getString(context, "pwd", ""));
    }

    @Test
    public void changeTheBoundPhone() throws Exception {
        String id = logIn(register(PHONE, "123456", "小明"));
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
        safe.findViewById(R.id.rl_phone).performClick();
        // The request intent is kept so that the result can be handed back to the account safety
        // screen, as the platform would for a result request.
        Intent request = awaitStarted(safe);
        final Activity change = Robolectric.buildActivity(NewPhoneActivity.class, request).setup().get();
        enterSmsCode(change, "13900000002");
        change.findViewById(R.id.bt_sms_ok).performClick();

        // NewPhoneActivity finishes with RESULT_OK once the server accepts the code. Its result
        // intent is then delivered to the safety screen, which must show the new phone.
        waitUntil("the phone screen to close", change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        shadowOf(safe).receiveResult(request, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        assertEquals("13900000002", ((TextView) safe.findViewById(R.id.tv_phone)).getText().toString());
        // The server moves the binding: the new phone maps to the same user id, and the old phone
        // maps to nothing.
        assertEquals(Long.valueOf(id), server.store.phones.get("13900000002"));
        assertNull(server.store.phones.get(PHONE));
    }

    @Test
    public void aPhoneThatIsTakenIsRefused() throws Exception {
        register("13900000002", "123456", "小红");
        logIn(register(PHONE, "123456", "小明"));
        Activity change = Robolectric.buildActivity(NewPhoneActivity.class).setup().get();
        enterSmsCode(change, "13900000002");
        change.findViewById(R.id.bt_sms_ok).performClick();

        final TextView error = change.findViewById(R.id.tv_sms_error);
        waitUntil("the error text", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("该手机号已注册", error.getText().toString());
        // A refused phone keeps the screen open so that another number can be entered.
        assertFalse(change.isFinishing());
    }

    @Test
    public void thirdPartyLoginButtonsOnlyShowAToast() throws Exception {
        LoginOneActivity login = Robolectric.buildActivity(LoginOneActivity.class).setup().get();
        // The two arrays are parallel: each button's toast must equal the name at the same index.
        // None of the buttons may start a screen.
        int[] buttons = {R.id.ib_wx, R.id.ib_qq, R.id.ib_wb};
        String[] names = {"微信", "QQ", "微博"};
        for (int i = 0; i < buttons.length; i++) {
            login.findViewById(buttons[i]).performClick();
            assertEquals(names[i], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aLoginElsewhereShowsTheDialogAndGoesBackToLogIn() throws Exception {
        String id = logIn(register(PHONE, "123456", "小明"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitBus(BusEventConst.BUS_EVENT_USER_LOGIN);
        // the same account logs in on another device
        String token = ChatPeer.post(server.httpPort, "/api/10011004", "{\"phone\":\"" + PHONE + "\",\"pwd\":\""
                + MD5Utils.encode("123456") + "\",\"type\":\"1\"}")[1];
        ChatPeer other = new ChatPeer().connect(server.chatPort);
        peers.add(other);
        other.request(0x01, 2, "{\"id\":\"" + id + "\",\"token\":\"" + token + "\"}");

        waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // startedAfter skips any other intents the main screen started. The mask keeps just the
        // two flags, so the check fails unless both are set; NEW_TASK alone would leave only its
        // own bit.
        Intent next = startedAfter(main, LoginOneActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void logOutDisconnectsTheChatAndShowsTheLoginScreen() throws Exception {
        final String id = logIn(register(PHONE, "123456", "小明"));
        // Waiting until the chat server lists the user online makes the later wait for the
        // disconnect meaningful.
        waitUntil("the chat login", () -> server.chat.online(id));
        SelfSetActivity settings = Robolectric.buildActivity(SelfSetActivity.class).setup().get();
        settings.findViewById(R.id.btnLoginOut).performClick();

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginOneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
        waitUntil("the chat to disconnect", () -> !server.chat.online(id));
        // Logging out must also end the session on the server. A fresh launch therefore shows the
        // login screen again.
        waitUntil("the server to end the session", () -> server.store.tokens.isEmpty());
        launch(LoginOneActivity.class);
    }

    @Test
    public void backOnTheMainScreenLeavesTheApp() throws Exception {
        final String id = logIn(register(PHONE, "123456", "小明"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil("the chat login", () -> server.chat.online(id));
        // Pressing back restarts MainActivity with key_main_action 1 and stops PushService.
        // Handing that intent to the running activity through newIntent makes it finish.
        main.onBackPressed();

        Intent again = startedAfter(main, MainActivity.class);
        assertEquals(1, again.getIntExtra("key_main_action", -1));
        assertEquals(PushService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        controller.newIntent(again);
        assertTrue(main.isFinishing());
        waitUntil("the chat to disconnect", () -> !server.chat.online(id));

        // once destroyed, the screen no longer answers the chat service's network notice
        Intent offline = new Intent(PushService.ACTION_NO_CONNECTION);
        int before = ShadowToast.shownToastCount();
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(offline);
        // Counts the toasts that every receiver shows for one notice while the screen is live.
        // After the screen is destroyed, exactly one fewer toast may appear, namely the screen's
        // own.
        int answering = ShadowToast.shownToastCount() - before;
        controller.pause().stop().destroy();
        before = ShadowToast.shownToastCount();
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(offline);
        assertEquals(answering - 1, ShadowToast.shownToastCount() - before);
    }

    /**
     * The phone number most tests register and log in with.
     */
    private static final String PHONE = "13800000001";

    /** The registered user PHONE logs in with password 123456; returns its id. */
    private String logIn(String id) throws Exception {
        // The login must end up with the same id that register returned.
        assertEquals(id, logIn(PHONE, "123456"));
        return id;
    }

    /** Logs in through the login screen; returns the user id once the chat login is done. */
    private String logIn(String phone, String password) throws Exception {
        LoginOneActivity login = Robolectric.buildActivity(LoginOneActivity.class).setup().get();
        type(login, R.id.et_name, phone);
        type(login, R.id.et_pwt, password);
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        assertEquals(BusEventConst.BUS_RESULT_OK, awaitBus(BusEventConst.BUS_EVENT_USER_LOGIN).getResult());
        // The id comes from the preferences that the login screen wrote.
        return PrefUtils.getString(context, Constants.LOING_USER_ID, "");
    }

    /**
     * The app started again, as after its process ended: a new chat service, then the launcher
     * intent's activity and the screen it opens.
     */
    private Activity relaunch() throws Exception {
        // The disconnect event is posted first so that the old chat connection is told to close
        // before its service is destroyed and replaced by a newly created one.
        HermesEventBus.getDefault().post(FTServiceEventBuilder.buildDisConnect());
        chatService.destroy();
        chatService = Robolectric.buildService(FTService.class).create();
        return launch(MainActivity.class);
    }

    /** Starts the launcher intent's activity; returns the screen it opens, of the given class. */
    private <T extends Activity> T launch(Class<T> screen) throws Exception {
        // The package manager resolves the app's launcher intent. It must point to SplashActivity,
        // which finishes as soon as it has started the next screen.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertTrue(splash.isFinishing());
        return follow(splash, screen);
    }

    /** Opens the screen the given one started, which must be of the given class. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        Intent next = awaitStarted(from);
        // The class is checked first; the screen is then built with the started intent so that it
        // receives the intent's extras.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The first activity of the given class that the given one started, skipping others. */
    private static Intent startedAfter(final Activity from, final Class<?> screen) throws Exception {
        // The one-element array carries the match out of the lambda. Each poll drains the recorded
        // starts until one matches, and the non-matching intents drained on the way are lost to
        // later callers.
        final Intent[] found = new Intent[1];
        waitUntil("a " + screen.getSimpleName() + " started", () -> {
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Types the phone, asks for a code and types the code the SMS stand-in issued; returns it. */
    private static String enterSmsCode(Activity screen, String phone) throws Exception {
        type(screen, R.id.et_sms_phone, phone);
        screen.findViewById(R.id.bt_sms_send).performClick();
        // The code is read from log lines under the SMS SDK's tag that start with this prefix. The
        // loop keeps the last matching line, so a code sent again for the same phone replaces an
        // earlier one.
        final String prefix = "verification code for +86 " + phone + ": ";
        final String[] code = new String[1];
        waitUntil("the SMS code", () -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SMSSDK.TAG)) {
                if (item.msg.startsWith(prefix)) {
                    code[0] = item.msg.substring(prefix.length());
                }
            }
            return code[0] != null;
        });
        type(screen, R.id.et_sms_code, code[0]);
        return code[0];
    }

    /** Sets a new password on the password screen, with an SMS code, until it closes. */
    private static void setPassword(final Activity set, String phone, String password) throws Exception {
        enterSmsCode(set, phone);
        type(set, R.id.et_sms_pwd, password);
        type(set, R.id.et_sms_pwd2, password);
        set.findViewById(R.id.bt_sms_ok).performClick();
        // The screen closes only after the server accepts the new password; the success toast is
        // checked after that.
        waitUntil("the password screen to close", set::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
    }
}
