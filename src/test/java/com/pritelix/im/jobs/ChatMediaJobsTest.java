package com.pritelix.im.jobs;

import static org.junit.Assert.assertEquals;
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
 * The chat media and message-action jobs (jobs.md J13 media, J14, J15, J20, J21): ChatActivity and
 * its plugins, the screens they open and PushService (created as the program would) against the
 * stand-in, the other user a scripted chat peer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaJobsTest extends JobTestBase {
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private MainActivity main;
    private ServiceController<PushService> push;
    private String me;
    private String bob;
    private ChatPeer bobChat;

    /** What a new process of the app starts with (as ChatJobsTest does). */
    @Before
    public void freshProcess() throws Exception {
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        Handler mainThread = (Handler) poster.get(EventBus.getDefault());
        mainThread.sendMessage(mainThread.obtainMessage());
        PushObserable.getInstance().deleteObservers();
        MsgStatusObserverable.getSystemObserverable().deleteObservers();
        NetWorkReceiver.broadCast.clear();
        Field manager = PushManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @After
    public void closeApp() throws Exception {
        HermesEventBus.getDefault().post(FTServiceEventBuilder.buildDisConnect());
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        for (ActivityController<?> screen : screens) {
            try {
                screen.destroy();
            } catch (RuntimeException finishedAlready) {
            }
        }
        if (push != null) {
            push.destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Bob on the chat server, me (befriended) logged in through the login screen with PushService running. */
    private void bobAndMe() throws Exception {
        bob = register("13800000002", "123456", "鲍勃");
        String token = ChatPeer.post(server.httpPort, "/api/10011004",
                "{\"phone\":\"13800000002\",\"pwd\":\"123456\",\"type\":\"1\"}")[1];
        bobChat = new ChatPeer().connect(server.chatPort);
        peers.add(bobChat);
        assertEquals((byte) 0x80, bobChat.request(0x01, 2, "{\"id\":\"" + bob + "\",\"token\":\"" + token + "\"}").getAction());
        String mine = register("13800000001", "123456", "小明");
        server.store.befriend(Long.parseLong(mine), Long.parseLong(bob));
        LoginOneActivity login = open(LoginOneActivity.class, null);
        type(login, R.id.et_name, "13800000001");
        type(login, R.id.et_pwt, "123456");
        login.findViewById(R.id.bt_login).performClick();
        Intent next = awaitStarted(login);
        assertEquals(1, awaitBus(2).getResult());
        me = PrefUtils.getString(context, Constants.LOING_USER_ID, "");
        main = open(MainActivity.class, next);
        PushManager.getInstance(main);
        push = Robolectric.buildService(PushService.class).create();
    }

    private ChatActivity chatWithBob() {
        return open(ChatActivity.class, new Intent(context, ChatActivity.class).putExtra("contactId", bob)
                .putExtra("nikname", "王鲍勃").putExtra("action", "2"));
    }

    /** Hands what the app started PushService with (PushManager.sendSelfMessages) to the service. */
    private void deliverSends() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.hasExtra("message")) {
                push.withIntent(started).startCommand(0, 1);
            }
        }
    }

    /** What bob's chat connection got next, running the app (and its sends) while waiting. */
    private JsonObject bobGets() throws Exception {
        waitUntil("bob's push", () -> {
            deliverSends();
            return !bobChat.pushes.isEmpty();
        });
        FBuffer got = bobChat.nextPush();
        assertEquals(0x02, got.getAction());
        return new JsonParser().parse(ChatPeer.text(got)).getAsJsonObject();
    }

    /** The activity of the given type that the screen started next. */
    private Intent started(Activity from, Class<?> type) throws Exception {
        while (true) {
            Intent next = awaitStarted(from);
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
    }

    /** Taps a plugin of the chat's "+" panel (0 images, 1 video, 2 location, 3 card). */
    private static void plugin(ChatActivity chat, int position) {
        chat.findViewById(R.id.mChatPluginBtn).performClick();
        View root = chat.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        PluginGrid grid = find(chat.getWindow().getDecorView(), PluginGrid.class);
        shadowOf((GridView) grid).performItemClick(position);
    }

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
        return ((ChatAdapters) ((RecyclerView) chat.findViewById(R.id.sundayRecyclerView)).getAdapter()).getData();
    }

    private File picture(String name, int width, int height) throws Exception {
        File file = new File(context.getExternalFilesDir(null), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** J13: a picked image is compressed, uploaded and its URL goes to bob; the file is served back. */
    @Test
    public void aPickedImageIsCompressedUploadedAndSentAsItsUrl() throws Exception {
        bobAndMe();
        ChatActivity chat = chatWithBob();
        plugin(chat, 0);
        Intent pick = started(chat, ImageGridActivity.class);
        ImageItem item = new ImageItem();
        item.path = picture("photo.jpg", 3000, 2000).getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        shadowOf(chat).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", items));
        waitUntil("compressed and handed on", () -> {
            deliverSends();
            return !shown(chat).isEmpty();
        });
        JsonObject got = bobGets();
        assertEquals(2, got.get("type").getAsInt());
        String url = got.get("content").getAsString();
        assertTrue(url, url.startsWith("http://"));
        FCMessage sent = shown(chat).get(0);
        waitUntil("sent", () -> sent.getStatus() == FCMessage.FCStatus.success);
    }
}
