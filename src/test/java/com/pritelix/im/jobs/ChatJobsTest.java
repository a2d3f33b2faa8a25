/*
 * Runs the app's chat screens, its local tables and PushService against the server from the base
 * class, with other users acting as ChatPeer connections that send chat bodies and read pushes.
 * freshProcess clears the static singletons and observers that an earlier test left. logIn goes
 * through the login screen and then builds MainActivity and PushService the way the app does.
 * closeApp disconnects, drains the main looper, and destroys every opened screen and the service.
 * Sends leave the app as service-start intents, which deliverSends hands to PushService. The
 * results are read from laid-out RecyclerView rows, the conversation and message tables, and the
 * busEvents list the base class fills.
 */
package com.pritelix.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pritelix.factorservice.FTServiceEvent;
import cn.pritelix.factorservice.FTServiceEventBuilder;
import cn.pritelix.factorservice.codec.FBuffer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.pritelix.im.activity.ChatActivity;
import com.pritelix.im.activity.DynamicDetailActivity;
import com.pritelix.im.activity.GroupMemberActivity;
import com.pritelix.im.activity.LoginOneActivity;
import com.pritelix.im.activity.MainActivity;
import com.pritelix.im.activity.NewFriendActivity;
import com.pritelix.im.activity.NotifyActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.activity.SearchActivity;
import com.pritelix.im.app.NetWorkReceiver;
import com.pritelix.im.app.PushService;
import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.bean.FCMessage;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.FCMessageController;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.manager.PushManager;
import com.pritelix.im.push.PushObserable;
import com.pritelix.im.push.system.MsgStatusObserverable;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.TimeHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.server.ChatPeer;
import stub.server.Store;
import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * The chat jobs: the app's screens and its PushService (created
 * as the program would) against the stand-in, other users as scripted chat peers.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends JobTestBase {
    /**
     * Each controller built through open, kept so that closeApp can destroy them all after the
     * test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set by logIn; the conversation-tab helpers read their rows from this screen.
     */
    private MainActivity main;
    /**
     * Built by logIn. Sends reach it through deliverSends, and closeApp destroys it when it is
     * set.
     */
    private ServiceController<PushService> push;
    /**
     * The logged-in user's id, read from the preferences after the login.
     */
    private String me;

    /** A second user: registered, logged in over HTTP and on the chat server. */
    private class User {
        final String id;
        final String token;
        ChatPeer chat;

        User(String phone, String name) throws Exception {
            id = register(phone, "123456", name);
            // Element 1 of what post returns is kept as the token that the chat login needs.
            token = ChatPeer.post(server.httpPort, "/api/10011004",
                    "{\"phone\":\"" + phone + "\",\"pwd\":\"123456\",\"type\":\"1\"}")[1];
            connect();
        }

        void connect() throws Exception {
            chat = new ChatPeer().connect(server.chatPort);
            peers.add(chat);
            // The chat login sends action 0x01 with the id and token. The reply must carry action
            // 0x80 before the peer is used.
            assertEquals((byte) 0x80, chat.request(0x01, 2, "{\"id\":\"" + id + "\",\"token\":\"" + token + "\"}").getAction());
        }

        /** Sends a chat body of the given wire action; the fields are the body's JSON members. */
        void send(int action, String fields) throws Exception {
            // The body is built by joining strings. from and fromName come from this user, and
            // fromName is built from the store's current name, so a rename shows in later
            // messages.
            FBuffer reply = chat.request(action, 1, "{\"from\":" + id + ",\"fromName\":\"王" + name() + "\"," + fields + "}");
            assertEquals((byte) 0x80, reply.getAction());
        }

        void say(String to, String text, long time) throws Exception {
            // The key is the user id joined to the time. Two says with the same time therefore
            // share a key, which the resent-key test relies on.
            send(0x02, "\"to\":" + to + ",\"content\":\"" + text + "\",\"key\":\"" + id + "-" + time
                    + "\",\"time\":" + time + ",\"type\":1,\"attach\":\"2\"");
        }

        String name() {
            return server.store.users.get(Long.parseLong(id)).get("name").getAsString();
        }

        JsonObject nextPush(int action) throws Exception {
            // Reads the next push from this peer's connection. The push must have the expected
            // action, and its text is parsed as a JSON object.
            FBuffer push = chat.nextPush();
            assertEquals(action, push.getAction());
            return new JsonParser().parse(ChatPeer.text(push)).getAsJsonObject();
        }
    }

    /** What a new process of the app starts with: the singletons of the last test hold its screens. */
    @Before
    public void freshProcess() throws Exception {
        // The host drops the main looper's messages between tests, so also the one EventBus's
        // main-thread poster may be waiting for; without it no result of the connection arrives.
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        // The field is private, so it is read through reflection. The empty message sent next
        // wakes the poster's handler.
        poster.setAccessible(true);
        Handler mainThread = (Handler) poster.get(EventBus.getDefault());
        mainThread.sendMessage(mainThread.obtainMessage());
        // Clears the static observers and the receiver list that the previous test's screens
        // filled. Nulling PushManager's static manager lets logIn create a new one for the new
        // MainActivity.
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
        // The connection's results reach the main looper from its own threads: let them all land.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        for (ActivityController<?> screen : screens) {
            // A screen that already finished or was destroyed may throw here. The exception is
            // ignored so that the remaining screens and the service are still destroyed.
            try {
                screen.destroy();
            } catch (RuntimeException finishedAlready) {
            }
        }
        if (push != null) {
            push.destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // Only one-to-one chats (action "2") wait for the contact row. Other actions open at once.
        if (intent != null && "2".equals(intent.getStringExtra("action"))) {
            // a one-to-one chat is opened with a friend, whom the friend list synced at login holds
            final String id = intent.getStringExtra("contactId");
            waitUntil("the friend's contact row", () -> ContactDao.getInstance().queryById(id) != null);
        }
        // setup runs the activity through create, start and resume before the controller is
        // recorded for cleanup.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Logs in through the login screen, then runs MainActivity and PushService as the program does. */
    private void logIn(String phone) throws Exception {
        LoginOneActivity login = open(LoginOneActivity.class, null);
        type(login, R.id.et_name, phone);
        type(login, R.id.et_pwt, "123456");
        login.findViewById(R.id.bt_login).performClick();
        Intent next = awaitStarted(login);
        // Waits for bus event 2 to come with result 1 before the main screen is built from the
        // started intent.
        assertEquals(1, awaitBus(2).getResult());
        me = PrefUtils.getString(context, Constants.LOING_USER_ID, "");
        main = open(MainActivity.class, next);
        // The PushManager singleton is created for this MainActivity before PushService, matching
        // the order the app uses.
        PushManager.getInstance(main);
        push = Robolectric.buildService(PushService.class).create();
    }

    private Intent started(Activity from, Class<?> type) throws Exception {
        // Drains started intents one by one until one names the wanted class. Intents of other
        // classes, or without a component, are consumed and skipped.
        while (true) {
            Intent next = awaitStarted(from);
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
    }

    /**
     * The screen reads contactId, nikname and action from these extras. The tests pass action "2"
     * for one-to-one, "3" for a group, "5" home to home, "6" for a family group and "7" for their
     * own family.
     */
    private static Intent chatIntent(String contactId, String name, String action) {
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("contactId", contactId)
                .putExtra("nikname", name).putExtra("action", action);
    }

    /** Hands what the app started PushService with (PushManager.sendSelfMessages) to the service. */
    private void deliverSends() {
        Intent started;
        // Drains every service start recorded by the application. Only starts carrying a "message"
        // extra are run as commands on PushService; the rest are dropped.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.hasExtra("message")) {
                push.withIntent(started).startCommand(0, 1);
            }
        }
    }

    private void sendText(ChatActivity chat, String text) {
        type(chat, R.id.mChatEdt, text);
        chat.findViewById(R.id.mChatSendBtn).performClick();
        deliverSends();
    }

    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // RecyclerView creates view holders only after layout. Without the fixed 1080 by 1920
        // measure and layout, findViewHolderForAdapterPosition would find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The row at a position, as the list shows it. */
    private static View row(Activity activity, int listId, int position) {
        // Only positions that fit in the laid-out height have holders, so a row further down would
        // give a null holder here.
        return list(activity, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden field reads as null, so a row without an unread badge ends in "|null".
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static int count(Activity activity, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(listId)).getAdapter();
        // A list whose adapter is not set yet counts as empty, so waits can poll before the screen
        // binds its data.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The rows of the conversation tab as "name|content|unread label" (null where hidden). */
    private List<String> conversationRows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count(main, R.id.listConversatin); i++) {
            View row = row(main, R.id.listConversatin, i);
            rows.add(text(row, R.id.mConversationUsernameLabel) + "|" + text(row, R.id.mConversationContentLabel)
                    + "|" + text(row, R.id.mConversationUnreadLabel));
        }
        return rows;
    }

    /** The texts of the open chat, in order. */
    private static List<String> chatTexts(ChatActivity chat) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count(chat, R.id.sundayRecyclerView); i++) {
            texts.add(text(row(chat, R.id.sundayRecyclerView, i), R.id.tvText));
        }
        return texts;
    }

    private static boolean none(List<FTServiceEvent> events, int event) {
        // Locks the list, as the other readers in this class do, while scanning it.
        synchronized (events) {
            for (FTServiceEvent e : events) {
                if (e.getEvent() == event) {
                    return false;
                }
            }
        }
        return true;
    }

    private JsonArray sessions(String user) throws Exception {
        // Element 0 of what post returns is the reply body. Its "sessions" array is what the
        // server still holds for the user.
        return new JsonParser().parse(ChatPeer.post(server.httpPort, "/api/10081001", "{\"userId\":\"" + user + "\"}")[0])
                .getAsJsonObject().getAsJsonArray("sessions");
    }

    private FCConversation conversation(String action, String target) {
        return FCConversationController.queryById(action, target);
    }

    private static void click(View row) {
        // Each row is a SwipeLayout, and the open action is wired to its surface view, so the
        // click goes there.
        com.daimajia.swipe.SwipeLayout swipe = row.findViewById(R.id.swipe);
        swipe.getSurfaceView().performClick();
    }

    /** At start the list shows the welcome entry and what the server held, newest first, with counts; a row opens its chat. */
    @Test
    public void conversationListShowsHeldConversationsWithUnreadAndOpensTheChat() throws Exception {
        // Two messages are sent while the account is offline. The server holds them, and the login
        // must bring them into the list with an unread count of 2.
        User bob = new User("13800000002", "鲍勃");
        String mine = register("13800000001", "123456", "小明");
        bob.say(mine, "在吗", 20240101120000L);
        bob.say(mine, "明天见", 20240101120100L);

        logIn("13800000001");
        main.findViewById(R.id.tab_rb_a).performClick();
        waitUntil("the held conversation", () -> count(main, R.id.listConversatin) == 2);
        // newest first from the store, but a conversation that arrives while the list shows goes to its top
        List<String> rows = conversationRows();
        assertEquals(2, rows.size());
        assertTrue(rows.containsAll(Arrays.asList("欢迎来到Factor！|点击了解Factor|null", "王鲍勃|明天见|2")));
        // Idling the main looper for two seconds runs delayed work, after which the unread badge
        // on the main tab must show the same 2.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("2", ((TextView) main.findViewById(R.id.txtMainNumbers)).getText().toString());
        // After fetching, the app must leave nothing in the server's session list for this user.
        waitUntil("the server's list cleared", () -> sessions(mine).size() == 0);

        click(row(main, R.id.listConversatin, rows.indexOf("王鲍勃|明天见|2")));
        Intent chat = started(main, ChatActivity.class);
        assertEquals(bob.id, chat.getStringExtra("contactId"));
        assertEquals("2", chat.getStringExtra("action"));
    }

    /** The network callbacks reach the conversation tab that is shown. */
    @Test
    public void theShownConversationTabShowsTheOfflineBanner() throws Exception {
        register("13800000001", "123456", "小明");
        logIn("13800000001");
        main.findViewById(R.id.tab_rb_a).performClick();
        ShadowLooper.idleMainLooper();
        View banner = main.findViewById(R.id.llNoNet);
        assertEquals(View.GONE, banner.getVisibility());

        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.getVisibility());

        shadowOf(network).setActiveNetworkInfo(wifi);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** The local search finds a conversation and a contact; a contact opens its chat. */
    @Test
    public void searchFindsConversationsAndContactsAndOpensTheChat() throws Exception {
        User bob = new User("13800000002", "鲍勃");
        User carol = new User("13800000003", "卡罗");
        String mine = register("13800000001", "123456", "小明");
        // Only one user becomes a friend, so the search must find that user as a contact and the
        // other user only through the conversation.
        server.store.befriend(Long.parseLong(mine), Long.parseLong(bob.id));
        carol.say(mine, "你好", 20240101120000L);
        logIn("13800000001");
        waitUntil("carol's conversation and bob as a contact",
                () -> conversation("2", carol.id) != null && ContactDao.getInstance().queryById(bob.id) != null);

        main.findViewById(R.id.llSearchs).performClick();
        SearchActivity search = open(SearchActivity.class, started(main, SearchActivity.class));
        assertEquals(View.GONE, search.findViewById(R.id.llChat).getVisibility());
        // typed in the open search box, the results come and the box stays open for more
        MaterialSearchView box = search.findViewById(R.id.search_view);
        assertTrue(box.isSearchOpen());
        // The query field is reached as the first child of the search view's first child,
        // following the library's layout.
        EditText query = (EditText) ((ViewGroup) box.getChildAt(0)).getChildAt(0);
        // Setting the text shows the results right away, with no looper idling, while the search
        // box stays open.
        query.setText("王");
        assertEquals(View.VISIBLE, search.findViewById(R.id.llChat).getVisibility());
        assertTrue(box.isSearchOpen());
        query.append("卡");
        assertEquals("王卡罗", text(row(search, R.id.repo_list, 0), R.id.tv_names));
        // The screen's own search field must give the same results as the library's box.
        type(search, R.id.edSearch, "王");
        assertEquals(View.VISIBLE, search.findViewById(R.id.llChat).getVisibility());
        assertEquals("王卡罗", text(row(search, R.id.repo_list, 0), R.id.tv_names));
        assertEquals(View.VISIBLE, search.findViewById(R.id.llContct).getVisibility());
        View contact = row(search, R.id.recyclerSelfContact, 0);
        assertEquals("王鲍勃", text(contact, R.id.tv_names));

        contact.findViewById(R.id.llSearch).performClick();
        Intent chat = started(search, ChatActivity.class);
        assertEquals(bob.id, chat.getStringExtra("contactId"));
        assertEquals("2", chat.getStringExtra("action"));
        // Picking a contact opens the chat and finishes the search screen.
        assertTrue(search.isFinishing());
    }

    /** Text with emoji goes over the chat connection and turns sent on the server's OK; the reply shows in the chat and the list. */
    @Test
    public void oneToOneChatSendsTextWithEmojiAndShowsTheReply() throws Exception {
        User bob = new User("13800000002", "鲍勃");
        String mine = register("13800000001", "123456", "小明");
        server.store.befriend(Long.parseLong(mine), Long.parseLong(bob.id));
        logIn("13800000001");
        main.findViewById(R.id.tab_rb_a).performClick();
        ChatActivity chat = open(ChatActivity.class, chatIntent(bob.id, "王鲍勃", "2"));

        sendText(chat, "你好😀");
        // Position 0 holds the message just sent. Its status turns to success only after the
        // server acknowledges the send.
        final FCMessage sent = ((com.pritelix.im.adapter.ChatAdapters) ((RecyclerView) chat.findViewById(R.id.sundayRecyclerView))
                .getAdapter()).getData().get(0);
        JsonObject got = bob.nextPush(0x02);
        assertEquals("你好😀", got.get("content").getAsString());
        assertEquals(mine, got.get("from").getAsString());
        waitUntil("sent", () -> sent.getStatus() == FCMessage.FCStatus.success);

        // The reply's time is one more than the sent message's time, so it sorts after it in the
        // chat.
        bob.say(mine, "收到", sent.getTime() + 1);
        waitUntil("the reply in the open chat", () -> count(chat, R.id.sundayRecyclerView) == 2);
        assertEquals(Arrays.asList("你好😀", "收到"), chatTexts(chat));
        // The conversation row at the top must show the reply. The unread label is left unchecked.
        assertTrue(conversationRows().get(0), conversationRows().get(0).startsWith("王鲍勃|收到|"));
    }

    /** Opening a chat shows what the server kept for it while I was offline (10081002), in time order, once. */
    @Test
    public void chatShowsTheMessagesTheServerHeld() throws Exception {
        User bob = new User("13800000002", "鲍勃");
        String mine = register("13800000001", "123456", "小明");
        server.store.befriend(Long.parseLong(mine), Long.parseLong(bob.id));
        bob.say(mine, "在吗", 20240101120000L);
        bob.say(mine, "明天见", 20240101120100L);
        logIn("13800000001");
        waitUntil("the held conversation", () -> conversation("2", bob.id) != null);
        // The third message arrives live after the login, so the unread count must reach 3: two
        // held messages plus this one.
        bob.say(mine, "人呢", 20240101120200L);
        waitUntil("the live message", () -> conversation("2", bob.id).getUnReadNum() == 3);

        ChatActivity chat = open(ChatActivity.class, chatIntent(bob.id, "王鲍勃", "2"));
        waitUntil("the held messages", () -> count(chat, R.id.sundayRecyclerView) == 3);
        assertEquals(Arrays.asList("在吗", "明天见", "人呢"), chatTexts(chat));
        // A second chat screen on the same conversation must show the three messages once more,
        // with no duplicates from fetching what the server held.
        ChatActivity again = open(ChatActivity.class, chatIntent(bob.id, "王鲍勃", "2"));
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("在吗", "明天见", "人呢"), chatTexts(again));
    }

    /** "@" opens the group's members (10021008); the one picked is mentioned to the group, which gets the message. */
    @Test
    public void groupChatMentionsAMemberPickedFromTheGroup() throws Exception {
        User bob = new User("13800000002", "鲍勃");
        User carol = new User("13800000003", "卡罗");
        String mine = register("13800000001", "123456", "小明");
        // The group is made of user ids. Both other members must get the message, each as a push
        // with action 0x03.
        long group = server.store.createGroup(Store.GROUP_USERS, "周末爬山",
                Arrays.asList(Long.valueOf(mine), Long.valueOf(bob.id), Long.valueOf(carol.id))).id;
        logIn("13800000001");
        ChatActivity chat = open(ChatActivity.class, chatIntent(String.valueOf(group), "周末爬山", "3"));

        mention(chat, bob.id, "王鲍勃");
        ((TextView) chat.findViewById(R.id.mChatEdt)).append("开会了");
        chat.findViewById(R.id.mChatSendBtn).performClick();
        deliverSends();
        JsonObject toBob = bob.nextPush(0x03);
        assertEquals("@王鲍勃 开会了", toBob.get("content").getAsString());
        // The mention goes in the ATuserInfo array, whose first entry must carry the picked
        // member's id.
        assertEquals(bob.id, toBob.getAsJsonArray("ATuserInfo").get(0).getAsJsonObject().get("userid").getAsString());
        assertEquals(group, carol.nextPush(0x03).get("group").getAsLong());
    }

    /** Types "@" in the chat, picks the member in GroupMemberActivity and hands the result back. */
    private void mention(ChatActivity chat, String userId, String name) throws Exception {
        type(chat, R.id.mChatEdt, "@");
        Intent pick = started(chat, GroupMemberActivity.class);
        GroupMemberActivity members = open(GroupMemberActivity.class, pick);
        ListView list = members.findViewById(R.id.lvChatMemner);
        waitUntil("the members", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // The index of the matching member stays -1 until the scan finds it. If several entries
        // match, the last one wins.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (userId.equals(String.valueOf(((com.pritelix.im.bean.ContactBean) list.getAdapter().getItem(i)).getUserid()))) {
                position = i;
            }
        }
        shadowOf(list).performItemClick(position);
        assertTrue(members.isFinishing());
        // The picker finishes with its result, which is handed back to the chat screen. The chat
        // must then show the @ mention followed by a space.
        shadowOf(chat).receiveResult(pick, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        assertEquals("@" + name + " ", ((TextView) chat.findViewById(R.id.mChatEdt)).getText().toString());
    }

    /** In my own family's chat, "@" lists the family (10041002); the family gets the message with the mention. */
    @Test
    public void familyChatMentionsAFamilyMember() throws Exception {
        User bob = new User("13800000002", "鲍勃");
        String mine = register("13800000001", "123456", "小明");
        // The home's owner is the logged-in user, and the other user is added as a member so that
        // the push reaches them.
        Store.Home home = server.store.createHome(Long.parseLong(mine), "王家");
        home.members.add(Long.valueOf(bob.id));
        logIn("13800000001");
        ChatActivity chat = open(ChatActivity.class, chatIntent(String.valueOf(home.id), "自己家", "7"));

        mention(chat, bob.id, "王鲍勃");
        ((TextView) chat.findViewById(R.id.mChatEdt)).append("吃饭了");
        chat.findViewById(R.id.mChatSendBtn).performClick();
        deliverSends();
        JsonObject got = bob.nextPush(0x07);
        assertEquals(home.id, got.get("tohome").getAsLong());
        assertEquals("@王鲍勃 吃饭了", got.get("content").getAsString());
        assertEquals(bob.id, got.getAsJsonArray("ATuserInfo").get(0).getAsJsonObject().get("userid").getAsString());
    }

    /** Home-to-home chat with a family friend: both homes get it, the reply shows keyed on the other home. */
    @Test
    public void familyFriendChatGoesHomeToHome() throws Exception {
        User bob = new User("13800000002", "鲍勃");
        String mine = register("13800000001", "123456", "小明");
        Store.Home myHome = server.store.createHome(Long.parseLong(mine), "王家");
        Store.Home bobsHome = server.store.createHome(Long.parseLong(bob.id), "鲍家");
        logIn("13800000001");
        ChatActivity chat = open(ChatActivity.class, chatIntent(String.valueOf(bobsHome.id), "鲍家", "5"));

        sendText(chat, "周末来玩");
        JsonObject got = bob.nextPush(0x05);
        // The push must carry both homes. The reply swaps fromhome and tohome, and the
        // conversation is then stored under the other home's id with the home name from the reply.
        assertEquals(myHome.id, got.get("fromhome").getAsLong());
        assertEquals(bobsHome.id, got.get("tohome").getAsLong());
        bob.send(0x05, "\"fromhome\":" + bobsHome.id + ",\"tohome\":" + myHome.id + ",\"homeName\":\"鲍家\",\"content\":\"好的\","
                + "\"key\":\"r1\",\"time\":" + (got.get("time").getAsLong() + 1) + ",\"type\":1");
        waitUntil("the reply", () -> count(chat, R.id.sundayRecyclerView) == 2);
        assertEquals(Arrays.asList("周末来玩", "好的"), chatTexts(chat));
        assertEquals("鲍家", conversation("5", String.valueOf(bobsHome.id)).getTarget_name());
    }

    /** A family group message reaches the other homes' members only. */
    @Test
    public void familyGroupMessageReachesTheOtherMembersOnly() throws Exception {
        User bob = new User("13800000002", "鲍勃");
        User carol = new User("13800000003", "卡罗");
        String mine = register("13800000001", "123456", "小明");
        Store.Home myHome = server.store.createHome(Long.parseLong(mine), "王家");
        Store.Home bobsHome = server.store.createHome(Long.parseLong(bob.id), "鲍家");
        Store.Home carolsHome = server.store.createHome(Long.parseLong(carol.id), "卡家");
        // This group is made of home ids, not user ids, so each home's members get the push with
        // action 0x06.
        long group = server.store.createGroup(Store.GROUP_HOMES, "三家亲",
                Arrays.asList(myHome.id, bobsHome.id, carolsHome.id)).id;
        logIn("13800000001");
        ChatActivity chat = open(ChatActivity.class, chatIntent(String.valueOf(group), "三家亲", "6"));

        sendText(chat, "大家好");
        assertEquals("大家好", bob.nextPush(0x06).get("content").getAsString());
        JsonObject toCarol = carol.nextPush(0x06);
        assertEquals(group, toCarol.get("group").getAsLong());
        assertEquals(myHome.id, toCarol.get("fromhome").getAsLong());
        // Waits for a bus event 4 and requires that no bus event 333 was recorded.
        waitUntil("sent", () -> !none(busEvents, 4));
        assertTrue(none(busEvents, 333));
        assertEquals(Arrays.asList("大家好"), chatTexts(chat));
    }

    /** A push is acked, stored and counted, vibrates as the message settings say, and is notified in the background. */
    @Test
    public void pushesAreAckedStoredCountedAndNotifiedAsTheSettingsSay() throws Exception {
        User bob = new User("13800000002", "鲍勃");
        String mine = register("13800000001", "123456", "小明");
        server.store.befriend(Long.parseLong(mine), Long.parseLong(bob.id));
        logIn("13800000001");
        main.findViewById(R.id.tab_rb_a).performClick();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the MOVE_STATE key of this user set to false, the first message must be counted but
        // must not vibrate or notify.
        PrefUtils.setBoolean(context, Constants.MOVE_STATE + mine, false);

        bob.say(mine, "第一条", 20240101120000L);
        // The server must report no pushes left unacknowledged for this user, and the message must
        // be stored.
        waitUntil("acked and stored", () -> server.chat.unacked(mine) == 0 && conversation("2", bob.id) != null);
        assertEquals("王鲍勃|第一条|1", conversationRows().get(0));
        assertEquals("1", ((TextView) main.findViewById(R.id.txtMainNumbers)).getText().toString());
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        PrefUtils.setBoolean(context, Constants.MOVE_STATE + mine, true);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), android.os.Process.myPid(), null);
        // Marks the app's own process as cached, so it counts as in the background. The second
        // message must then vibrate for 200 ms and post a notification that shows its text.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        bob.say(mine, "第二条", 20240101120100L);
        waitUntil("counted", () -> conversation("2", bob.id).getUnReadNum() == 2);
        assertEquals("王鲍勃|第二条|2", conversationRows().get(0));
        assertEquals("2", ((TextView) main.findViewById(R.id.txtMainNumbers)).getText().toString());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("新的消息", shadowOf(notice).getContentTitle().toString());
        assertEquals("第二条", shadowOf(notice).getContentText().toString());
    }

    /** A system notice kept while I was offline shows as a list row and in NewFriendActivity; reading clears the count. */
    @Test
    public void systemNoticeKeptWhileOfflineShowsInTheListAndInNewFriendActivity() throws Exception {
        User bob = new User("13800000002", "鲍勃");
        String mine = register("13800000001", "123456", "小明");
        JsonObject notice = new JsonObject();
        notice.addProperty("type", 29);
        notice.addProperty("from", Long.parseLong(bob.id));
        notice.addProperty("fromName", "王鲍勃");
        notice.addProperty("to", Long.parseLong(mine));
        notice.addProperty("identityValue", "哥哥");
        notice.addProperty("time", 20240101120000L);
        // The notice is handed to the server while the user is offline, so it arrives only with
        // the login.
        server.chat.notify(Long.parseLong(mine), notice);
        logIn("13800000001");
        main.findViewById(R.id.tab_rb_a).performClick();
        waitUntil("the notice row", () -> count(main, R.id.listConversatin) == 2);
        int at = conversationRows().indexOf("系统通知|同意了你对Ta设置的关系:哥哥|1");
        assertTrue(at >= 0);

        click(row(main, R.id.listConversatin, at));
        Intent next = started(main, NewFriendActivity.class);
        // The list row opens NewFriendActivity with action "25". Pausing that screen must clear
        // the unread count of the system-notice conversation.
        assertEquals("25", next.getStringExtra("action"));
        ActivityController<NewFriendActivity> screen = Robolectric.buildActivity(NewFriendActivity.class, next).setup();
        waitUntil("the notice", () -> count(screen.get(), R.id.listNewFriend) == 1);
        View row = row(screen.get(), R.id.listNewFriend, 0);
        assertEquals("王鲍勃", text(row, R.id.txtNewName));
        assertEquals("同意了你对Ta设置的关系:哥哥", text(row, R.id.txtNewContent));
        screen.pause();
        assertEquals(0, conversation("25", "primary_key_system_msg").getUnReadNum());
        screen.destroy();
    }

    /** A comment on my dynamic shows as "我的动态", in NotifyActivity, and opens the dynamic. */
    @Test
    public void commentOnMyDynamicShowsInNotifyActivityAndOpensTheDynamic() throws Exception {
        User bob = new User("13800000002", "鲍勃");
        register("13800000001", "123456", "小明");
        logIn("13800000001");
        main.findViewById(R.id.tab_rb_a).performClick();
        JsonObject notice = new JsonObject();
        notice.addProperty("type", 24);
        notice.addProperty("from", Long.parseLong(bob.id));
        notice.addProperty("fromName", "王鲍勃");
        notice.addProperty("to", Long.parseLong(me));
        notice.addProperty("content", "拍得真好");
        notice.addProperty("identity", "88");
        notice.addProperty("identityValue", "0");
        // The current time is used so that the new row sorts to the top, which the check of row 0
        // relies on.
        notice.addProperty("time", Long.parseLong(TimeHelper.getTime24()));
        server.chat.notify(Long.parseLong(me), notice);
        waitUntil("the row", () -> conversation("23", "primary_danamic") != null && count(main, R.id.listConversatin) == 2);
        assertEquals("我的动态|王鲍勃评论了你的动态:拍得真好|1", conversationRows().get(0));

        click(row(main, R.id.listConversatin, 0));
        NotifyActivity notify = open(NotifyActivity.class, started(main, NotifyActivity.class));
        ListView list = notify.findViewById(R.id.lv_notify);
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("王鲍勃 评论了你的动态", ((TextView) item.findViewById(android.R.id.text1)).getText().toString());
        shadowOf(list).performItemClick(0);
        Intent detail = started(notify, DynamicDetailActivity.class);
        // The notice's identity and identityValue come back as the DANAMIC_TARGETID and
        // DYNAMIC_SELF_HOME extras of the detail screen.
        assertEquals("88", detail.getStringExtra(Constants.DANAMIC_TARGETID));
        assertEquals("0", detail.getStringExtra(Constants.DYNAMIC_SELF_HOME));
    }

    /** A message to oneself is kept and shown but not sent. */
    @Test
    public void aMessageToOneselfIsNotSent() throws Exception {
        register("13800000001", "123456", "小明");
        logIn("13800000001");
        waitUntil("my own contact row", () -> ContactDao.getInstance().queryById(me) != null);
        ChatActivity chat = open(ChatActivity.class, chatIntent(me, "我", "2"));
        sendText(chat, "备忘");
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("备忘"), chatTexts(chat));
        // The message is kept and shown, but no bus event 4 may follow.
        assertTrue(none(busEvents, 4));
    }

    /** A send with no connection fails and shows so; the resend goes out once the connection is back. */
    @Test
    public void aFailedSendCanBeResent() throws Exception {
        User bob = new User("13800000002", "鲍勃");
        String mine = register("13800000001", "123456", "小明");
        server.store.befriend(Long.parseLong(mine), Long.parseLong(bob.id));
        logIn("13800000001");
        waitUntil("the friend's contact row", () -> ContactDao.getInstance().queryById(bob.id) != null);
        ChatActivity chat = open(ChatActivity.class, chatIntent(bob.id, "王鲍勃", "2"));
        // Stopping the chat server must produce bus event 1 with result 3 before the send is
        // tried.
        server.chat.stop();
        waitUntil("disconnected", () -> seen(1, 3));

        sendText(chat, "在吗");
        waitUntil("failed", () -> View.VISIBLE == row(chat, R.id.sundayRecyclerView, 0).findViewById(R.id.llError).getVisibility());
        // The server restarts on the same port, and the other user reconnects so that it can
        // receive the resend.
        server.chat.start("127.0.0.1", server.chatPort);
        bob.connect();
        synchronized (busEvents) {
            // Clearing the list under its lock makes the next wait match only a login that happens
            // after the restart.
            busEvents.clear();
        }
        // Four seconds of main-looper time let the app's scheduled reconnect run.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        waitUntil("logged in again", () -> seen(2, 1));

        // The error icon asks for confirmation, and the positive button resends the message as a
        // new service start.
        row(chat, R.id.sundayRecyclerView, 0).findViewById(R.id.ivError).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        deliverSends();
        assertEquals("在吗", bob.nextPush(0x02).get("content").getAsString());
        waitUntil("sent", () -> View.GONE == row(chat, R.id.sundayRecyclerView, 0).findViewById(R.id.llError).getVisibility());
        // The resend replaces the failed row instead of adding one, so the chat still has a single
        // row.
        assertEquals(1, chatTexts(chat).size());
    }

    /** A push for another conversation raises that one's count and stays out of the open chat. */
    @Test
    public void aPushForAnotherConversationRaisesThatOnesUnreadNotTheOpenOnes() throws Exception {
        User bob = new User("13800000002", "鲍勃");
        User carol = new User("13800000003", "卡罗");
        String mine = register("13800000001", "123456", "小明");
        server.store.befriend(Long.parseLong(mine), Long.parseLong(bob.id));
        logIn("13800000001");
        waitUntil("the friend's contact row", () -> ContactDao.getInstance().queryById(bob.id) != null);
        // Built directly instead of through open, so the test pauses and destroys it itself.
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, chatIntent(bob.id, "王鲍勃", "2")).setup();
        ChatActivity chat = screen.get();
        bob.say(mine, "在吗", 20240101120000L);
        waitUntil("bob's message", () -> count(chat, R.id.sundayRecyclerView) == 1);
        // Whatever unread count the open chat leaves for its own conversation is recorded. The
        // push for the other conversation must not change it.
        int bobs = conversation("2", bob.id).getUnReadNum();

        carol.say(mine, "你好", 20240101120100L);
        waitUntil("carol's conversation", () -> conversation("2", carol.id) != null);
        assertEquals(1, conversation("2", carol.id).getUnReadNum());
        assertEquals(bobs, conversation("2", bob.id).getUnReadNum());
        assertEquals(Arrays.asList("在吗"), chatTexts(chat));
        // Pausing the open chat clears only its own conversation's unread count. The other
        // conversation keeps its 1.
        screen.pause();
        assertEquals(0, conversation("2", bob.id).getUnReadNum());
        assertEquals(1, conversation("2", carol.id).getUnReadNum());
        screen.destroy();
    }

    /** The local store: a received message upserts its conversation and counts; a re-sent key replaces its row; reading clears. */
    @Test
    public void receivedMessagesUpsertTheirConversationAndAResentKeyReplacesItsRow() throws Exception {
        User bob = new User("13800000002", "鲍勃");
        String mine = register("13800000001", "123456", "小明");
        server.store.befriend(Long.parseLong(mine), Long.parseLong(bob.id));
        logIn("13800000001");
        bob.say(mine, "一", 20240101120000L);
        bob.say(mine, "二", 20240101120100L);
        // Same text and same time give the same key, so this push must replace the previous one.
        // The result is two stored messages, an unread count of 2, and one conversation row.
        bob.say(mine, "二", 20240101120100L);
        // Bus event 5 must have been seen three times, once for each push, and the server must
        // have no unacknowledged pushes left.
        waitUntil("three pushes handled", () -> count(busEvents, 5) == 3 && server.chat.unacked(mine) == 0);

        assertEquals(2, FCMessageController.queryAllByTimeAsc("2", bob.id, mine, 0L).size());
        FCConversation withBob = conversation("2", bob.id);
        assertEquals("二", withBob.getContent());
        assertEquals(2, withBob.getUnReadNum());
        int rows = 0;
        for (FCConversation c : FCConversationController.queryAllByTimeDesc()) {
            rows += bob.id.equals(c.getTargetId()) ? 1 : 0;
        }
        assertEquals(1, rows);
        waitUntil("the friend's contact row", () -> ContactDao.getInstance().queryById(bob.id) != null);
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, chatIntent(bob.id, "王鲍勃", "2")).setup();
        assertEquals(Arrays.asList("一", "二"), chatTexts(screen.get()));
        // Pausing and then destroying the chat must mark every stored message read and reset the
        // conversation's count to zero.
        screen.pause().destroy();
        assertEquals(0, conversation("2", bob.id).getUnReadNum());
        for (FCMessage read : FCMessageController.queryAllByTimeAsc("2", bob.id, mine, 0L)) {
            assertTrue(read.getContent(), read.isRead());
        }
    }

    /**
     * Looks for an event number with a given result, holding the list's lock as the other readers
     * do.
     */
    private boolean seen(int event, int result) {
        synchronized (busEvents) {
            for (FTServiceEvent e : busEvents) {
                if (e.getEvent() == event && e.getResult() == result) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts the recorded events of one number under the list's lock. It overloads the list-view
     * count above by its parameter types.
     */
    private static int count(List<FTServiceEvent> events, int event) {
        int n = 0;
        synchronized (events) {
            for (FTServiceEvent e : events) {
                n += e.getEvent() == event ? 1 : 0;
            }
        }
        return n;
    }
}
