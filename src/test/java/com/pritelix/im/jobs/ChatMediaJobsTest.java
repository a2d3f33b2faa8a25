/*
 * Robolectric tests that drive the chat screen end to end: each test registers two users on the
 * in-process chat server, logs one in through the login screen, creates PushService and opens a
 * chat with the other, who is a ChatPeer on a raw chat connection. bobGets waits for what the peer
 * receives, and started waits for which screen the app opens. Outgoing messages reach the peer
 * only after deliverSends hands the app's started-service intents to the PushService controller,
 * so waits that expect a send call it in their condition. freshProcess clears singletons left by
 * earlier tests in the same JVM before each test, and closeApp disconnects and destroys every
 * screen and the service after it.
 */
package com.pritelix.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.pritelix.factorservice.FTServiceEventBuilder;
import cn.pritelix.factorservice.codec.FBuffer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.pritelix.im.activity.ChatActivity;
import com.pritelix.im.activity.LoginOneActivity;
import com.pritelix.im.activity.MainActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.adapter.ChatAdapters;
import com.pritelix.im.app.NetWorkReceiver;
import com.pritelix.im.app.PushService;
import com.pritelix.im.bean.FCMessage;
import com.pritelix.im.manager.PushManager;
import com.pritelix.im.push.PushObserable;
import com.pritelix.im.push.system.MsgStatusObserverable;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.widget.chat.PluginGrid;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import stub.server.ChatPeer;
import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * The chat media and message-action jobs: ChatActivity and
 * its plugins, the screens they open and PushService (created as the program would) against the
 * stand-in, the other user a scripted chat peer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaJobsTest extends JobTestBase {
    /**
     * Every controller opened through open, plus the settings screen added directly, kept so
     * closeApp can destroy each one in the order it was opened.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The main screen opened after login, also handed to PushManager.getInstance before the
     * service is created.
     */
    private MainActivity main;
    private ServiceController<PushService> push;
    /**
     * User ids as strings, set by bobAndMe; bodies sent to the server convert them with
     * Long.parseLong.
     */
    private String me;
    private String bob;
    /**
     * Bob's own connection to the chat port, added to peers so the base class can track it
     * alongside the others.
     */
    private ChatPeer bobChat;

    /** What a new process of the app starts with (as ChatJobsTest does). */
    @Before
    public void freshProcess() throws Exception {
        // EventBus keeps its main-thread poster in a private field, so reflection reaches it and
        // one empty message is queued on that handler; getDeclaredField throws
        // NoSuchFieldException if the library's field name differs.
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        Handler mainThread = (Handler) poster.get(EventBus.getDefault());
        mainThread.sendMessage(mainThread.obtainMessage());
        // These observer lists and the broadcast set are static, so they would still hold screens
        // from the previous test without this.
        PushObserable.getInstance().deleteObservers();
        MsgStatusObserverable.getSystemObserverable().deleteObservers();
        NetWorkReceiver.broadCast.clear();
        // Nulls PushManager's static "manager" field so that the next PushManager.getInstance call
        // builds a new instance for this test.
        Field manager = PushManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @After
    public void closeApp() throws Exception {
        // The disconnect event is posted first, then thirty rounds of idling the main looper with
        // 10 ms sleeps (about 300 ms) let its handling finish before screens and service go away.
        HermesEventBus.getDefault().post(FTServiceEventBuilder.buildDisConnect());
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        for (ActivityController<?> screen : screens) {
            try {
                // A screen the app already finished can throw on destroy; the exception is ignored
                // so the remaining screens are still destroyed.
                screen.destroy();
            } catch (RuntimeException finishedAlready) {
            }
        }
        // push stays null when a test fails before bobAndMe reaches the service.
        if (push != null) {
            push.destroy();
        }
    }

    /**
     * setup runs create, start and resume, so the returned activity is already on screen; intent
     * may be null, as for the login screen.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Bob on the chat server, me (befriended) logged in through the login screen with PushService running. */
    private void bobAndMe() throws Exception {
        // register returns the new user's id as a string; the HTTP login that follows takes the
        // second element of the reply as bob's token.
        bob = register("13800000002", "123456", "鲍勃");
        String token = ChatPeer.post(server.httpPort, "/api/10011004",
                "{\"phone\":\"13800000002\",\"pwd\":\"123456\",\"type\":\"1\"}")[1];
        bobChat = new ChatPeer().connect(server.chatPort);
        peers.add(bobChat);
        // Bob's chat connection must log in with his id and token before it can receive pushes,
        // and the test requires the reply's action byte to be 0x80.
        assertEquals((byte) 0x80, bobChat.request(0x01, 2, "{\"id\":\"" + bob + "\",\"token\":\"" + token + "\"}").getAction());
        String mine = register("13800000001", "123456", "小明");
        // The friendship is written straight into the server store, so the app finds bob as a
        // friend after it logs in.
        server.store.befriend(Long.parseLong(mine), Long.parseLong(bob));
        LoginOneActivity login = open(LoginOneActivity.class, null);
        type(login, R.id.et_name, "13800000001");
        type(login, R.id.et_pwt, "123456");
        login.findViewById(R.id.bt_login).performClick();
        // The login screen must start its next screen, and the bus result checked after it must be
        // 1, before main is opened with that same intent.
        Intent next = awaitStarted(login);
        assertEquals(1, awaitBus(2).getResult());
        // The login saves the user id in preferences; an empty string here means the login never
        // stored one.
        me = PrefUtils.getString(context, Constants.LOING_USER_ID, "");
        main = open(MainActivity.class, next);
        // PushManager is created with main before the service, and the service is only created,
        // not started; its commands arrive later through deliverSends.
        PushManager.getInstance(main);
        push = Robolectric.buildService(PushService.class).create();
    }

    private ChatActivity chatWithBob() throws Exception {
        // The chat is opened only once bob's row exists in the local ContactDao.
        waitUntil("bob as a contact", () -> com.pritelix.im.db.chat.ContactDao.getInstance().queryById(bob) != null);
        // Action "2" is the same kind later passed as "2" to the FCMessageController and
        // FCConversationController queries, while the group chat uses "3".
        return open(ChatActivity.class, new Intent(context, ChatActivity.class).putExtra("contactId", bob)
                .putExtra("nikname", "王鲍勃").putExtra("action", "2"));
    }

    /** Hands what the app started PushService with (PushManager.sendSelfMessages) to the service. */
    private void deliverSends() {
        Intent started;
        // Drains every service start the app queued; intents without a "message" extra are
        // consumed and dropped, and each delivered one gets flags 0 and start id 1.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.hasExtra("message")) {
                push.withIntent(started).startCommand(0, 1);
            }
        }
    }

    /** What bob's chat connection got next, running the app (and its sends) while waiting. */
    private JsonObject bobGets() throws Exception {
        // deliverSends runs on each poll, because a message the app sends reaches bob's connection
        // only after PushService handles its intent.
        waitUntil("bob's push", () -> {
            deliverSends();
            return !bobChat.pushes.isEmpty();
        });
        FBuffer got = bobChat.nextPush();
        // Pushes to bob must carry action byte 0x02; ChatPeer.text then gives the body, which is
        // parsed as a JSON object.
        assertEquals(0x02, got.getAction());
        return new JsonParser().parse(ChatPeer.text(got)).getAsJsonObject();
    }

    /** The activity of the given type that the screen started next. */
    private Intent started(Activity from, Class<?> type) throws Exception {
        // Intents for other screens, or with no component, are skipped; the loop ends only on a
        // match or an exception from awaitStarted.
        while (true) {
            Intent next = awaitStarted(from);
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
    }

    /** Taps a plugin of the chat's "+" panel (0 images, 1 video, 2 location, 3 card). */
    private static void plugin(ChatActivity chat, int position) {
        // Opening the panel and then measuring and laying out the whole window at 1080 by 1920
        // gives the grid its children, so performItemClick can reach the item at that position.
        chat.findViewById(R.id.mChatPluginBtn).performClick();
        View root = chat.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // find returns null when no PluginGrid is in the window, and the cast and click then fail
        // with a NullPointerException.
        PluginGrid grid = find(chat.getWindow().getDecorView(), PluginGrid.class);
        shadowOf((GridView) grid).performItemClick(position);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match in child order, or null when none matches.
     */
    private static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<FCMessage> shown(ChatActivity chat) {
        // The adapter's data list, so its size is the number of message rows the chat currently
        // shows.
        return ((ChatAdapters) ((RecyclerView) chat.findViewById(R.id.sundayRecyclerView)).getAdapter()).getData();
    }

    private File picture(String name, int width, int height) throws Exception {
        // A solid-colour JPEG at quality 100 in the app's external files directory; the image test
        // makes it 3000 by 2000.
        File file = new File(context.getExternalFilesDir(null), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }


    /** The bodies of the calls to an endpoint from now on, as the stand-in handled them. */
    private List<JsonObject> watch(String code) {
        // Synchronized because the wrapper runs wherever the server handles the call, while the
        // test thread polls the list's size.
        final List<JsonObject> calls = java.util.Collections.synchronizedList(new ArrayList<JsonObject>());
        // The current handler must already be registered for this code; a body is added only after
        // the real handler returns, so a grown list means the server has finished the call.
        final stub.server.HttpApi.Endpoint real = server.http.endpoints.get(code);
        server.http.endpoints.put(code, call -> {
            real.handle(call);
            calls.add(call.body);
        });
        return calls;
    }

    /** Bob sends me a chat body of the given type and content; waits until the open chat shows it. */
    private void bobSends(ChatActivity chat, int type, String content) throws Exception {
        int before = shown(chat).size();
        // Offsetting the current time by the number of rows shown keeps keys and times distinct
        // within one second; with two rows shown, time is now plus 2, and the key is bob's id, a
        // dash and that time.
        long time = Long.parseLong(com.pritelix.im.utils.TimeHelper.getTime24()) + before;
        JsonObject body = new JsonObject();
        body.addProperty("from", Long.parseLong(bob));
        body.addProperty("fromName", "王鲍勃");
        body.addProperty("to", Long.parseLong(me));
        body.addProperty("content", content);
        body.addProperty("key", bob + "-" + time);
        body.addProperty("time", time);
        body.addProperty("type", type);
        body.addProperty("attach", "2");
        // Bob sends with action 0x02 and expects a 0x80 reply, then the wait needs exactly one
        // more row than before.
        assertEquals((byte) 0x80, bobChat.request(0x02, 1, body.toString()).getAction());
        waitUntil("bob's message shown", () -> shown(chat).size() == before + 1);
    }

    /** The row of the open chat at a position, laid out. */
    private static View row(ChatActivity chat, int position) {
        // Laying out the list is needed before findViewHolderForAdapterPosition returns a holder;
        // for a position not laid out it returns null and itemView throws.
        RecyclerView list = chat.findViewById(R.id.sundayRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses a message's bubble and picks the named action of the menu. */
    private static void longPress(ChatActivity chat, int position, int bubble, String action) {
        // The menu is taken as the latest dialog shown after the long click, and the action is
        // matched against each ChatShowFunction's name; an AssertionError is thrown when the name
        // is not listed.
        row(chat, position).findViewById(bubble).performLongClick();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView functions = menu.findViewById(R.id.chatFunctions);
        for (int i = 0; i < functions.getAdapter().getCount(); i++) {
            if (action.equals(((com.pritelix.im.bean.ChatShowFunction) functions.getAdapter().getItem(i)).getName())) {
                shadowOf(functions).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no " + action);
    }

    /** A picked image is compressed, uploaded and its URL goes to bob; the file is served back. */
    @Test
    public void aPickedImageIsCompressedUploadedAndSentAsItsUrl() throws Exception {
        bobAndMe();
        ChatActivity chat = chatWithBob();
        plugin(chat, 0);
        // The "+" panel's first plugin must start ImageGridActivity, and its intent is then used
        // to hand the chat the picker's result.
        Intent pick = started(chat, ImageGridActivity.class);
        ImageItem item = new ImageItem();
        item.path = picture("photo.jpg", 3000, 2000).getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // The picker's answer is faked: result code 1004 with the chosen items under
        // "extra_result_items", delivered as the result of the pick intent.
        shadowOf(chat).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", items));
        // Waits for the outgoing row first, then bobGets requires a type 2 message whose content
        // is an http URL.
        waitUntil("compressed and handed on", () -> {
            deliverSends();
            return !shown(chat).isEmpty();
        });
        JsonObject got = bobGets();
        assertEquals(2, got.get("type").getAsInt());
        String url = got.get("content").getAsString();
        assertTrue(url, url.startsWith("http://"));
        FCMessage sent = shown(chat).get(0);
        // The row's status reaches success only after the server acknowledges the send, so the
        // test waits for it rather than checking once.
        waitUntil("sent", () -> sent.getStatus() == FCMessage.FCStatus.success);
    }
    /** A recorded video and its thumbnail are uploaded; bob gets both URLs and the length. */
    @Test
    public void aRecordedVideoIsUploadedWithItsThumbnail() throws Exception {
        bobAndMe();
        ChatActivity chat = chatWithBob();
        plugin(chat, 1);
        Intent record = started(chat, com.pritelix.im.activity.RecorderActivity.class);
        File video = new File(context.getExternalFilesDir("video"), "VID_1.mp4");
        video.getParentFile().mkdirs();
        // Writes 4096 zero bytes so the file exists; all it reports to the app comes from the
        // metadata and frame registered for its path below.
        java.nio.file.Files.write(video.toPath(), new byte[4096]);
        // What the device's decoder would find in the camera's file.
        org.robolectric.shadows.util.DataSource source = org.robolectric.shadows.util.DataSource.toDataSource(video.getAbsolutePath());
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "48");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        Bitmap frame = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // The frame is registered at 2,500,000 microseconds, half of the 5000 ms duration given
        // above and passed again as "time".
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(source, 2500000, frame);
        shadowOf(chat).receiveResult(record, Activity.RESULT_OK,
                new Intent().putExtra("uri", video.getAbsolutePath()).putExtra("time", "5000"));
        JsonObject got = bobGets();
        assertEquals(4, got.get("type").getAsInt());
        // For type 4, the content is itself a JSON string holding the video and thumbnail URLs.
        JsonObject content = new JsonParser().parse(got.get("content").getAsString()).getAsJsonObject();
        assertTrue(content.toString(), content.get("videoUrl").getAsString().endsWith(".mp4"));
        assertTrue(content.toString(), content.get("imgUrl").getAsString().startsWith("http://"));

        // a file the decoder can't read gives no thumbnail: that video is not sent
        plugin(chat, 1);
        // Nothing is registered for this second file, so the retriever has no metadata or frame
        // for it; the test expects a toast and still only the first video's row.
        File unreadable = new File(video.getParentFile(), "VID_2.mp4");
        java.nio.file.Files.write(unreadable.toPath(), new byte[4096]);
        shadowOf(chat).receiveResult(started(chat, com.pritelix.im.activity.RecorderActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("uri", unreadable.getAbsolutePath()).putExtra("time", "5000"));
        assertEquals("发送失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, shown(chat).size());
    }

    /** The place confirmed in BaiduMapActivity goes to bob as a location. */
    @Test
    public void aPickedPlaceIsSentAsALocation() throws Exception {
        bobAndMe();
        ChatActivity chat = chatWithBob();
        plugin(chat, 2);
        Intent pick = started(chat, com.pritelix.im.activity.BaiduMapActivity.class);
        com.pritelix.im.activity.BaiduMapActivity map = open(com.pritelix.im.activity.BaiduMapActivity.class, pick);
        // The four fields of the map screen are filled by typing, and its OK button sets the
        // result that is then handed to the chat unchanged.
        type(map, R.id.et_loc_title, "天安门");
        type(map, R.id.et_loc_address, "北京东城");
        type(map, R.id.et_loc_lat, "39.9");
        type(map, R.id.et_loc_lot, "116.4");
        map.findViewById(R.id.bt_loc_ok).performClick();
        shadowOf(chat).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        JsonObject got = bobGets();
        // Type 5 content is a JSON string; the coordinates are compared with a delta of 0, so they
        // must match exactly.
        assertEquals(5, got.get("type").getAsInt());
        JsonObject place = new JsonParser().parse(got.get("content").getAsString()).getAsJsonObject();
        assertEquals(39.9, place.get("latitude").getAsDouble(), 0);
        assertEquals(116.4, place.get("longitude").getAsDouble(), 0);
        assertEquals("天安门", place.get("title").getAsString());
    }

    /** A friend picked in InvaliedActivity's card mode goes to bob as a card. */
    @Test
    public void aPickedFriendIsSentAsACard() throws Exception {
        bobAndMe();
        // Waits for bob's contact row; chatWithBob waits for it too.
        waitUntil("bob as a contact", () -> com.pritelix.im.db.chat.ContactDao.getInstance().queryById(bob) != null);
        ChatActivity chat = chatWithBob();
        plugin(chat, 3);
        // Tapping the card plugin must show this exact toast before the card picker is started.
        assertEquals("亲,稍后再试哦!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Intent pick = started(chat, com.pritelix.im.activity.InvaliedActivity.class);
        com.pritelix.im.activity.InvaliedActivity cards = open(com.pritelix.im.activity.InvaliedActivity.class, pick);
        android.widget.ListView list = cards.findViewById(R.id.lvInvalied);
        // Picks the list's first row; the checks below require the card sent for it to carry bob's
        // id.
        shadowOf(list).performItemClick(0);
        cards.findViewById(R.id.btnInvalid).performClick();
        // The card screen must finish with result code 555, and that code and its intent are
        // passed on to the chat.
        assertEquals(555, shadowOf(cards).getResultCode());
        shadowOf(chat).receiveResult(pick, 555, shadowOf(cards).getResultIntent());
        JsonObject got = bobGets();
        assertEquals(6, got.get("type").getAsInt());
        assertEquals(bob, new JsonParser().parse(got.get("content").getAsString()).getAsJsonObject().get("userid").getAsString());
    }

    /** What bob sent opens where it shows: the image in the pager, the place on the map, the card as a profile. */
    @Test
    public void receivedContentOpensItsScreen() throws Exception {
        bobAndMe();
        ChatActivity chat = chatWithBob();
        String image = "http://127.0.0.1:" + server.httpPort + "/upload/a.jpg";
        bobSends(chat, 2, image);
        // Each received row is laid out before a child of it is tapped; the image row must open
        // ImagePagerActivity with the URL first in "image_urls".
        row(chat, 0).findViewById(R.id.bivPic).performClick();
        Intent pager = started(chat, com.pritelix.im.activity.ImagePagerActivity.class);
        assertEquals(image, pager.getStringArrayExtra("image_urls")[0]);

        // The location's content is JSON, and its row must pass the latitude to LocalMapActivity
        // under "LAT".
        bobSends(chat, 5, "{\"latitude\":39.9,\"longitude\":116.4,\"title\":\"天安门\",\"subtitle\":\"北京东城\"}");
        row(chat, 1).findViewById(R.id.llContent).performClick();
        Intent map = started(chat, com.pritelix.im.activity.LocalMapActivity.class);
        assertEquals(39.9, map.getDoubleExtra("LAT", 0), 0);

        // A card naming bob opens ActivityFriendInfo; started only waits for that screen.
        bobSends(chat, 6, "{\"userid\":\"" + bob + "\",\"name\":\"王鲍勃\",\"headimg\":\"\"}");
        row(chat, 2).findViewById(R.id.bubble).performClick();
        started(chat, com.pritelix.im.activity.ActivityFriendInfo.class);
    }

    /** A long-pressed text is copied, collected (10011021) and deleted from the chat and the store. */
    @Test
    public void aLongPressedTextIsCopiedCollectedAndDeleted() throws Exception {
        bobAndMe();
        // The endpoint is watched before the chat opens, so the collect call made later is
        // recorded.
        List<JsonObject> collects = watch("10011021");
        ChatActivity chat = chatWithBob();
        bobSends(chat, 1, "明天见");
        longPress(chat, 0, R.id.llContent, "复制");
        android.content.ClipboardManager clip = (android.content.ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The copy must put the exact message text into the primary clip.
        assertEquals("明天见", clip.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(chat, 0, R.id.llContent, "收藏");
        // The collect call's body carries the message text as content and bob's id as publisher.
        waitUntil("collected", () -> collects.size() == 1);
        assertEquals("明天见", collects.get(0).get("content").getAsString());
        assertEquals(bob, collects.get(0).get("publisher").getAsString());

        // Delete must empty both the shown rows and the stored rows for this friend chat, queried
        // from time 0.
        longPress(chat, 0, R.id.llContent, "删除");
        assertEquals(0, shown(chat).size());
        assertEquals(0, com.pritelix.im.db.FCMessageController.queryAllByTimeAsc("2", bob, me, 0L).size());
    }

    /** Forwarding to a group conversation sends the message to the group (the target's kind picks the send). */
    @Test
    public void aForwardedMessageGoesToTheChosenConversationByItsKind() throws Exception {
        bobAndMe();
        // The group contains both users, so a message to it is pushed to bob's connection as well.
        long group = server.store.createGroup(stub.server.Store.GROUP_USERS, "周末爬山",
                java.util.Arrays.asList(Long.valueOf(me), Long.valueOf(bob))).id;
        com.pritelix.im.bean.FCConversation conversation = new com.pritelix.im.bean.FCConversation();
        ChatActivity groupChat = open(ChatActivity.class, new Intent(context, ChatActivity.class)
                .putExtra("contactId", String.valueOf(group)).putExtra("nikname", "周末爬山").putExtra("action", "3"));
        // One group message is sent first, and bob's connection must receive it with action 0x03
        // before the forward.
        type(groupChat, R.id.mChatEdt, "大家好");
        groupChat.findViewById(R.id.mChatSendBtn).performClick();
        deliverSends();
        assertEquals(0x03, bobChat.nextPush().getAction());
        ChatActivity chat = chatWithBob();
        bobSends(chat, 1, "明天见");
        longPress(chat, 0, R.id.llContent, "转发");
        Intent forward = started(chat, com.pritelix.im.activity.TransmitActivity.class);
        com.pritelix.im.activity.TransmitActivity targets = open(com.pritelix.im.activity.TransmitActivity.class, forward);
        android.widget.ListView list = targets.findViewById(R.id.chatFunctions);
        // position stays -1 when no listed conversation has the group's id; if several match, the
        // last one wins.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(group).equals(((com.pritelix.im.bean.FCConversation) list.getAdapter().getItem(i)).getTargetId())) {
                position = i;
            }
        }
        shadowOf(list).performItemClick(position);
        // Choosing a target must finish the forward screen at once.
        assertTrue(targets.isFinishing());
        // The forwarded message reaches bob with the same 0x03 action as the group send, and its
        // "group" field must equal the group's id.
        FBuffer got = bobChat.nextPush();
        assertEquals(0x03, got.getAction());
        JsonObject body = new JsonParser().parse(ChatPeer.text(got)).getAsJsonObject();
        assertEquals("明天见", body.get("content").getAsString());
        assertEquals(group, body.get("group").getAsLong());
    }

    /** Mute (10011024, then the contact), pin (on leaving) and clearing the history of a friend's chat. */
    @Test
    public void chatSettingsMutePinAndClear() throws Exception {
        bobAndMe();
        waitUntil("bob as a contact", () -> com.pritelix.im.db.chat.ContactDao.getInstance().queryById(bob) != null);
        // Watching 10011024 before any tap lets the mute call's body be checked below.
        List<JsonObject> mutes = watch("10011024");
        ChatActivity chat = chatWithBob();
        bobSends(chat, 1, "明天见");
        chat.findViewById(R.id.imgRightLInfo).performClick();
        Intent settings = started(chat, com.pritelix.im.activity.ChatSetActivity.class);
        ActivityController<com.pritelix.im.activity.ChatSetActivity> screen =
                Robolectric.buildActivity(com.pritelix.im.activity.ChatSetActivity.class, settings).setup();
        screens.add(screen);
        com.pritelix.im.activity.ChatSetActivity set = screen.get();

        set.findViewById(R.id.rlChatsetNotSound).performClick();
        // Mute must both set the contact's message state to 0 and send state "0" with bob as
        // friendId.
        waitUntil("muted", () -> com.pritelix.im.db.chat.ContactDao.getInstance().queryById(bob).getMessagestate() == 0);
        assertEquals("0", mutes.get(0).get("state").getAsString());
        assertEquals(bob, mutes.get(0).get("friendId").getAsString());

        set.findViewById(R.id.rlSoundSwitch).performClick();
        // The pin is written only when the settings screen pauses, so it is paused before each
        // check and resumed before the next tap.
        screen.pause();
        assertTrue(com.pritelix.im.db.FCConversationController.queryById("2", bob).isMsgtop());
        screen.resume();
        ShadowLooper.idleMainLooper(); // the screen's clicks are debounced until the next frame
        set.findViewById(R.id.rlSoundSwitch).performClick();
        screen.pause();
        assertFalse(com.pritelix.im.db.FCConversationController.queryById("2", bob).isMsgtop());

        ShadowLooper.idleMainLooper();
        // After one more idle, clearing must empty the open chat's rows and the stored history.
        set.findViewById(R.id.rlChatsetClear).performClick();
        assertEquals(0, shown(chat).size());
        assertEquals(0, com.pritelix.im.db.FCMessageController.queryAllByTimeAsc("2", bob, me, 0L).size());
    }

    /** The chat's images are listed in chat files; a tap opens the pager of the chat's images on that one. */
    @Test
    public void chatFilesListTheChatsImagesAndOpenTheTappedOne() throws Exception {
        bobAndMe();
        ChatActivity chat = chatWithBob();
        // Two images around one text message; the grid's count of 2 shows that only images are
        // listed.
        bobSends(chat, 2, "http://127.0.0.1:" + server.httpPort + "/upload/a.jpg");
        bobSends(chat, 1, "看看");
        bobSends(chat, 2, "http://127.0.0.1:" + server.httpPort + "/upload/b.jpg");
        com.pritelix.im.activity.ChatSetActivity set = open(com.pritelix.im.activity.ChatSetActivity.class,
                new Intent(context, com.pritelix.im.activity.ChatSetActivity.class).putExtra("action", "2").putExtra("put_userid", bob));
        set.findViewById(R.id.llChatFile).performClick();
        com.pritelix.im.activity.ChatFileActivity files = open(com.pritelix.im.activity.ChatFileActivity.class,
                started(set, com.pritelix.im.activity.ChatFileActivity.class));
        GridView grid = files.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping the first image must open ChatImageWatcher with all of the chat's images, two
        // pages, starting on page 0.
        shadowOf(grid).performItemClick(0);
        Intent watcher = started(files, com.pritelix.im.activity.ChatImageWatcher.class);
        com.pritelix.im.activity.ChatImageWatcher pager = open(com.pritelix.im.activity.ChatImageWatcher.class, watcher);
        ShadowLooper.idleMainLooper();
        android.support.v4.view.ViewPager pages = pager.findViewById(R.id.vpImage);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(0, pages.getCurrentItem());
    }
    /** Hold-to-talk records, the recorder's AAC is rewrapped as ADTS, uploaded, and bob gets audioUrl and audioLength. */
    @Test
    public void aHeldToTalkRecordingIsConvertedUploadedAndSent() throws Exception {
        bobAndMe();
        ChatActivity chat = chatWithBob();
        // Switches the input to voice; holding starts at ACTION_DOWN on (10, 10).
        chat.findViewById(R.id.mChatAudioBtn).performClick();
        View talk = chat.findViewById(R.id.audioSendBtn);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // What the microphone's recorder writes while held (the stand-in MediaRecorder writes nothing).
        android.media.MediaRecorder recorder = org.robolectric.util.ReflectionHelpers.getField(
                find(chat.getWindow().getDecorView(), com.pritelix.im.widget.chat.EaseVoiceRecorderView.class), "recorder");
        // 600 bytes are written to the path the view's private recorder was given, so a file
        // exists at that path.
        java.nio.file.Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), new byte[600]);
        // Two seconds of main-looper time pass between press and release, and the release event is
        // stamped 2000 ms, which gives the audioLength of "2" checked below.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 2000, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        // The device's extractor sees the recorder's AAC track in the file the chat kept.
        File kept = new File(com.pritelix.im.utils.FileUtils.getNewMp3url()).listFiles()[0];
        android.media.MediaFormat aac = android.media.MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1);
        org.robolectric.shadows.ShadowMediaExtractor.addTrack(
                org.robolectric.shadows.util.DataSource.toDataSource(kept.getAbsolutePath()), aac, new byte[600]);

        JsonObject got = bobGets();
        // Type 3 content is JSON whose audioUrl is an array; its first URL must end in .aac.
        assertEquals(3, got.get("type").getAsInt());
        JsonObject content = new JsonParser().parse(got.get("content").getAsString()).getAsJsonObject();
        assertEquals("2", content.get("audioLength").getAsString());
        String url = content.getAsJsonArray("audioUrl").get(0).getAsString();
        assertTrue(url, url.endsWith(".aac"));
    }
    /** A received video opens the player with its URLs; a received type-1 voice is downloaded as .aac when tapped. */
    @Test
    public void aReceivedVideoOpensThePlayerAndAVoiceIsDownloaded() throws Exception {
        bobAndMe();
        ChatActivity chat = chatWithBob();
        String files = "http://127.0.0.1:" + server.httpPort + "/upload/";
        // The video's content carries both URLs; tapping its picture must open ShowVideoActivity
        // with a VideoBean whose videoUrl is the sent one.
        bobSends(chat, 4, "{\"videoUrl\":\"" + files + "v.mp4\",\"imgUrl\":\"" + files + "v.png\",\"videoLength\":\"5\",\"size\":\"4K\"}");
        row(chat, 0).findViewById(R.id.bivPic).performClick();
        Intent player = started(chat, com.pritelix.im.activity.ShowVideoActivity.class);
        assertEquals(files + "v.mp4", ((com.pritelix.im.bean.chat.VideoBean) player.getSerializableExtra("local_video_path")).getVideoUrl());

        // The server serves these five bytes at upload/voice.aac.
        File voice = new File(server.store.files, "upload/voice.aac");
        voice.getParentFile().mkdirs();
        java.nio.file.Files.write(voice.toPath(), new byte[]{(byte) 0xff, (byte) 0xf1, 1, 2, 3});
        bobSends(chat, 3, "{\"audioUrl\":[\"" + files + "voice.aac\"],\"audioLength\":2,\"type\":1}");
        row(chat, 1).findViewById(R.id.rlAudio).performClick();
        File downloads = new File(com.pritelix.im.utils.FileUtils.getDownLoadPath());
        // The download counts as done only when exactly one .aac file is in the download folder
        // and it is 5 bytes long, the size written above.
        waitUntil("the voice downloaded", () -> {
            File[] got = downloads.listFiles((dir, name) -> name.endsWith(".aac"));
            return got != null && got.length == 1 && got[0].length() == 5;
        });
    }
    /** A long press on the opened image offers collect, which sends the image to my favourites (10011021). */
    @Test
    public void theOpenedImageIsCollectedFromItsLongPressSheet() throws Exception {
        // The app's one progress dialog is static: a new process starts without the last test's.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.pritelix.im.utils.DialogUtils.class, "dialog", null);
        bobAndMe();
        List<JsonObject> collects = watch("10011021");
        ChatActivity chat = chatWithBob();
        String image = "http://127.0.0.1:" + server.httpPort + "/upload/a.jpg";
        bobSends(chat, 2, image);
        row(chat, 0).findViewById(R.id.bivPic).performClick();
        com.pritelix.im.activity.ImagePagerActivity pager = open(com.pritelix.im.activity.ImagePagerActivity.class,
                started(chat, com.pritelix.im.activity.ImagePagerActivity.class));
        ShadowLooper.idleMainLooper();
        // Only ACTION_DOWN is sent, then two seconds of looper time pass with the finger still
        // down, which holds it long enough for a long press.
        View photo = pager.findViewById(R.id.image);
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView collect = null;
        // Looks for a touchable TextView with the collect label in the latest dialog; if several
        // match the last one is used, and if none match collect stays null and the click throws.
        for (View v : sheet.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "收藏".equals(((TextView) v).getText().toString())) {
                collect = (TextView) v;
            }
        }
        collect.performClick();
        waitUntil("collected", () -> collects.size() == 1);
        assertEquals(image, collects.get(0).get("content").getAsString());
        // The collect body must carry the image URL as content and type "2", the image message
        // type.
        assertEquals("2", collects.get(0).get("type").getAsString());
        waitUntil("the sheet's answer closed after its second", () -> !sheetShowing());
        // Every dialog shown during the test is checked, not just the latest one.
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // neither "收藏中..." nor "收藏完成" is left on screen
            assertFalse(shown instanceof android.app.ProgressDialog && shown.isShowing()
                    && String.valueOf(shadowOf((android.app.ProgressDialog) shown).getMessage()).startsWith("收藏"));
        }
    }

    /**
     * True only while DialogUtils' static dialog exists and is showing.
     */
    private static boolean sheetShowing() {
        android.app.Dialog progress = org.robolectric.util.ReflectionHelpers.getStaticField(com.pritelix.im.utils.DialogUtils.class, "dialog");
        return progress != null && progress.isShowing();
    }
}
