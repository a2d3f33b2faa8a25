/*
 * Drives the app's group chat screens end to end under Robolectric against a stub server. Each
 * test seeds users, homes and friendships in the stub store, logs the app in through its login
 * screen, and connects other users as ChatPeer clients on the chat port. It then clicks through
 * activities and checks three things: the stub store, the pushes the peers receive, and the app's
 * local DAOs. Helpers make groups and friendships over the stub's HTTP API, as another user's app
 * would, and hand locally started PushService intents to a service controller. logIn must run
 * before runStartedServices, because logIn assigns the pushService controller that sends go
 * through.
 */
package com.pritelix.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pritelix.factorservice.BusEventConst;
import cn.pritelix.factorservice.codec.FBuffer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritelix.im.activity.ActivityFriendInfo;
import com.pritelix.im.activity.ChatActivity;
import com.pritelix.im.activity.ChatSetActivity;
import com.pritelix.im.activity.ContactActivity;
import com.pritelix.im.activity.CreateChatForType;
import com.pritelix.im.activity.CreateFamilyGroupChat;
import com.pritelix.im.activity.DetailsActivity;
import com.pritelix.im.activity.FamilyGroupActivity;
import com.pritelix.im.activity.MyGroupActivity;
import com.pritelix.im.activity.LoginOneActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.app.PushService;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.chat.FamilyFriends;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.db.dao.FamilyFriendsDao;
import com.pritelix.im.db.dao.GroupDao;
import com.pritelix.im.db.dao.SelfGroupDao;
import com.pritelix.im.fragment.CreateFamilyGroupFragment;
import com.pritelix.im.manager.PushManager;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.widget.UpdateDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.ChatPeer;
import stub.server.Store;

