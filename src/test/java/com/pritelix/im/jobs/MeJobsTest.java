/*
 * Drives the "me and the app" jobs end to end: the profile on the Me tab and its edits,
 * favourites, message settings and vibration, cache clearing, feedback, the about pages, upgrades
 * and the first-run guides. Each test registers users over the API and logs in through
 * LoginOneActivity (logIn, home). It then builds screens directly with Robolectric and hands
 * activity results back with receiveResult, checking both the server's store and the local store
 * (UserDao, PrefUtils). Helpers share per-test state in editorRequest, friendId and pushService,
 * so openEditor must come before returnResult and messageFromAFriend before send. An extra @Before
 * repairs EventBus's main poster after startServer.
 */
package com.pritelix.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.imagepicker.bean.ImageItem;
import com.pritelix.im.activity.AboutActivity;
import com.pritelix.im.activity.AboutFactor;
import com.pritelix.im.activity.CacheDeleteActivity;
import com.pritelix.im.activity.FamilyRelationDiagramActivity;
import com.pritelix.im.activity.HelpAnswerActivity;
import com.pritelix.im.activity.ImagePagerActivity;
import com.pritelix.im.activity.LocalMapActivity;
import com.pritelix.im.activity.LoginOneActivity;
import com.pritelix.im.activity.MainActivity;
import com.pritelix.im.activity.MessageSetActivity;
import com.pritelix.im.activity.MyHomeActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.activity.SelfHidActivity;
import com.pritelix.im.activity.SelfMsgActivity;
import com.pritelix.im.activity.SelfMsgSetActivity;
import com.pritelix.im.activity.SelfSetActivity;
import com.pritelix.im.activity.ShowVideoActivity;
import com.pritelix.im.app.PushService;
import com.pritelix.im.bean.chat.VideoBean;
import com.pritelix.im.db.FCMessageController;
import com.pritelix.im.db.UserDao;
import com.pritelix.im.fragment.SelfMsgFragment;
import com.pritelix.im.manager.PushManager;
import com.pritelix.im.upgrade.Internal.UpgradeSPHelper;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.FileUtils;
import com.pritelix.im.utils.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import stub.server.ChatPeer;
import stub.server.Me;