/** The group chat jobs. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest extends JobTestBase {

    /**
     * Picks one friend in the create screen, then checks the stored group, the local conversation
     * and the new member's push, and finally that a typed message reaches that member.
     */
    @Test
    public void createAGroupChatFromFriends() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String friend = register("13800000002", "123456", "小红");
        // Must come before logIn, because saveContacts copies the server's friend list into
        // ContactDao only once, during login, and the picker needs this friend in it.
        befriend(me, friend);
        logIn("13800000001");
        ChatPeer peer = peer("13800000002", friend);

        CreateChatForType create = Robolectric.buildActivity(CreateChatForType.class,
                new Intent().putExtra("event_groupchat", "event_groupchat")).setup().get();
        tick(create, "王小红");
        create.findViewById(R.id.btnSelfCreates).performClick();
        // Creation runs asynchronously, so the test polls until the screen finishes instead of
        // asserting at once.
        waitUntil("the screen closes", create::isFinishing);

        // Takes whichever group comes first, which is sound only because this test creates exactly
        // one.
        Store.Group group = server.store.groups.values().iterator().next();
        assertEquals(Store.GROUP_USERS, group.type);
        // The collection's toString gives the creator first and then the ticked friend, for
        // example "[1, 2]" for ids 1 and 2.
        assertEquals("[" + me + ", " + friend + "]", group.members.toString());
        assertEquals("王小明、王小红", FCConversationController.queryById("3", String.valueOf(group.id)).getTarget_name());
        // Pushes of other actions that arrive first are read and dropped.
        JsonObject notice = pushBody(peer, 0x04);
        assertEquals(8, notice.get("type").getAsInt());
        assertEquals(group.id, notice.get("from").getAsLong());

        ChatActivity chat = openChat("3", String.valueOf(group.id), "王小明、王小红");
        type(chat, R.id.mChatEdt, "大家好");
        chat.findViewById(R.id.mChatSendBtn).performClick();
        // Robolectric only records service starts, so without handing them to the service here,
        // the send never leaves the app and the 0x03 push below never arrives.
        runStartedServices();
        JsonObject message = pushBody(peer, 0x03);
        assertEquals("大家好", message.get("content").getAsString());
        assertEquals(group.id, message.get("group").getAsLong());
    }

    /**
     * Same flow for family groups: the members are home ids, the picker lives in a fragment, and
     * the conversation is stored under "6" instead of "3".
     */
    @Test
    public void createAFamilyGroupChatFromFamilyFriends() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String friend = register("13800000002", "123456", "小红");
        Store.Home myHome = server.store.createHome(Long.parseLong(me), "小明家");
        Store.Home theirs = server.store.createHome(Long.parseLong(friend), "小红家");
        logIn("13800000001");
        // Writes the other home straight into the local FamilyFriendsDao instead of making a
        // server-side friendship.
        saveFamilyFriend(theirs);
        ChatPeer peer = peer("13800000002", friend);

        CreateChatForType create = Robolectric.buildActivity(CreateChatForType.class,
                new Intent().putExtra("event_groupchat", "event_groupchat")).setup().get();
        create.findViewById(R.id.btnFamilyGroup).performClick();
        // The fragment is added by a pending main-looper task, so the looper is idled first, or
        // findFragmentByTag would return null.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View family = create.getSupportFragmentManager().findFragmentByTag(CreateFamilyGroupFragment.class.getName()).getView();
        // Uses the View overload of tick, so the search is limited to the fragment's own view
        // tree.
        tick(family, "小红家");
        family.findViewById(R.id.btnSelfCreates).performClick();
        waitUntil("the screen closes", create::isFinishing);

        Store.Group group = server.store.groups.values().iterator().next();
        assertEquals(Store.GROUP_HOMES, group.type);
        // Members here are home ids, the creator's home first.
        assertEquals("[" + myHome.id + ", " + theirs.id + "]", group.members.toString());
        assertNotNull(FCConversationController.queryById("6", String.valueOf(group.id)));
        JsonObject notice = pushBody(peer, 0x04);
        assertEquals(20, notice.get("type").getAsInt());
        assertEquals(group.id, notice.get("from").getAsLong());
    }

    /**
     * Both groups are made by the other user before login, so the app can only learn of them
     * through its login sync. The test then opens each group from its own list screen.
     */
    @Test
    public void listMyGroupsAndOpenOne() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String friend = register("13800000002", "123456", "小红");
        Store.Home myHome = server.store.createHome(Long.parseLong(me), "小明家");
        Store.Home theirs = server.store.createHome(Long.parseLong(friend), "小红家");
        String token = token("13800000002");
        // A type "1" group of user ids. The tests later open groups of this kind with action "3".
        String personal = api(token, "10021001", "{\"groupName\":\"周末聚会\",\"userIds\":\"" + friend + "," + me
                + "\",\"type\":\"1\",\"location\":\"北京东城\"}").get("groupId").getAsString();
        // A type "3" group of home ids. The tests later open groups of this kind with action "6".
        String family = api(token, "10021001", "{\"groupName\":\"两家人\",\"userIds\":\"" + theirs.id + ","
                + myHome.id + "\",\"type\":\"3\"}").get("groupId").getAsString();
        logIn("13800000001");
        // Waits until each DAO holds exactly one group, one of each type, before any list screen
        // reads them.
        waitUntil("the groups synced", () -> SelfGroupDao.getInstance().queryByAll().size() == 1
                && GroupDao.newInstance().queryByAll().size() == 1);

        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        contacts.findViewById(R.id.twee).performClick();
        // The started intent is captured and the activity is built from it by hand, because
        // Robolectric does not launch activities that another activity starts.
        MyGroupActivity groups = Robolectric.buildActivity(MyGroupActivity.class, awaitStarted(contacts)).setup().get();
        // Only waits for the family group to appear in its own list on this screen; nothing is
        // clicked.
        row(groups.findViewById(R.id.listFamilyGroup), "两家人");
        assertChat(clickRow(groups, R.id.listData, "周末聚会"), "3", personal);

        contacts.findViewById(R.id.one).performClick();
        FamilyGroupActivity familyGroups = Robolectric.buildActivity(FamilyGroupActivity.class, awaitStarted(contacts)).setup().get();
        assertChat(clickRow(familyGroups, R.id.listData, "两家人"), "6", family);
    }

    /**
     * Renames the group through the settings dialog, then checks the server, the push to the other
     * member, and that tapping the first member cell opens that member's profile.
     */
    @Test
    public void manageAGroupFromItsSettings() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String friend = register("13800000002", "123456", "小红");
        String group = groupOf("13800000002", friend, me);
        logIn("13800000001");
        ChatPeer peer = peer("13800000002", friend);

        ChatSetActivity settings = openSettings(group);
        final TextView name = settings.findViewById(R.id.txtgroupName);
        // The name is filled in asynchronously, so the test polls the text instead of reading it
        // once.
        waitUntil("the group's name", () -> "周末聚会".equals(name.getText().toString()));
        GridView members = settings.findViewById(R.id.grid);
        // Waits for at least three grid cells, one more than the two members.
        waitUntil("the members", () -> members.getAdapter() != null && members.getAdapter().getCount() >= 3);

        settings.findViewById(R.id.relativeCodes).performClick();
        // The click opens the dialog, and ShadowDialog keeps the most recently shown one.
        UpdateDialog rename = (UpdateDialog) ShadowDialog.getLatestDialog();
        rename.getEditText().setText("新名字");
        rename.getBtnYes().performClick();
        waitUntil("the new name shown", () -> "新名字".equals(name.getText().toString()));
        assertEquals("新名字", server.store.groups.get(Long.parseLong(group)).name);
        JsonObject notice = pushBody(peer, 0x04);
        assertEquals(26, notice.get("type").getAsInt());
        assertEquals("新名字", notice.get("toName").getAsString());

        // The first cell belongs to the creator, the first id in the group's member list, which is
        // why the profile below is the friend's.
        members.performItemClick(members.getChildAt(0), 0, 0);
        Intent profile = awaitStarted(settings);
        assertEquals(ActivityFriendInfo.class.getName(), profile.getComponent().getClassName());
        assertEquals(friend, String.valueOf(((ContactBean) profile.getSerializableExtra(Constants.PUT_USERNAME)).getUserid()));
    }

    /**
     * Adds a third user from the group's settings and checks that the server then delivers that
     * user both the invitation push and a later group message.
     */
    @Test
    public void anInvitedFriendThenGetsTheGroupsMessages() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String friend = register("13800000002", "123456", "小红");
        String third = register("13800000003", "123456", "小刚");
        // Done before logIn so that saveContacts puts the third user into the invite picker.
        befriend(me, third);
        String group = groupOf("13800000002", friend, me);
        logIn("13800000001");
        ChatPeer sender = peer("13800000002", friend);
        ChatPeer invited = peer("13800000003", third);

        ChatSetActivity settings = openSettings(group);
        GridView members = settings.findViewById(R.id.grid);
        // The cell after the two members opens the invite screen.
        members.performItemClick(members.getChildAt(2), 2, 2);
        DetailsActivity invite = Robolectric.buildActivity(DetailsActivity.class, awaitStarted(settings)).setup().get();
        tick(invite, "王小刚");
        invite.findViewById(R.id.btnBarRight).performClick();
        waitUntil("the invitation made", invite::isFinishing);

        assertTrue(server.store.groups.get(Long.parseLong(group)).members.contains(Long.parseLong(third)));
        assertEquals(8, pushBody(invited, 0x04).get("type").getAsInt());
        // A message sent straight from the creator's chat connection. Its push reaching the
        // invited peer shows the new membership is used when messages are delivered.
        send(sender, friend, group, "欢迎小刚");
        assertEquals("欢迎小刚", pushBody(invited, 0x03).get("content").getAsString());
    }

    /**
     * The family-group version of the invite test: the third home must already be a family friend
     * of my home, and messages use action 0x06 with a fromhome field.
     */
    @Test
    public void anInvitedFamilyThenGetsTheFamilyGroupsMessages() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String friend = register("13800000002", "123456", "小红");
        String third = register("13800000003", "123456", "小刚");
        Store.Home myHome = server.store.createHome(Long.parseLong(me), "小明家");
        Store.Home theirs = server.store.createHome(Long.parseLong(friend), "小红家");
        Store.Home other = server.store.createHome(Long.parseLong(third), "小刚家");
        // Makes both other homes my home's family friends on the server, so the third home can be
        // invited.
        familyFriends(myHome, theirs, other);
        final String group = api(token("13800000002"), "10021001", "{\"groupName\":\"两家人\",\"userIds\":\""
                + theirs.id + "," + myHome.id + "\",\"type\":\"3\"}").get("groupId").getAsString();
        logIn("13800000001");
        ChatPeer sender = peer("13800000002", friend);
        ChatPeer invited = peer("13800000003", third);

        waitUntil("the group synced", () -> GroupDao.qurayAllGroupById(group) != null);
        ChatActivity chat = openChat("6", group, "两家人");
        // Settings needs the member list, so the test waits until GroupDao holds a non-empty
        // family member list for this group.
        waitUntil("the members fetched", () -> GroupDao.qurayAllGroupById(group).getFamilyGroupMembers() != null
                && !GroupDao.qurayAllGroupById(group).getFamilyGroupMembers().isEmpty());
        chat.findViewById(R.id.imgRightLInfo).performClick();
        ChatSetActivity settings = Robolectric.buildActivity(ChatSetActivity.class, awaitStarted(chat)).setup().get();
        GridView members = settings.findViewById(R.id.grid);
        members.performItemClick(members.getChildAt(2), 2, 2);
        CreateFamilyGroupChat invite = Robolectric.buildActivity(CreateFamilyGroupChat.class, awaitStarted(settings)).setup().get();
        tick(invite, "小刚家");
        invite.findViewById(R.id.btnBarRight).performClick();
        waitUntil("the invitation made", invite::isFinishing);

        // The invited home is added after the existing members, keeping their order.
        assertEquals("[" + theirs.id + ", " + myHome.id + ", " + other.id + "]",
                server.store.groups.get(Long.parseLong(group)).members.toString());
        assertEquals(20, pushBody(invited, 0x04).get("type").getAsInt());
        // A family message carries both the sending user and that user's home.
        FBuffer reply = sender.request(0x06, 1, "{\"from\":" + friend + ",\"fromhome\":" + theirs.id + ",\"group\":"
                + group + ",\"content\":\"欢迎\",\"type\":1,\"key\":\"k1\",\"time\":20260101120000}");
        assertEquals((byte) 0x80, reply.getAction());
        assertEquals("欢迎", pushBody(invited, 0x06).get("content").getAsString());
    }

    /**
     * Sends one message while the app's user is a member and one after that user leaves. The
     * remaining member must get both, and the app's bus must show no group message after leaving.
     */
    @Test
    public void whoLeavesAGroupNoLongerGetsItsMessages() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String friend = register("13800000002", "123456", "小红");
        String third = register("13800000003", "123456", "小刚");
        final String group = groupOf("13800000002", friend, me, third);
        logIn("13800000001");
        ChatPeer sender = peer("13800000002", friend);
        ChatPeer stays = peer("13800000003", third);

        send(sender, friend, group, "大家好");
        assertEquals("大家好", pushBody(stays, 0x03).get("content").getAsString());
        // Waits for the app to receive the first message, so a conversation exists for leaving to
        // remove.
        awaitBus(BusEventConst.BUS_EVENT_GROUP_MESSAGE_RECEIVED);
        waitUntil("the group's conversation", () -> FCConversationController.queryById("3", group) != null);
        ChatSetActivity settings = openSettings(group);
        settings.findViewById(R.id.btnChatsetdelete).performClick();
        waitUntil("the group left", settings::isFinishing);
        // Only the user who left is removed; the other members keep their order.
        assertEquals("[" + friend + ", " + third + "]", server.store.groups.get(Long.parseLong(group)).members.toString());
        assertNull(SelfGroupDao.getInstance().queryById(group));
        assertNull(FCConversationController.queryById("3", group));

        // The remaining member still gets this, so the server keeps delivering to the group after
        // one member leaves.
        send(sender, friend, group, "还在吗");
        assertEquals("还在吗", pushBody(stays, 0x03).get("content").getAsString());
        // There is no event to wait for when nothing should arrive. Instead the looper is idled 30
        // times with 10 ms sleeps, about 300 ms, to let any late delivery show up before the
        // check.
        for (int i = 0; i < 30; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Holds busEvents' monitor while iterating, so any writer that locks the same object
        // cannot change the list mid-loop.
        synchronized (busEvents) {
            for (cn.pritelix.factorservice.FTServiceEvent event : busEvents) {
                assertTrue("a group message after leaving", event.getEvent() != BusEventConst.BUS_EVENT_GROUP_MESSAGE_RECEIVED);
            }
        }
    }

    /**
     * Mutes the group from its settings and checks that the local row and the server's copy both
     * hold messagestate 0.
     */
    @Test
    public void mutingAGroupIsKeptByTheServer() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String friend = register("13800000002", "123456", "小红");
        final String group = groupOf("13800000002", friend, me);
        logIn("13800000001");

        openSettings(group).findViewById(R.id.rlChatsetNotSound).performClick();
        waitUntil("muted here", () -> SelfGroupDao.getInstance().queryById(group).getMessagestate() == 0);
        // Reads the user's group list from the server, through the user's own session, rather than
        // trusting the local row.
        JsonObject mine = api(token("13800000001"), "10021005", "{\"userId\":\"" + me + "\",\"types\":\"1\"}");
        // The group is at index 0 of group1 because it is this user's only group.
        assertEquals(0, mine.getAsJsonObject("groupList").getAsJsonArray("group1").get(0)
                .getAsJsonObject().get("messagestate").getAsInt());
    }

    // ---- helpers ----

    /** My home and each of the others become family friends: my request (10041010) and their answer (10041014). */
    private void familyFriends(Store.Home mine, Store.Home... others) throws Exception {
        // Each pair needs two calls, a request from my home and an acceptance from the other home,
        // and each call must return errCode "0000" or the test fails here.
        for (Store.Home other : others) {
            // Sent with an empty token; the user id is carried in the body instead.
            assertEquals("0000", api("", "10041010", "{\"homeId\":\"" + mine.id + "\",\"friendId\":\"" + other.id
                    + "\",\"userId\":\"" + mine.adminId + "\"}").get("errCode").getAsString());
            assertEquals("0000", api("", "10041014", "{\"homeId\":\"" + other.id + "\",\"friendId\":\"" + mine.id
                    + "\",\"isAgree\":\"1\",\"userId\":\"" + other.adminId + "\"}").get("errCode").getAsString());
        }
    }

    /** A group message as another user's app sends it. */
    private static void send(ChatPeer peer, String from, String group, String text) throws Exception {
        // A fresh random key makes every message distinct, even when the same text is sent twice.
        FBuffer reply = peer.request(0x03, 1, "{\"from\":" + from + ",\"group\":" + group + ",\"content\":\"" + text
                + "\",\"type\":1,\"key\":\"" + java.util.UUID.randomUUID() + "\",\"time\":20260101120000}");
        assertEquals((byte) 0x80, reply.getAction());
    }

    /** A group made by another user (with its HTTP session) of itself and the given users. */
    private String groupOf(String phone, String creator, String... others) throws Exception {
        // The creator comes first, then the others, comma-joined. For example, creator "5" with
        // others "7" and "9" gives "5,7,9".
        StringBuilder ids = new StringBuilder(creator);
        for (String other : others) {
            ids.append(',').append(other);
        }
        // Every such group gets the same name, which openSettings passes to the chat and
        // manageAGroupFromItsSettings expects to see.
        return api(token(phone), "10021001", "{\"groupName\":\"周末聚会\",\"userIds\":\"" + ids
                + "\",\"type\":\"1\",\"location\":\"北京东城\"}").get("groupId").getAsString();
    }

    /** A group's settings, reached from its chat once the chat has fetched the members. */
    private ChatSetActivity openSettings(final String group) throws Exception {
        // The group must first reach SelfGroupDao through the login sync.
        waitUntil("the group synced", () -> SelfGroupDao.getInstance().queryById(group) != null);
        ChatActivity chat = openChat("3", group, "周末聚会");
        // The settings grid is built from these members, so opening settings earlier could show an
        // empty grid.
        waitUntil("the members fetched", () -> SelfGroupDao.getInstance().queryById(group).getSelfGroupMember() != null
                && !SelfGroupDao.getInstance().queryById(group).getSelfGroupMember().isEmpty());
        chat.findViewById(R.id.imgRightLInfo).performClick();
        return Robolectric.buildActivity(ChatSetActivity.class, awaitStarted(chat)).setup().get();
    }

    /** Taps the row of that name in a list of the screen; returns the screen it starts. */
    private static Intent clickRow(Activity screen, int listId, String name) throws Exception {
        ListView list = screen.findViewById(listId);
        View row = row(list, name);
        // row returns the name's text view. Climbs up to the list's direct child, because
        // performItemClick and getPositionForView work on the item view.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // The position comes from the list itself; the row id is not used and is passed as 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
        return awaitStarted(screen);
    }

    /**
     * Checks that the started intent targets ChatActivity and carries the expected action and
     * contactId extras.
     */
    private static void assertChat(Intent chat, String action, String id) {
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(action, chat.getStringExtra("action"));
        assertEquals(id, chat.getStringExtra("contactId"));
    }

    /** A family friend as the app's family friend sync stores it. */
    private static void saveFamilyFriend(Store.Home home) {
        FamilyFriends friend = new FamilyFriends();
        // The home id is narrowed to int, because setHomeid takes an int.
        friend.setHomeid((int) home.id);
        friend.setHomename(home.name);
        List<FamilyFriends> friends = new ArrayList<>();
        friends.add(friend);
        FamilyFriendsDao.addCollections(friends);
    }

    /**
     * Assigned by logIn and reused by runStartedServices; it is null until the first login.
     */
    private ServiceController<PushService> pushService;

    /** Hands the service starts the app asked for (a send goes through PushService) to the service. */
    private void runStartedServices() {
        // Drains every recorded start until none are left. Starts of other services are consumed
        // and ignored.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (PushService.class.getName().equals(started.getComponent().getClassName())) {
                // Each start is delivered with flags 0 and start id 1.
                pushService.withIntent(started).startCommand(0, 1);
            }
        }
    }

    private void befriend(String a, String b) {
        server.store.befriend(Long.parseLong(a), Long.parseLong(b));
    }

    /** Logs the app in through its login screen and waits for the chat login. */
    private void logIn(String phone) throws Exception {
        LoginOneActivity login = Robolectric.buildActivity(LoginOneActivity.class).setup().get();
        type(login, R.id.et_name, phone);
        type(login, R.id.et_pwt, "123456");
        login.findViewById(R.id.bt_login).performClick();
        // Waits until login starts its next screen, which shows the HTTP login succeeded.
        awaitStarted(login);
        PushManager.getInstance(login);
        // Created only after login, and kept so that runStartedServices can deliver later starts.
        pushService = Robolectric.buildService(PushService.class).create();
        // The chat login is reported on the bus; anything but BUS_RESULT_OK fails the test.
        assertEquals(BusEventConst.BUS_RESULT_OK, awaitBus(BusEventConst.BUS_EVENT_USER_LOGIN).getResult());
        saveContacts();
    }

    /** The app's contacts as its friend sync stores them: my friends on the server. */
    private void saveContacts() {
        List<ContactBean> contacts = new ArrayList<>();
        String me = com.pritelix.im.manager.LoginManager.getLoginUserId();
        // Friends are stored by user id. A user with none gives null, and then an empty list is
        // saved.
        java.util.Map<Long, JsonObject> mine = server.store.friends.get(Long.parseLong(me));
        if (mine != null) {
            for (Long id : mine.keySet()) {
                JsonObject user = server.store.users.get(id);
                ContactBean contact = new ContactBean();
                contact.setUserid(id.intValue());
                contact.setSurname(user.get("surname").getAsString());
                contact.setName(user.get("name").getAsString());
                contacts.add(contact);
            }
        }
        ContactDao.getInstance().addCollections(contacts);
    }

    /** The HTTP session token of a user. */
    private String token(String phone) throws Exception {
        // Every user is registered with the same password, hashed with MD5Utils before posting.
        // Element 1 of the reply holds the session token.
        return ChatPeer.post(server.httpPort, "/api/10011004", "{\"phone\":\"" + phone + "\",\"pwd\":\""
                + com.pritelix.im.utils.MD5Utils.encode("123456") + "\"}")[1];
    }

    /** An API call in a user's session, as another user's app makes it. */
    private JsonObject api(String token, String code, String json) throws Exception {
        // One POST per call. The token travels in the session cookie and the JSON body is written
        // as UTF-8.
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + server.httpPort + "/api/" + code).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Cookie", "__uc_ft_t__________t_____=" + token);
        http.getOutputStream().write(json.getBytes("UTF-8"));
        try (java.util.Scanner in = new java.util.Scanner(http.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes the Scanner return the whole response body as one token.
            return new JsonParser().parse(in.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** A second user, logged in to the chat server. */
    private ChatPeer peer(String phone, String id) throws Exception {
        // Gets the user's HTTP session token first, because the chat login below sends it.
        String token = token(phone);
        ChatPeer peer = new ChatPeer().connect(server.chatPort);
        // Each peer is added to the shared peers list.
        peers.add(peer);
        // Logs in on the chat connection; any reply action other than 0x80 fails here.
        assertEquals((byte) 0x80, peer.request(0x01, 2, "{\"id\":\"" + id + "\",\"token\":\"" + token + "\"}").getAction());
        return peer;
    }

    /** The body of the peer's next push of that action, skipping others. */
    private static JsonObject pushBody(ChatPeer peer, int action) throws Exception {
        // Pushes of other actions are consumed and lost to later calls. If nextPush returns null,
        // the stream has ended and the call fails with an AssertionError.
        for (FBuffer push; (push = peer.nextPush()) != null; ) {
            if (push.getAction() == action) {
                return new JsonParser().parse(ChatPeer.text(push)).getAsJsonObject();
            }
        }
        throw new AssertionError("no push of action " + action);
    }

    /**
     * Opens a chat directly from the extras the list screens would send. The extra key spelled
     * "nikname" is the one the screen reads.
     */
    private ChatActivity openChat(String action, String id, String name) {
        return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("action", action)
                .putExtra("contactId", id).putExtra("nikname", name)).setup().get();
    }

    /** Ticks the row of that name in the screen's list. */
    private static void tick(Activity screen, String name) throws Exception {
        // Searches the whole window, so any list on the screen may hold the row.
        tick(screen.getWindow().getDecorView(), name);
    }

    /**
     * The name's text view and the checkbox share the same parent, so the checkbox is found
     * through that parent.
     */
    private static void tick(final View root, final String name) throws Exception {
        ((CheckBox) ((View) row(root, name).getParent()).findViewById(R.id.checkboxInvited)).performClick();
    }

    /** The text view showing that name in a list under root, waiting for it. */
    private static View row(final View root, final String name) throws Exception {
        // A one-element array lets the lambda store the view it finds.
        final View[] row = new View[1];
        // Polls until FeedSteps.find locates a view showing the name, and fails through waitUntil
        // if it never appears.
        waitUntil("a row " + name, () -> (row[0] = FeedSteps.find(root, name)) != null);
        return row[0];
    }
}