/** The "me and the app" jobs. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest extends JobTestBase {
    /** A real package of this app to publish as a release: the resource package the build makes. */
    private static final File APK = new File("target/resources.ap_");

    @Test
    public void meTabShowsMyProfileAndLeadsToItsEntries() throws Exception {
        // The user gets a signature and avatar on the server before logging in, so the profile the
        // app fetches already carries them.
        String id = register("13800000011", "123456", "小明");
        String avatar = "http://127.0.0.1:" + server.httpPort + "/upload/me.jpg";
        // server.store.users is keyed by the numeric user id, so the id string returned by
        // register is parsed to a long.
        server.store.users.get(Long.parseLong(id)).addProperty("signature", "家和万事兴");
        server.store.users.get(Long.parseLong(id)).addProperty("headimgUrl", avatar);
        MainActivity activity = home("13800000011");

        activity.findViewById(R.id.tab_rb_d).performClick();
        // The tab fills in after the fragment appears, so the test waits until tv_des shows the
        // signature rather than only for the view.
        waitUntil("the Me tab", () -> meTab(activity) != null && "家和万事兴".equals(text(meTab(activity), R.id.tv_des)));
        View me = meTab(activity);
        assertEquals("王小明", text(me, R.id.tv_name));
        // The id row is the fixed prefix "非特ID : " followed by the registered user id.
        assertEquals("非特ID : " + id, text(me, R.id.tv_id));
        // register always sends sex "1", and for that user the iv_man icon is expected to be
        // visible.
        assertEquals(View.VISIBLE, me.findViewById(R.id.iv_man).getVisibility());
        // No release has been published in this test, so the update dot stays hidden.
        assertEquals(View.GONE, me.findViewById(R.id.iv_point).getVisibility());
        me.findViewById(R.id.cv_img).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), photo.getComponent().getClassName());
        // The avatar tap must open the viewer with the avatar URL as the first entry of
        // image_urls.
        assertEquals(avatar, photo.getStringArrayExtra("image_urls")[0]);
        // entries and screens are parallel arrays: tapping entries[i] must start screens[i]. Each
        // getNextStartedActivity call consumes one start, so the checks cannot pick up a previous
        // tap's intent.
        int[] entries = {R.id.iv_msg, R.id.iv_fmy, R.id.iv_dmc, R.id.tv_hide, R.id.ll_set};
        Class<?>[] screens = {SelfMsgActivity.class, FamilyRelationDiagramActivity.class, MyHomeActivity.class,
                SelfHidActivity.class, SelfSetActivity.class};
        for (int i = 0; i < entries.length; i++) {
            me.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void editMyNicknameAndAvatar() throws Exception {
        register("13800000011", "123456", "小明");
        home("13800000011");
        // Login stores the user's id under Constants.LOING_USER_ID; it is parsed here to look the
        // user up in server.store.users.
        long id = Long.parseLong(PrefUtils.getString(context, Constants.LOING_USER_ID, ""));
        SelfMsgActivity profile = Robolectric.buildActivity(SelfMsgActivity.class).setup().get();

        // openEditor keeps the editor's intent in editorRequest, which returnResult later needs to
        // route the result back.
        SelfMsgSetActivity editor = openEditor(profile, R.id.ll_nick);
        type(editor, R.id.et_edit_value, "小王");
        editor.findViewById(R.id.bt_edit_save).performClick();
        // The profile and editor are built as separate activities, so the editor's result has to
        // be handed back by hand before the profile can show it.
        returnResult(profile, editor);
        assertEquals("小王", text(profile, R.id.tv_nick));
        // The new nickname must reach both the server's user record and the local UserDao copy,
        // not only the screen.
        assertEquals("小王", server.store.users.get(id).get("username").getAsString());
        assertEquals("小王", UserDao.getInstance().queryUserById(String.valueOf(id)).getUsername());

        profile.findViewById(R.id.ll_img).performClick();
        // The avatar row opens a choice dialog; picking "从相册选择" starts the image picker, whose
        // intent is read next.
        clickInDialog("从相册选择");
        Intent picker = shadowOf(profile).getNextStartedActivity();
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(image("avatar.jpg"));
        // Request code 1004 and the extra_result_items list of ImageItem mimic the picker's reply
        // with one JPEG made by image().
        shadowOf(profile).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", picked));
        final JsonObject user = server.store.users.get(id);
        // The upload and profile update run off the main thread, so the test polls until the
        // server's headimgUrl is a non-null string containing "/upload/".
        waitUntil("the new avatar on the server", () -> user.has("headimgUrl") && !user.get("headimgUrl").isJsonNull()
                && user.get("headimgUrl").getAsString().contains("/upload/"));
        String url = user.get("headimgUrl").getAsString();
        // The uploaded URL must also be cached in PrefUtils under Constants.USER_IMAGE.
        assertEquals(url, PrefUtils.getString(context, Constants.USER_IMAGE, ""));
        waitUntil("the new avatar in the local store",
                () -> url.equals(UserDao.getInstance().queryUserById(String.valueOf(id)).getHeadimgUrl()));
        // Changing the avatar must leave the nickname saved earlier in this test unchanged on the
        // server.
        assertEquals("小王", user.get("username").getAsString());
        // A newly built profile screen must still show "小王".
        SelfMsgActivity again = Robolectric.buildActivity(SelfMsgActivity.class).setup().get();
        assertEquals("小王", text(again, R.id.tv_nick));
    }

    @Test
    public void theSexRowEditsTheSex() throws Exception {
        logIn("13800000011", "小明");
        long id = Long.parseLong(PrefUtils.getString(context, Constants.LOING_USER_ID, ""));
        SelfMsgActivity profile = Robolectric.buildActivity(SelfMsgActivity.class).setup().get();

        SelfMsgSetActivity editor = openEditor(profile, R.id.ll_sex);
        // Choosing the woman option and saving must store sex 0, both on the server and in the
        // local store.
        editor.findViewById(R.id.rb_edit_woman).performClick();
        editor.findViewById(R.id.bt_edit_save).performClick();
        returnResult(profile, editor);
        assertEquals("女", text(profile, R.id.tv_sex));
        assertEquals(0, server.store.users.get(id).get("sex").getAsInt());
        assertEquals(0, UserDao.getInstance().queryUserById(String.valueOf(id)).getSex());
    }

    @Test
    public void anEmptyNicknameIsNotSaved() throws Exception {
        logIn("13800000011", "小明");
        long id = Long.parseLong(PrefUtils.getString(context, Constants.LOING_USER_ID, ""));
        SelfMsgActivity profile = Robolectric.buildActivity(SelfMsgActivity.class).setup().get();

        SelfMsgSetActivity editor = openEditor(profile, R.id.ll_nick);
        // A value of only spaces counts as empty: a toast appears, the editor stays open, and
        // nothing is sent.
        type(editor, R.id.et_edit_value, "  ");
        editor.findViewById(R.id.bt_edit_save).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // register never sets a "username" property, so its absence shows that no save reached the
        // server.
        assertFalse(server.store.users.get(id).has("username"));
    }

    @Test
    public void collectAnImageThenOpenAndDeleteItInMyFavourites() throws Exception {
        String friend = register("13800000012", "123456", "二哥");
        logIn("13800000011", "小明");
        // The picture is placed in the server's files under upload, so the URL below is served
        // from it; its bytes come from a JPEG made by image().
        File photo = new File(server.store.files, "upload/photo.jpg");
        photo.getParentFile().mkdirs();
        java.nio.file.Files.copy(new File(image("photo.jpg").path).toPath(), photo.toPath());
        String url = "http://127.0.0.1:" + server.httpPort + "/upload/photo.jpg";
        // image_userId names the friend as the image's owner, so the favourite is recorded with
        // that publisher.
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, new Intent()
                .putExtra("image_urls", new String[]{url}).putExtra("image_userId", friend)).setup().get();
        final ImageView image = viewer.findViewById(R.id.image);
        // The image loads asynchronously, so the test waits for a drawable before the long press.
        waitUntil("the image", () -> image.getDrawable() != null);
        longPress(image);
        clickInDialog("收藏");
        // Collecting reports through a ProgressDialog whose message must turn to "收藏完成".
        waitUntil("collected", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && "收藏完成".equals(String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())));

        SelfHidActivity favourites = Robolectric.buildActivity(SelfHidActivity.class).setup().get();
        ListView list = favourites.findViewById(R.id.lv_list);
        // A fresh favourites screen loads from the server; exactly one entry, the image just
        // collected, is expected.
        waitUntil("my favourites", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the publisher's display name, the fixed surname 王 plus the registered
        // name.
        assertEquals("王二哥", text(row, R.id.txtChatNames));
        // Today's favourite shows only the time of day, as two digits, a colon and two digits.
        assertTrue(text(row, R.id.txtCollectTime).matches("\\d\\d:\\d\\d"));
        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(favourites).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getStringArrayExtra("image_urls")[0]);

        // The long-click listener is called directly; the favourite must disappear and a "删除成功"
        // toast must follow without any further tap.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        waitUntil("the favourite deleted", () -> list.getAdapter().getCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // A newly built screen that also lists nothing shows the deletion reached the server, not
        // only the adapter.
        SelfHidActivity again = Robolectric.buildActivity(SelfHidActivity.class).setup().get();
        ListView listAgain = again.findViewById(R.id.lv_list);
        waitUntil("my favourites again", () -> listAgain.getAdapter() != null);
        assertEquals(0, listAgain.getAdapter().getCount());
    }

    @Test
    public void aFavouriteVideoOrPlaceOpensItsViewer() throws Exception {
        String friend = register("13800000012", "123456", "二哥");
        logIn("13800000011", "小明");
        String me = PrefUtils.getString(context, Constants.LOING_USER_ID, "");
        // A place (type "5") is collected before a video (type "4"); each content is a JSON object
        // sent as a string.
        collect(me, friend, "5", "{\"latitude\":39.9,\"longitude\":116.4,\"title\":\"天安门\"}");
        collect(me, friend, "4", "{\"videoUrl\":\"http://127.0.0.1/upload/v.mp4\",\"imgUrl\":\"http://127.0.0.1/upload/v.jpg\"}");

        SelfHidActivity favourites = Robolectric.buildActivity(SelfHidActivity.class).setup().get();
        ListView list = favourites.findViewById(R.id.lv_list);
        waitUntil("my favourites", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The video, collected second, is expected at position 0 and must open ShowVideoActivity.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent video = shadowOf(favourites).getNextStartedActivity();
        assertEquals(ShowVideoActivity.class.getName(), video.getComponent().getClassName());
        // The video's URL travels inside a VideoBean under the local_video_path extra.
        assertEquals("http://127.0.0.1/upload/v.mp4", ((VideoBean) video.getSerializableExtra("local_video_path")).getVideoUrl());
        View place = list.getAdapter().getView(1, null, list);
        assertEquals("天安门", text(place, R.id.txtLocations));
        list.performItemClick(place, 1, 1);
        Intent map = shadowOf(favourites).getNextStartedActivity();
        assertEquals(LocalMapActivity.class.getName(), map.getComponent().getClassName());
        // The map screen receives the stored coordinates as the LAT and LOT double extras,
        // compared with a tolerance of 1e-9.
        assertEquals(39.9, map.getDoubleExtra("LAT", 0), 1e-9);
        assertEquals(116.4, map.getDoubleExtra("LOT", 0), 1e-9);
    }

    @Test
    public void messageSettingsAreKeptPerUserAndVibrationIsHonoured() throws Exception {
        logIn("13800000011", "小明");
        String me = PrefUtils.getString(context, Constants.LOING_USER_ID, "");
        // assertStarts only checks that the row starts MessageSetActivity; the settings screen is
        // then built on its own.
        assertStarts(Robolectric.buildActivity(SelfSetActivity.class).setup().get(), R.id.ll_msg, MessageSetActivity.class);
        MessageSetActivity settings = Robolectric.buildActivity(MessageSetActivity.class).setup().get();
        int[] switches = {R.id.sb_rv_des, R.id.sb_sound, R.id.sb_move, R.id.sb_fm_rm, R.id.sb_fd_rm};
        for (int id : switches) {
            // A new user starts with all five switches off.
            assertFalse(((CompoundButton) settings.findViewById(id)).isChecked());
        }
        settings.findViewById(R.id.sb_move).performClick();
        settings.findViewById(R.id.sb_fd_rm).performClick();
        // The preference keys are the constant followed by the user id, so each account keeps its
        // own settings.
        assertTrue(PrefUtils.getBoolean(context, Constants.MOVE_STATE + me, false));
        assertTrue(PrefUtils.getBoolean(context, Constants.FD_CL_STATE + me, false));
        // A rebuilt screen must read the saved values back: the two switches tapped are on, and an
        // untouched one stays off.
        MessageSetActivity again = Robolectric.buildActivity(MessageSetActivity.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.sb_move)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.sb_fd_rm)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.sb_sound)).isChecked());

        // A state 1 message with the sb_move switch on must make the phone vibrate for 200 ms.
        messageFromAFriend(again, me, 1, "在吗");
        waitUntil("the phone vibrating", () -> vibrator().getMilliseconds() == 200);
    }

    @Test
    public void noVibrationWithTheSwitchOffOrForAnOrdinaryMessage() throws Exception {
        logIn("13800000011", "小明");
        String me = PrefUtils.getString(context, Constants.LOING_USER_ID, "");
        MessageSetActivity settings = Robolectric.buildActivity(MessageSetActivity.class).setup().get();
        // With sb_move off, a state 1 message arrives but no vibration follows.
        ChatPeer friend = messageFromAFriend(settings, me, 1, "在吗");
        // send keys each message "k" plus the text's hashCode, so the test can find the stored
        // message by that key.
        waitUntil("the message stored", () -> FCMessageController.getIntance().queryById("k" + "在吗".hashCode()) != null);
        assertEquals(0, vibrator().getMilliseconds());

        settings.findViewById(R.id.sb_move).performClick();
        // Once the switch is on, a state 0 message must still not vibrate.
        send(friend, me, 0, "吃了吗");
        waitUntil("the message stored", () -> FCMessageController.getIntance().queryById("k" + "吃了吗".hashCode()) != null);
        assertEquals(0, vibrator().getMilliseconds());
    }

    @Test
    public void clearTheCache() throws Exception {
        SelfSetActivity settings = Robolectric.buildActivity(SelfSetActivity.class).setup().get();
        assertStarts(settings, R.id.ll_cache, CacheDeleteActivity.class);
        // The cache is seeded with 3000 zero bytes in the cache folder and 2000 in
        // FileUtils.getImgDir(), so there is something to measure and delete.
        File cached = fileOf(new File(context.getCacheDir(), "page.tmp"), 3000);
        File compressed = fileOf(new File(FileUtils.getImgDir(), "luban_1.jpg"), 2000);
        CacheDeleteActivity screen = Robolectric.buildActivity(CacheDeleteActivity.class).setup().get();
        // The screen computes the size in the background; the test waits for a text like
        // "缓存大小：4.88KB".
        waitUntil("the cache size", () -> text(screen, R.id.tv_cache_size).matches("缓存大小：[0-9.]+KB"));

        screen.findViewById(R.id.bt_cache_clear).performClick();
        // Clearing asks for confirmation, and the positive button of the latest alert dialog
        // confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the cache cleared", () -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
        assertFalse(compressed.exists());
        // After clearing, both files are gone and the size reads exactly "0B".
        assertEquals("缓存大小：0B", text(screen, R.id.tv_cache_size));
    }

    @Test
    public void sendFeedbackWithAPicture() throws Exception {
        logIn("13800000011", "小明");
        SelfSetActivity settings = Robolectric.buildActivity(SelfSetActivity.class).setup().get();
        assertStarts(settings, R.id.ll_help, HelpAnswerActivity.class);
        HelpAnswerActivity help = Robolectric.buildActivity(HelpAnswerActivity.class).setup().get();
        type(help, R.id.tv_content, "希望增加夜间模式");
        type(help, R.id.tv_num, "13800000011");
        GridView grid = help.findViewById(R.id.gv_list);
        // The grid's first cell holds the add button. After one picture is picked the count
        // becomes 2, the picture plus that button.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_img_add).performClick();
        clickInDialog("从相册选择");
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(image("screen.jpg"));
        shadowOf(help).receiveResult(shadowOf(help).getNextStartedActivity(), 1004,
                new Intent().putExtra("extra_result_items", picked));
        waitUntil("the picture in the grid", () -> grid.getAdapter().getCount() == 2);

        help.findViewById(R.id.bt_send).performClick();
        // awaitFeedback reads what the server wrote, so the fields are checked as received rather
        // than as typed.
        JsonObject feedback = awaitFeedback();
        assertEquals("希望增加夜间模式", feedback.get("suggest").getAsString());
        assertEquals("13800000011", feedback.get("contactway").getAsString());
        assertEquals(1, feedback.getAsJsonArray("attach").size());
        // The picture is uploaded first, and only its server URL (containing "/upload/") goes into
        // attach.
        assertTrue(feedback.getAsJsonArray("attach").get(0).getAsString().contains("/upload/"));
        // The screen closes itself once the feedback is sent.
        waitUntil("the screen closing", help::isFinishing);

        // The help link on the feedback screen opens AboutFactor with ABOUT_NAME "help".
        help.findViewById(R.id.ll_help).performClick();
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(AboutFactor.class.getName(), page.getComponent().getClassName());
        assertEquals("help", page.getStringExtra("ABOUT_NAME"));
    }

    @Test
    public void feedbackNeedsSuggestionAndContactButNoPicture() throws Exception {
        logIn("13800000011", "小明");
        HelpAnswerActivity help = Robolectric.buildActivity(HelpAnswerActivity.class).setup().get();
        type(help, R.id.tv_content, "希望增加夜间模式");
        // With a suggestion but no contact, sending is refused with a toast.
        help.findViewById(R.id.bt_send).performClick();
        assertEquals("请填写建议或者联系方式", ShadowToast.getTextOfLatestToast());

        type(help, R.id.tv_num, "13800000011");
        help.findViewById(R.id.bt_send).performClick();
        JsonObject feedback = awaitFeedback();
        assertEquals("希望增加夜间模式", feedback.get("suggest").getAsString());
        // A picture is optional: the feedback is sent with an empty attach array.
        assertEquals(0, feedback.getAsJsonArray("attach").size());
    }

    @Test
    public void aboutShowsTheVersionAndItsPages() throws Exception {
        SelfSetActivity settings = Robolectric.buildActivity(SelfSetActivity.class).setup().get();
        assertStarts(settings, R.id.ll_us, AboutActivity.class);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The expected version text is "Factor" followed by the app's version name, 1.1.6.
        assertEquals("Factor 1.1.6", text(about, R.id.txtVersion));
        // Each row holds an ABOUT_NAME, the page title and the end of the URL its WebView loads.
        String[][] pages = {{"function", "功 能 介 绍", "/s/p/function.html"}, {"service", "服 务 协 议", "/s/p/service.html"},
                {"policy", "隐 私 政 策", "/s/p/policy.html"}, {"copyright", "使 用 规 范", "/s/p/copyright.txt"},
                {"help", "使 用 帮 助", "/s/p/help.html"}};
        // There are four links for five pages. For i of 4 ("help") the loop skips the tap and
        // builds AboutFactor from the hand-made intent.
        int[] links = {R.id.tv_fn, R.id.tv_sv, R.id.tv_pc, R.id.tv_vr};
        for (int i = 0; i < pages.length; i++) {
            Intent intent = new Intent().putExtra("ABOUT_NAME", pages[i][0]);
            if (i < links.length) {
                about.findViewById(links[i]).performClick();
                intent = shadowOf(about).getNextStartedActivity();
                assertEquals(pages[i][0], intent.getStringExtra("ABOUT_NAME"));
            }
            AboutFactor page = Robolectric.buildActivity(AboutFactor.class, intent).setup().get();
            assertEquals(pages[i][1], text(page, R.id.tv_title));
            WebView web = page.findViewById(R.id.wv_view);
            // Robolectric's WebView shadow records the last URL loaded, and only its ending is
            // checked.
            assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(pages[i][2]));
        }
    }

    @Test
    public void aNewerVersionLightsTheDotsAndIsDownloadedAndInstalled() throws Exception {
        // A release with version code 9 and name 1.2.0 is published before login, so the check
        // after login finds it newer.
        Me.publish(server.store, 9, "1.2.0", "修复若干问题", APK);
        register("13800000011", "123456", "小明");
        MainActivity main = home("13800000011");
        // The version check runs in the background after login and records its result in the
        // VERSION_UPDATE preference.
        waitUntil("the version check", () -> PrefUtils.getBoolean(context, "VERSION_UPDATE", false));
        main.findViewById(R.id.tab_rb_d).performClick();
        waitUntil("the Me tab", () -> meTab(main) != null);
        // The same red dot must appear on the Me tab, on the settings screen and on the about
        // screen.
        assertEquals(View.VISIBLE, meTab(main).findViewById(R.id.iv_point).getVisibility());
        SelfSetActivity settings = Robolectric.buildActivity(SelfSetActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_point).getVisibility());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.VISIBLE, about.findViewById(R.id.iv_point).getVisibility());

        about.findViewById(R.id.ll_update).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog update = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("修复若干问题", update.getContentView().getText().toString());
        update.getActionButton(DialogAction.POSITIVE).performClick();
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // UpgradeSPHelper keeps the DownloadManager task id as a string.
        long task = Long.parseLong(UpgradeSPHelper.getDownloadTaskId(context));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(task));
        // The download must point at the server's /release path named after the version, and only
        // over Wi-Fi.
        assertEquals("http://127.0.0.1:" + server.httpPort + "/release/factor-1.2.0.apk", request.getUri().toString());
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());

        // The device's part: the DownloadManager fetches the file into the app's folder of the
        // external storage, and the package manager reads the downloaded archive as this app
        // signed like the installed one.
        File saved = new File(request.getDestination().getPath());
        saved.getParentFile().mkdirs();
        // The APK is fetched from the server to the path the request names, as the device would
        // do.
        try (java.io.InputStream in = new java.net.URL(request.getUri().toString()).openStream()) {
            java.nio.file.Files.copy(in, saved.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // The downloaded bytes must equal the published APK, so the server serves the very file
        // published.
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(APK.toPath()), java.nio.file.Files.readAllBytes(saved.toPath())));
        File storage = saved;
        // The walk climbs from the saved file to the folder named "Android"; its parent is made
        // the external storage root so the app can find the file there.
        while (!"Android".equals(storage.getName())) {
            storage = storage.getParentFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(storage.getParentFile().toPath());
        // Marking the request successful before the broadcast lets the app's completion handler
        // see a finished download.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        signedAsInstalled(saved);
        // The completion broadcast carries the task id, so the app can match it with the id it
        // saved.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, task));
        final Intent[] install = new Intent[1];
        // The installer is started from the application context, so that is where the started
        // intent is looked for.
        waitUntil("the installer", () -> (install[0] = shadowOf((Application) context).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The archive is offered through the app's file provider, with a content URI under that
        // authority.
        assertEquals("com.pritelix.im.activity.provider", install[0].getData().getAuthority());
    }

    @Test
    public void noUpgradeIsOfferedWhenTheVersionIsCurrent() throws Exception {
        // The published release has the same version name as the installed app, 1.1.6.
        Me.publish(server.store, 8, "1.1.6", "当前版本", APK);
        register("13800000011", "123456", "小明");
        // The flag is set to true first, so seeing it cleared proves the check ran and found
        // nothing newer.
        PrefUtils.setBoolean(context, "VERSION_UPDATE", true);
        home("13800000011");
        waitUntil("the version check", () -> !PrefUtils.getBoolean(context, "VERSION_UPDATE", true));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.GONE, about.findViewById(R.id.iv_point).getVisibility());
        about.findViewById(R.id.ll_update).performClick();
        assertEquals("当前已是最新版本！", ShadowToast.getTextOfLatestToast());
        // No MaterialDialog may appear, only the "already latest" toast.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    @Test
    public void theGuidesAreShownOnce() throws Exception {
        register("13800000011", "123456", "小明");
        home("13800000011");
        // The main screen shows one guide dialog on first use.
        assertEquals(1, guides());
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewGuide).performClick();
        // Tapping the guide image closes it, and a second MainActivity must not show another
        // guide.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, guides());

        Robolectric.buildActivity(FamilyRelationDiagramActivity.class).setup();
        // FamilyRelationDiagramActivity adds its own guide once, and building it again shows no
        // more.
        assertEquals(2, guides());
        Robolectric.buildActivity(FamilyRelationDiagramActivity.class).setup();
        assertEquals(2, guides());
    }

    // ---- helpers

    private Intent editorRequest;
    /**
     * Set by messageFromAFriend and read by send as the sender id, so send works only after
     * messageFromAFriend.
     */
    private String friendId;
    /**
     * Created only by messageFromAFriend; stopPushService destroys it if a test started it.
     */
    private ServiceController<PushService> pushService;

    /**
     * The host's part: a main-thread delivery of EventBus still pending when the last test's main
     * looper was reset leaves the bus's main poster marked active, so it would never post again.
     */
    @Before
    public void resetTheBusMainPoster() throws Exception {
        // JUnit 4 runs the base class's @Before first, so this is the new default bus built in
        // startServer.
        Object poster = field(EventBus.getDefault(), EventBus.class, "mainThreadPoster");
        // The poster and then its queue are locked while they are reset, so no delivery can run
        // meanwhile.
        synchronized (poster) {
            Object queue = field(poster, poster.getClass(), "queue");
            synchronized (queue) {
                // Clearing head and tail empties the pending queue and drops deliveries left from
                // the last test.
                setField(queue, "head", null);
                setField(queue, "tail", null);
            }
            // With handlerActive false, the next enqueue sends a fresh message to the main looper
            // instead of assuming one is already on its way.
            setField(poster, "handlerActive", false);
        }
    }

    /**
     * The field is looked up on the class given, so a field declared there can be read through an
     * owner of another class.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void setField(Object owner, String name, Object value) throws Exception {
        // The field is looked up only on the owner's runtime class, so a field declared in a
        // superclass is not found.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    @After
    public void stopPushService() {
        if (pushService != null) {
            pushService.destroy();
        }
    }

    /** Registers a user and logs in through the login screen; returns the intent of the main screen. */
    private Intent logIn(String phone, String name) throws Exception {
        // Every user made by logIn has the password "123456", which the one-argument logIn types.
        register(phone, "123456", name);
        return logIn(phone);
    }

    private Intent logIn(String phone) throws Exception {
        LoginOneActivity login = Robolectric.buildActivity(LoginOneActivity.class).setup().get();
        type(login, R.id.et_name, phone);
        type(login, R.id.et_pwt, "123456");
        login.findViewById(R.id.bt_login).performClick();
        // The intent LoginOneActivity starts is returned, so home can build MainActivity from it.
        return awaitStarted(login);
    }

    /** Logs a registered user in and opens the main screen, which keeps my profile in the local store. */
    private MainActivity home(String phone) throws Exception {
        // MainActivity is built from the login's own intent, as the app would start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(phone)).setup().get();
        final String id = PrefUtils.getString(context, Constants.LOING_USER_ID, "");
        // The test waits until the main screen has saved my profile locally, since later steps
        // read it from UserDao.
        waitUntil("my profile in the local store", () -> UserDao.getInstance().queryUserById(id) != null);
        return main;
    }

    private static String text(Activity activity, int id) {
        // The lookup goes through the decor view, so the id is searched in the whole window.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the view and returns what it started, which must be the given screen. */
    private static Intent assertStarts(Activity activity, int id, Class<?> screen) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started by the tap", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps a profile row and opens the field editor it starts. */
    private SelfMsgSetActivity openEditor(SelfMsgActivity profile, int row) {
        profile.findViewById(row).performClick();
        // Kept in a field because returnResult must hand the result back against this same request
        // intent.
        editorRequest = shadowOf(profile).getNextStartedActivity();
        assertNotNull("the row opens no editor", editorRequest);
        return Robolectric.buildActivity(SelfMsgSetActivity.class, editorRequest).setup().get();
    }

    /** Waits for the editor to finish and hands its result back to the profile screen. */
    private void returnResult(SelfMsgActivity profile, final SelfMsgSetActivity editor) throws Exception {
        // The editor saves through the server before finishing, so the test waits for it to finish
        // rather than checking at once.
        waitUntil("the editor saving", editor::isFinishing);
        // The result code and data come from what the editor set, so the profile reacts as it
        // would to a real return.
        shadowOf(profile).receiveResult(editorRequest, shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
    }

    /** Adds a favourite over the API as the logged-in app does (its session cookie). */
    private void collect(String me, String publisher, String type, String content) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + server.httpPort + "/api/10011021").openConnection();
        http.setDoOutput(true);
        // The session cookie comes from PrefUtils.getCookie, so collect works only after a login
        // has stored it.
        http.setRequestProperty("cookie", "__uc_ft_t__________t_____=" + PrefUtils.getCookie(context));
        // The content is placed inside a JSON string, and only its double quotes are escaped. A
        // body with backslashes or line breaks would not be escaped.
        http.getOutputStream().write(("{\"userId\":\"" + me + "\",\"publisher\":\"" + publisher + "\",\"type\":\""
                + type + "\",\"content\":\"" + content.replace("\"", "\\\"") + "\"}").getBytes("UTF-8"));
        // The "\\A" delimiter makes Scanner return the whole reply in one token.
        String reply = new java.util.Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(reply, reply.contains("\"0000\""));
    }

    /** Holds a finger on the view until the long press fires. */
    private static void longPress(View view) {
        // Down and up share the same down time and position (20, 20), so the view treats them as
        // one gesture.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // The clock is advanced 100 ms past the long-press timeout, so the long-press callback
        // fires before the finger lifts.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));
    }

    /**
     * A friend, logged in from elsewhere, sends me a chat message; the app receives it through its
     * PushService. PushManager is set up with an Activity first, as in a fresh process.
     */
    private ChatPeer messageFromAFriend(Activity screen, String me, int state, String text) throws Exception {
        // PushManager's static instance is cleared and rebuilt with the screen, so its setup runs
        // as in a fresh process.
        java.lang.reflect.Field manager = PushManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        PushManager.getInstance(screen);
        pushService = Robolectric.buildService(PushService.class).create();
        friendId = register("13800000012", "123456", "二哥");
        // The friend logs in over the API, and element 1 of the reply is taken as the token for
        // the chat login.
        String token = ChatPeer.post(server.httpPort, "/api/10011004", "{\"phone\":\"13800000012\",\"pwd\":\""
                + com.pritelix.im.utils.MD5Utils.encode("123456") + "\"}")[1];
        ChatPeer peer = new ChatPeer().connect(server.chatPort);
        peers.add(peer);
        // The chat login is sent as request 0x01, and the test requires reply action 0x80 before
        // sending anything.
        assertEquals((byte) 0x80, peer.request(0x01, 2, "{\"id\":\"" + friendId + "\",\"token\":\"" + token + "\"}").getAction());
        send(peer, me, state, text);
        return peer;
    }

    private void send(ChatPeer peer, String me, int state, String text) throws Exception {
        JsonObject body = new JsonObject();
        // Ids are sent as numbers. The key is "k" plus the text's hashCode, which the tests use to
        // find the stored message.
        body.addProperty("from", Long.parseLong(friendId));
        body.addProperty("to", Long.parseLong(me));
        body.addProperty("content", text);
        body.addProperty("key", "k" + text.hashCode());
        body.addProperty("time", System.currentTimeMillis());
        body.addProperty("type", 1);
        // state is passed through unchanged, so callers choose whether this message should trigger
        // vibration.
        body.addProperty("state", state);
        // Each message is sent as request 0x02, and the reply must again carry action 0x80.
        assertEquals((byte) 0x80, peer.request(0x02, 1, body.toString()).getAction());
    }

    private ShadowVibrator vibrator() {
        return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
    }

    private static File fileOf(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        // The file is filled with size zero bytes, so its length is exactly size.
        java.nio.file.Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** The feedback the server keeps, waiting for it. */
    private JsonObject awaitFeedback() throws Exception {
        final File kept = new File(server.store.files, "feedback.jsonl");
        // The server keeps feedback in feedback.jsonl, and the test waits until that file exists.
        waitUntil("the feedback on the server", kept::isFile);
        // The whole file, trimmed, is parsed as a single object, which holds as long as a test
        // sends only one feedback.
        return new JsonParser().parse(new String(java.nio.file.Files.readAllBytes(kept.toPath()), "UTF-8").trim())
                .getAsJsonObject();
    }

    /** The device's package manager reads the archive as this app, signed like the installed one. */
    private void signedAsInstalled(File archive) {
        Signature signature = new Signature("3082016a30820113a0030201020204");
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        // The installed package and the parsed archive are given the same Signature, so the app
        // sees the download as signed like itself.
        packages.getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[]{signature};
        PackageInfo parsed = new PackageInfo();
        parsed.packageName = context.getPackageName();
        // versionCode 9 matches the release published in the upgrade test.
        parsed.versionCode = 9;
        parsed.signatures = new Signature[]{signature};
        packages.setPackageArchiveInfo(archive.getAbsolutePath(), parsed);
    }

    private static View meTab(MainActivity main) {
        // The fragment is looked up by its class name as the tag; it is null until the Me tab has
        // been opened.
        android.support.v4.app.Fragment me = main.getSupportFragmentManager().findFragmentByTag(SelfMsgFragment.class.getName());
        return me == null ? null : me.getView();
    }

    /** How many first-run guides have been shown. */
    private static int guides() {
        int shown = 0;
        // Every dialog shown so far in the test is counted, including ones already dismissed, if
        // it contains the guide image.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.imageViewGuide) != null) {
                shown++;
            }
        }
        return shown;
    }

    /** Taps the button with this text in the dialog shown last. */
    private static void clickInDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View button = find(dialog.getWindow().getDecorView(), label);
        assertNotNull("no " + label + " in the dialog", button);
        button.performClick();
    }

    private static View find(View view, String label) {
        // The search is depth first in child order and returns the first TextView whose text
        // equals the label exactly.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A picture on the device, as the picker hands it over. */
    private ImageItem image(String name) throws Exception {
        File file = new File(context.getFilesDir(), name);
        // A 640×480 bitmap filled with one colour is written as a JPEG at quality 90 into the
        // app's files folder, so the picker result points at a real file.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        item.name = name;
        return item;
    }
}
