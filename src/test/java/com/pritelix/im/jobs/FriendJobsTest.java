/*
 * Robolectric tests that drive the app's contact, friend, relation, friend-group, blacklist,
 * complaint and QR-code screens against a local HTTP and chat server, checking what the screens
 * show and what reaches the server and the other user. Each test logs the app in through its login
 * screen, then creates other users over the HTTP API or as peers with their own chat connections,
 * and often writes friendships straight into the server's store. Actions go through views, dialogs
 * and activity-result hand-offs. Effects are checked in the app's local DAOs, in toasts, in the
 * JSON notices a peer receives, and in request bodies captured by wrapping an endpoint with
 * calls(). The app's local store is a static, so it is emptied before each test, and asynchronous
 * work is awaited with the inherited waitUntil, awaitStarted and awaitBus.
 */
package com.pritelix.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pritelix.factorservice.BusEventConst;
import cn.pritelix.factorservice.codec.FBuffer;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pritelix.im.activity.ActivityFriendInfo;
import com.pritelix.im.activity.ChatActivity;
import com.pritelix.im.activity.ChatSetActivity;
import com.pritelix.im.activity.CodeMessageActivity;
import com.pritelix.im.activity.ComplaidActivity;
import com.pritelix.im.activity.ContactActivity;
import com.pritelix.im.activity.DetailsActivity;
import com.pritelix.im.activity.FamilyCreatActivity;
import com.pritelix.im.activity.FamilyFriendSearchActivity;
import com.pritelix.im.activity.FamilyGroupActivity;
import com.pritelix.im.activity.FamilyMemberAddActivity;
import com.pritelix.im.activity.FriendGroupActivity;
import com.pritelix.im.activity.HelpAnswerActivity;
import com.pritelix.im.activity.ImagePagerActivity;
import com.pritelix.im.activity.LoginOneActivity;
import com.pritelix.im.activity.MainActivity;
import com.pritelix.im.activity.ManagerFriendGroupActivity;
import com.pritelix.im.activity.MyGroupActivity;
import com.pritelix.im.activity.MyHomeActivity;
import com.pritelix.im.activity.NewFriendsActivity;
import com.pritelix.im.activity.PhoneContactActivity;
import com.pritelix.im.activity.PrivaryActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.activity.RelationSetActivity;
import com.pritelix.im.activity.SelfCodeActivity;
import com.pritelix.im.activity.SelfMsgActivity;
import com.pritelix.im.activity.SelfMsgSetActivity;
import com.pritelix.im.activity.listener.CustomeItemClickListener;
import com.pritelix.im.activity.listener.OnCustomeDialogListener;
import com.pritelix.im.adapter.NewFragmentAdapter;
import com.pritelix.im.app.PushService;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.FriendGroupsBean;
import com.pritelix.im.bean.SortModel;
import com.pritelix.im.bean.chat.NewFriendMsg;
import com.pritelix.im.db.FriendGroupsDao;
import com.pritelix.im.db.LiteDbHelper;
import com.pritelix.im.db.SystemMessaeDao;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.fragment.MobileFrament;
import com.pritelix.im.manager.PushManager;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.MD5Utils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.widget.SideBar;
import com.pritelix.im.widget.UpdateDialog;
import com.pritelix.im.zxing.android.CaptureActivity;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.server.ChatPeer;
import stub.server.HttpApi;

/** The contact and friend jobs. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest extends JobTestBase {

    /** A second user: its id, session token and chat connection. */
    private static class Peer {
        /**
         * Numeric user id kept as a string, as register returns it; tests parse it with
         * Long.parseLong for the server store and compare it as text with intent extras and notice
         * fields.
         */
        String id;
        /**
         * Element 1 of the HTTP login reply from ChatPeer.post; peer() sends it with the id in the
         * first request on the chat connection.
         */
        String token;
        /**
         * Connection whose pushes notice() reads one at a time; peer() also adds it to peers.
         */
        ChatPeer chat;
    }

    /** The device's address book: a content provider for "com.android.contacts" with its rows. */
    public static class PhoneBook extends ContentProvider {
        /** Rows of contact id, display name, number. */
        final List<String[]> rows = new ArrayList<>();

        /**
         * The write operations change nothing: insert returns no URI and delete and update report
         * zero rows, so the rows list is filled only by phoneBook.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        /**
         * Answers every query with all rows, ignoring the URI, selection, arguments and sort
         * order; the cursor has exactly the requested columns, in the requested order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // The contact id column gets row[0], the display name row[1], the number
                    // row[2], and any other requested column 0; with projection {NUMBER,
                    // CONTACT_ID} the row {"2", "b", "5"} becomes {"5", "2"}.
                    values[i] = column.equals(Phone.CONTACT_ID) ? row[0] : column.equals(Phone.DISPLAY_NAME) ? row[1]
                            : column.equals(Phone.NUMBER) ? row[2] : 0;
                }
                // Rows come out in the order phoneBook added them.
                cursor.addRow(values);
            }
            return cursor;
        }
    }

    /** The address book with these rows of name, number; READ_CONTACTS granted. */
    private void phoneBook(String... namesAndNumbers) {
        // Building the provider with this ProviderInfo registers it under the contacts authority,
        // so the app's ContactsContract queries reach this instance and its rows.
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        PhoneBook book = Robolectric.buildContentProvider(PhoneBook.class).create(info).get();
        // Arguments come in name, number pairs, and each contact id is the pair's start index, so
        // three pairs get ids 0, 2 and 4. No arguments leave the book empty; an odd count runs
        // past the array on the last pair.
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            book.rows.add(new String[]{String.valueOf(i), namesAndNumbers[i], namesAndNumbers[i + 1]});
        }
        // Granted on the application, so every screen built later in the test sees READ_CONTACTS
        // as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** The app's database helper is a static that outlives a test: each test starts from an empty store. */
    @Before
    public void emptyLocalStore() {
        // The tables and the friend-group rows are both cleared; tests that count groups or system
        // messages rely on starting from zero.
        LiteDbHelper.newInstance().clearTables();
        LiteDbHelper.newInstance().getLiteOrm().delete(FriendGroupsBean.class);
    }

    /** Registers a user and logs the app in as it through the login screen; returns its id. */
    private String logIn(String phone, String name) throws Exception {
        // Every user in these tests has the password 123456; here it is typed in plain text into
        // the login screen, while peer() and user() send its MD5 over HTTP.
        String id = register(phone, "123456", name);
        LoginOneActivity login = Robolectric.buildActivity(LoginOneActivity.class).setup().get();
        type(login, R.id.et_name, phone);
        type(login, R.id.et_pwt, "123456");
        login.findViewById(R.id.bt_login).performClick();
        // Waits first for the screen the login starts and then for the login bus event, so the
        // session is set up before the test goes on.
        awaitStarted(login);
        awaitBus(BusEventConst.BUS_EVENT_USER_LOGIN);
        // the chat pushes reach the local store through PushService, as the program starts it
        PushManager.getInstance(login);
        // Only the service's creation is run here; no start command is sent to it.
        Robolectric.buildService(PushService.class).create();
        return id;
    }

    /** A second user, registered, logged in over HTTP and connected to the chat server. */
    private Peer peer(String phone, String name) throws Exception {
        Peer peer = new Peer();
        peer.id = register(phone, "123456", name);
        // ChatPeer.post returns an array; element 1 is used here as the session token, while
        // post() below parses element 0 as the JSON reply body.
        peer.token = ChatPeer.post(server.httpPort, "/api/10011004", "{\"phone\":\"" + phone + "\",\"pwd\":\""
                + MD5Utils.encode("123456") + "\",\"type\":\"1\"}")[1];
        peer.chat = new ChatPeer().connect(server.chatPort);
        // Kept in peers together with the other chat connections the test opens.
        peers.add(peer.chat);
        // The first chat request carries the peer's id and token; a reply with any action other
        // than 0x80 fails the test here, before any push is awaited.
        FBuffer reply = peer.chat.request(0x01, 2, "{\"id\":\"" + peer.id + "\",\"token\":\"" + peer.token + "\"}");
        assertEquals((byte) 0x80, reply.getAction());
        return peer;
    }

    /** Clicks a view and lets the main looper run, so the next click is not taken for a double one. */
    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the view under root that shows this text. */
    private static void clickText(View root, String text) {
        // A missing view fails with the searched text in the message rather than with a null
        // pointer on the click.
        View view = withText(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    /**
     * Depth-first search in child order that tests a view before its children and returns the
     * first TextView, buttons included, whose whole text equals the given one; returns null when
     * no view matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Me and a friend, friends on the server and in the local store (as the main screen loads them). */
    private Peer friend(long me, String phone, String name) throws Exception {
        // The friendship is written into the server's store rather than requested through the app;
        // main() then waits until the app has loaded the friend into ContactDao.
        Peer friend = peer(phone, name);
        server.store.befriend(me, Long.parseLong(friend.id));
        main(friend.id);
        return friend;
    }

    /** A user's profile card opened by id, with its data shown. */
    private ActivityFriendInfo profile(String id, final String name) throws Exception {
        // Opened with only the userInfoid extra. The profile loads asynchronously, so the name
        // view is polled until it shows the expected name, which also proves the lookup finished.
        final ActivityFriendInfo info = Robolectric.buildActivity(ActivityFriendInfo.class,
                new Intent().putExtra("userInfoid", id)).setup().get();
        waitUntil("the profile", () -> text(info, R.id.tv_name).equals(name));
        return info;
    }

    /** The screen the given one started for a result, opened; and the result it sets, handed back. */
    private <T extends android.app.Activity> T startedForResult(android.app.Activity from, Class<T> type) {
        // Peeks, leaving the intent queued, and handBack() later takes the same intent off, so
        // each screen is opened here and then handed back, in that order. The class check fails
        // the test if the latest screen started for a result is a different one.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Takes the pending intent off the queue and delivers the screen's result code and data to the
     * starting activity, as if the screen had returned to it.
     */
    private static void handBack(android.app.Activity from, android.app.Activity screen) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Ticks the rows of these names in the contact picker. */
    private static void tick(DetailsActivity picker, String... names) {
        // Each row is built fresh with no view to reuse, so only the check box's own change
        // handling can record the choice; rows whose name is not given are left as they are.
        ListView list = picker.findViewById(R.id.listTetails);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (java.util.Arrays.asList(names).contains(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                ((CheckBox) row.findViewById(R.id.checkboxInvited)).setChecked(true);
            }
        }
    }

    /** Types into the latest UpdateDialog and confirms it. */
    private static void answerDialog(String text) {
        // Casts the latest dialog, so it must be called right after the action that opens an
        // UpdateDialog; any other dialog type makes the cast fail.
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText(text);
        dialog.getBtnYes().performClick();
    }

    /** The group rows of the friend-group screen: name and head count. */
    private static String groups(ExpandableListView list) {
        StringBuilder groups = new StringBuilder();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // A null adapter counts as no groups and gives an empty string; one group whose name text
        // is "家人" and count text "2人" gives "家人 2人;".
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            View row = adapter.getGroupView(i, false, null, list);
            groups.append(((TextView) row.findViewById(R.id.txtNames)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.txtCount)).getText()).append(';');
        }
        return groups.toString();
    }

    /** A file of the server's, fetched by its URL. */
    private File download(String url) throws Exception {
        File file = File.createTempFile("download", ".png", context.getCacheDir());
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // REPLACE_EXISTING is needed because createTempFile has already made the file; without
            // it Files.copy would throw FileAlreadyExistsException.
            java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** The text of the QR code in a picture. */
    private static String decode(File picture) throws Exception {
        // Pixels are read as packed ARGB ints row by row, with the image width as the scan size,
        // which is the layout RGBLuminanceSource takes.
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(picture);
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return decode(image.getWidth(), image.getHeight(), pixels);
    }

    private static String decode(int width, int height, int[] pixels) throws Exception {
        // HybridBinarizer turns luminance into black and white before QRCodeReader searches it; a
        // picture with no readable code makes decode throw, failing the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
    }

    /** A user registered over the API with the given surname and name; returns its id. */
    private String user(String phone, String surname, String name) throws Exception {
        // The surname is sent as given, so an empty surname leaves the display name as the given
        // name alone; the reply must carry errCode 0000 before userId is read from it.
        JsonObject reply = post("10011003", "{\"phone\":\"" + phone + "\",\"pwd\":\"" + MD5Utils.encode("123456")
                + "\",\"surname\":\"" + surname + "\",\"name\":\"" + name + "\",\"sex\":\"1\"}");
        assertEquals("0000", reply.get("errCode").getAsString());
        return reply.get("userId").getAsString();
    }

    /** The main screen as the login opens it; it loads my friends into the local store. */
    private MainActivity main(final String... friends) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every given id must be found by ContactDao.isMyFriend before the wait ends; with no ids
        // the condition holds at once and only the screen is built.
        waitUntil("my friends", () -> {
            for (String friend : friends) {
                if (ContactDao.getInstance().isMyFriend(friend) == null) {
                    return false;
                }
            }
            return true;
        });
        return main;
    }

    /** The bodies the stand-in gets at this endpoint from now on, with the replies it gave. */
    private List<JsonObject> calls(String code) {
        // Synchronized because the endpoint handler adds to it while the test thread reads and
        // clears it.
        final List<JsonObject> calls = java.util.Collections.synchronizedList(new ArrayList<JsonObject>());
        final HttpApi.Endpoint endpoint = server.http.endpoints.get(code);
        // The previous handler is wrapped, not replaced: the call is still answered by it, or
        // failed when no handler was registered, and only then are body and reply recorded.
        // Entries alternate body and reply, so one call gives size 2, with the request at index 0
        // and the answer at index 1.
        server.http.endpoints.put(code, call -> {
            if (endpoint == null) {
                call.fail("unknown api " + code);
            } else {
                endpoint.handle(call);
            }
            calls.add(call.body);
            calls.add(call.reply);
        });
        return calls;
    }

    private JsonObject post(String code, String body) throws Exception {
        // Element 0 of ChatPeer.post's result is the reply body; it must be a JSON object or
        // parsing fails.
        return new JsonParser().parse(ChatPeer.post(server.httpPort, "/api/" + code, body)[0]).getAsJsonObject();
    }

    /** The next system notice the peer gets over the chat connection. */
    private static JsonObject notice(Peer peer) throws Exception {
        // Reads one push; a missing push or one whose action is not 0x04 fails the test, so each
        // call consumes one notice in arrival order.
        FBuffer push = peer.chat.nextPush();
        assertNotNull("no notice", push);
        assertEquals(0x04, push.getAction());
        return new JsonParser().parse(ChatPeer.text(push)).getAsJsonObject();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void contactListInPinyinOrderWithSideBarAndRows() throws Exception {
        // The friends cover Chinese surnames, an empty surname with a Latin name, and a name
        // starting with a digit, to test letter grouping across scripts.
        long me = Long.parseLong(logIn("13800000001", "小明"));
        String zhang = user("13800000002", "张", "伟");
        String li = user("13800000003", "李", "娜");
        String bob = user("13800000004", "", "Bob");
        String nine = user("13800000005", "", "9号");
        for (String friend : new String[]{zhang, li, bob, nine}) {
            server.store.befriend(me, Long.parseLong(friend));
        }
        MainActivity main = main(zhang, li, bob, nine);
        main.findViewById(R.id.txtMainContact).performClick();
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        ListView list = contacts.findViewById(R.id.lv_contact);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView letter = row.findViewById(R.id.txtWorld);
            // The letter counts only when its view is visible, so a row gets an "X:" prefix only
            // where a letter group starts.
            rows.add((letter.getVisibility() == View.VISIBLE ? letter.getText() + ":" : "")
                    + ((TextView) row.findViewById(R.id.tv_name)).getText());
        }
        // my own row is there too once the feed has stored my profile
        rows.remove("W:王小明");
        // Names sort by the first letter of their pinyin, Latin names by their own first letter,
        // and the name starting with a digit goes under # after Z.
        assertEquals("[B:Bob, L:李娜, Z:张伟, #:9号]", rows.toString());

        SideBar bar = contacts.sideBar;
        // Each entry of SideBar.LETTERS gets an equal slot of the bar's height; y = slot * 25.5 is
        // the middle of slot 25, which the assertion expects to be Z.
        float slot = bar.getHeight() / (float) SideBar.LETTERS.length;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, slot * 25.5f, 0));
        assertEquals("Z", contacts.dialog.getText().toString());
        assertEquals(View.VISIBLE, contacts.dialog.getVisibility());
        // Touching Z must select the row of the friend whose pinyin starts with Z.
        assertEquals(((ContactBean) list.getItemAtPosition(list.getSelectedItemPosition())).getUserid(),
                Integer.parseInt(zhang));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, slot * 25.5f, 0));
        assertEquals(View.INVISIBLE, contacts.dialog.getVisibility());

        // Position 1 is the second row, the L row in the order above, so the profile opens with
        // that friend's id.
        list.performItemClick(null, 1, 1);
        Intent profile = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ActivityFriendInfo.class.getName(), profile.getComponent().getClassName());
        assertEquals(li, profile.getStringExtra("userInfoid"));
        int[] headers = {R.id.ll_sex, R.id.one, R.id.twee, R.id.three, R.id.four, R.id.ll_five};
        Class<?>[] screens = {FriendGroupActivity.class, FamilyGroupActivity.class, MyGroupActivity.class,
                PhoneContactActivity.class, FamilyCreatActivity.class, NewFriendsActivity.class};
        // getNextStartedActivity removes the intent it returns, so each check sees the screen
        // started by the latest header click.
        for (int i = 0; i < headers.length; i++) {
            contacts.findViewById(headers[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theSideBarPicksTheLetterUnderTheFinger() throws Exception {
        logIn("13800000001", "小明");
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        SideBar bar = contacts.sideBar;
        final List<String> letters = new ArrayList<>();
        bar.setOnTouchingLetterChangedListener(letters::add);
        float slot = bar.getHeight() / (float) SideBar.LETTERS.length;
        // The touch starts above the bar, moves to 0.9 and 1.1 slots, then to below the bottom
        // edge. Four events give three letters, A, B and #, so the listener is not called for
        // every event and a point past the bottom maps to the last entry, #.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, -20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, slot * 0.9f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, slot * 1.1f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, bar.getHeight() + 20, 0));
        assertEquals("#", contacts.dialog.getText().toString());
        assertEquals("[A, B, #]", letters.toString());
    }

    @Test
    public void theContactSearchFindsNamesByPinyin() throws Exception {
        long me = Long.parseLong(logIn("13800000001", "小明"));
        String zhang = user("13800000002", "张", "伟");
        String li = user("13800000003", "李", "娜");
        server.store.befriend(me, Long.parseLong(zhang));
        server.store.befriend(me, Long.parseLong(li));
        main(zhang, li);
        DetailsActivity picker = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("event_groupchat", "event_friend_group")).setup().get();
        // The text li matches only the friend whose name's pinyin contains it; idling the main
        // looper lets the filtered list reach the adapter.
        type(picker, R.id.et_search, "li");
        ShadowLooper.idleMainLooper();
        ListView list = picker.findViewById(R.id.listTetails);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("李娜", ((ContactBean) list.getAdapter().getItem(0)).getNames());
    }

    @Test
    public void theFamilyMemberPickerSortsFriendsByPinyinToo() throws Exception {
        long me = Long.parseLong(logIn("13800000001", "小明"));
        String zhang = user("13800000002", "张", "伟");
        String li = user("13800000003", "李", "娜");
        String bob = user("13800000004", "", "Bob");
        for (String friend : new String[]{zhang, li, bob}) {
            server.store.befriend(me, Long.parseLong(friend));
        }
        // A nickname on the server's friend record changes the sort key: the friend with the Latin
        // name is filed under A by the nickname's pinyin, not under B.
        server.store.friends.get(me).get(Long.parseLong(bob)).addProperty("nickname", "阿伯");
        main(zhang, li, bob);
        FamilyMemberAddActivity picker = Robolectric.buildActivity(FamilyMemberAddActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.lv_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SortModel row = (SortModel) list.getAdapter().getItem(i);
            rows.add(row.getSortLetters() + ":" + row.getName());
        }
        // The logged-in user's own row is dropped before comparing, as in the contact list test.
        rows.remove("W:王小明");
        assertEquals("[A:阿伯, L:李娜, Z:张伟]", rows.toString());
    }

    @Test
    public void findAUserByPhoneAndSendAFriendRequest() throws Exception {
        String me = logIn("13800000001", "小明");
        Peer bob = peer("13800000002", "大卫");
        FamilyFriendSearchActivity search = Robolectric.buildActivity(FamilyFriendSearchActivity.class,
                new Intent().putExtra("search_action", "search_action_self")).setup().get();
        // The number typed is the peer's phone; the search screen then starts the profile card,
        // which is built from that intent.
        type(search, R.id.et_id, "13800000002");
        search.findViewById(R.id.bt_ok).performClick();

        final ActivityFriendInfo info = Robolectric.buildActivity(ActivityFriendInfo.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        waitUntil("the profile", () -> text(info, R.id.tv_name).equals("王大卫"));
        // A user who is not yet a friend gets the add button on the profile card.
        assertEquals(View.VISIBLE, info.btnAdd.getVisibility());
        info.btnAdd.performClick();

        Intent next = awaitStarted(info);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("请求发送成功", ShadowToast.getTextOfLatestToast());
        // The request reaches the peer as notice type 1, naming the sender by id and by the
        // display name with its surname.
        JsonObject request = notice(bob);
        assertEquals(1, request.get("type").getAsInt());
        assertEquals(me, request.get("from").getAsString());
        assertEquals("王小明", request.get("fromName").getAsString());
    }

    @Test
    public void anEmptySearchOrAnUnknownPhoneFindsNobody() throws Exception {
        logIn("13800000001", "小明");
        FamilyFriendSearchActivity search = Robolectric.buildActivity(FamilyFriendSearchActivity.class,
                new Intent().putExtra("search_action", "search_action_self")).setup().get();
        // Pressing OK with the field empty shows a toast and starts no screen.
        search.findViewById(R.id.bt_ok).performClick();
        assertEquals("请输入家庭ID", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(search).getNextStartedActivity());

        // A profile opened by put_user_phone with a number that no user has shows the no-friend
        // layout and hides the friend layout.
        final ActivityFriendInfo info = Robolectric.buildActivity(ActivityFriendInfo.class,
                new Intent().putExtra("put_user_phone", "13900000000")).setup().get();
        waitUntil("the answer", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, info.llNoFriendLayout.getVisibility());
        assertEquals(View.GONE, info.llFriend.getVisibility());
    }

    @Test
    public void acceptAFriendRequestAndBothHoldEachOther() throws Exception {
        final String me = logIn("13800000001", "小明");
        Peer bob = peer("13800000002", "大卫");
        // The peer sends the request over HTTP with a relation code and literal; the app gets it
        // by push and stores it as a system message.
        assertEquals("0000", post("10011001", "{\"userId\":\"" + bob.id + "\",\"friendId\":\"" + me
                + "\",\"code\":\"ob\",\"literal\":\"哥哥\"}").get("errCode").getAsString());
        // These tests read the friend requests with queryAllByLocalType("9", "10"), the same query
        // the new-friends list is checked against.
        waitUntil("the notice", () -> SystemMessaeDao.getInstance().queryAllByLocalType("9", "10").size() == 1);

        NewFriendsActivity screen = Robolectric.buildActivity(NewFriendsActivity.class).setup().get();
        final RecyclerView list = screen.findViewById(R.id.listNewFriend);
        waitUntil("the request row", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // The row text joins the request phrase with the literal the peer sent.
        assertEquals("请求添加好友,并设置您是Ta的: 哥哥", ((TextView) row.findViewById(R.id.txtNewContent)).getText().toString());
        row.findViewById(R.id.btnAgree).performClick();

        // Agreeing adds the peer to ContactDao; the peer is told by notice type 2, whose userinfo
        // carries my id and the literal, and the server then lists me among the peer's friends.
        waitUntil("the new contact", () -> ContactDao.getInstance().isMyFriend(bob.id) != null);
        assertEquals("请求成功", ShadowToast.getTextOfLatestToast());
        JsonObject agreed = notice(bob);
        assertEquals(2, agreed.get("type").getAsInt());
        assertEquals(me, agreed.getAsJsonObject("userinfo").get("userid").getAsString());
        assertEquals("哥哥", agreed.getAsJsonObject("userinfo").get("literal").getAsString());
        assertTrue(post("10011006", "{\"userId\":\"" + bob.id + "\"}").toString().contains("\"userid\":" + me));
        // The handled request stays in the store with its status set to "2" rather than being
        // deleted.
        NewFriendMsg handled = SystemMessaeDao.getInstance().queryAllByLocalType("9", "10").get(0);
        assertEquals("2", handled.getStatus());
    }

    @Test
    public void aRequestRowDeletedByLongPressGoesWithItsSendersOthers() throws Exception {
        String me = logIn("13800000001", "小明");
        String bob = user("13800000002", "王", "大卫");
        String carol = user("13800000003", "陈", "静");
        post("10011001", "{\"userId\":\"" + bob + "\",\"friendId\":\"" + me + "\"}");
        waitUntil("the first request", () -> SystemMessaeDao.getInstance().queryAllByLocalType("9", "10").size() == 1);
        // The short sleep keeps the two requests from sharing a timestamp, so their order in the
        // list is fixed.
        Thread.sleep(5);
        post("10011001", "{\"userId\":\"" + carol + "\",\"friendId\":\"" + me + "\"}");
        waitUntil("the second request", () -> SystemMessaeDao.getInstance().queryAllByLocalType("9", "10").size() == 2);

        NewFriendsActivity screen = Robolectric.buildActivity(NewFriendsActivity.class).setup().get();
        final RecyclerView list = screen.findViewById(R.id.listNewFriend);
        waitUntil("the rows", () -> list.getChildCount() == 2);
        // Row 1 holds the earlier request, so the list shows the newest request first.
        assertEquals("王大卫请求添加好友", ((TextView) list.getChildAt(1).findViewById(R.id.txtNewContent)).getText().toString());
        list.getChildAt(1).findViewById(R.id.rlParent).performLongClick();
        // The long press opens a confirmation dialog; its button is found by text in the dialog's
        // view tree.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        List<NewFriendMsg> left = SystemMessaeDao.getInstance().queryAllByLocalType("9", "10");
        assertEquals(1, left.size());
        // Only the request from the other sender is left in the store.
        assertEquals(carol, String.valueOf(left.get(0).getFrom()));
    }

    @Test
    public void phoneContactsAreMatchedAndAdded() throws Exception {
        long me = Long.parseLong(logIn("13800000001", "小明"));
        Peer zhang = peer("13800000002", "伟");
        String li = user("13800000003", "李", "娜");
        server.store.befriend(me, Long.parseLong(li));
        // The first number has a country code, spaces and dashes, yet the first row must show the
        // peer with phone 13800000002; the third number belongs to no user.
        phoneBook("阿伟", "+86 138-0000-0002", "娜娜", "13800000003", "陌生人", "139 0000 0009");
        PhoneContactActivity screen = Robolectric.buildActivity(PhoneContactActivity.class).setup().get();
        final ListView list = screen.findViewById(R.id.listNewFriend);
        // The adapter is set only once matching has finished, so its presence is the signal to go
        // on.
        waitUntil("the matched contacts", () -> list.getAdapter() != null);

        View wei = list.getAdapter().getView(0, null, list);
        assertEquals("王伟", ((TextView) wei.findViewById(R.id.txtNewName)).getText().toString());
        // The second row is someone already a friend, so it shows no add button.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.btnAgree).getVisibility());
        wei.findViewById(R.id.btnAgree).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(screen).getComponent().getClassName());
        assertEquals("请求成功", ShadowToast.getTextOfLatestToast());
        JsonObject request = notice(zhang);
        assertEquals(1, request.get("type").getAsInt());
        // The request sent from this screen carries this fixed content string, not text the user
        // typed.
        assertEquals("我是大哥", request.get("content").getAsString());
    }

    @Test
    public void newFriendsPhoneTabAddsUsersAndInvitesTheOthers() throws Exception {
        logIn("13800000001", "小明");
        Peer zhang = peer("13800000002", "伟");
        phoneBook("阿伟", "13800000002", "陌生人", "13900000009");
        NewFriendsActivity screen = Robolectric.buildActivity(NewFriendsActivity.class).setup().get();
        // The fragment is taken from the pager's adapter at index 1 and its list read before the
        // tab is shown; setCurrentItem(1) then brings it up.
        MobileFrament tab = (MobileFrament) ((NewFragmentAdapter) screen.viewPager.getAdapter()).getItem(1);
        final RecyclerView list = tab.listContact;
        screen.viewPager.setCurrentItem(1);
        waitUntil("the matched contacts", () -> list.getChildCount() == 2);

        View wei = list.getChildAt(0);
        View stranger = list.getChildAt(1);
        assertEquals("来自你的通讯录：陌生人", ((TextView) stranger.findViewById(R.id.txtNewName)).getText().toString());
        // A phone-book entry with no matching user gets an invite button, which opens a chooser
        // around an ACTION_SEND intent.
        stranger.findViewById(R.id.btnAgree).performClick();
        Intent invite = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, invite.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) invite.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // A matched user gets an add button, whose click sends notice type 1 to that user.
        assertEquals("添加好友", ((TextView) wei.findViewById(R.id.btnAgree)).getText().toString());
        wei.findViewById(R.id.btnAgree).performClick();
        assertEquals(1, notice(zhang).get("type").getAsInt());
        waitUntil("the answer", () -> "请求成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anEmptyPhoneBookShowsNoDataAndAsksNothing() throws Exception {
        logIn("13800000001", "小明");
        phoneBook();
        // The endpoint is wrapped before the screen is built, so any matching request would be
        // recorded.
        List<JsonObject> asked = calls("10051002");
        PhoneContactActivity screen = Robolectric.buildActivity(PhoneContactActivity.class).setup().get();
        // When the app asks nothing there is no event to wait for, so the test sleeps a fixed time
        // and drains the main looper before checking that the empty view shows and no call was
        // recorded.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.relaTiveNoData.getVisibility());
        assertTrue(asked.isEmpty());
    }

    @Test
    public void aFriendsProfileCardAndItsButtons() throws Exception {
        long me = Long.parseLong(logIn("13800000001", "小明"));
        Peer bob = friend(me, "13800000002", "大卫");
        ActivityFriendInfo info = profile(bob.id, "王大卫");
        // A friend with no remark shows the placeholder text in the remark row.
        assertEquals(bob.id, text(info, R.id.tv_id));
        assertEquals("点击设置备注", text(info, R.id.tv_nikename));
        assertEquals(View.VISIBLE, info.btnSend.getVisibility());
        assertEquals(View.GONE, info.btnAdd.getVisibility());

        // click() idles the looper between taps so each tap is handled on its own, and
        // getNextStartedActivity takes each started intent off the queue before the next tap.
        click(info.findViewById(R.id.llDan));
        Intent dynamics = shadowOf(info).getNextStartedActivity();
        assertEquals(MyHomeActivity.class.getName(), dynamics.getComponent().getClassName());
        assertEquals(bob.id, dynamics.getStringExtra(Constants.DYNAMIC_USERID));
        click(info.findViewById(R.id.llFamilyRelation));
        assertEquals(bob.id, shadowOf(info).getNextStartedActivity().getStringExtra(Constants.FAMILY_ID));
        click(info.findViewById(R.id.cv_img));
        assertEquals(ImagePagerActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        click(info.btnSend);
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.id, chat.getStringExtra("contactId"));
        // The chat opens with the friend's id and action "2".
        assertEquals("2", chat.getStringExtra("action"));
    }

    @Test
    public void aStrangerOpenedByIdIsLookedUpAndCanBeAdded() throws Exception {
        logIn("13800000001", "小明");
        Peer bob = peer("13800000002", "大卫");
        ActivityFriendInfo info = profile(bob.id, "王大卫");
        assertEquals(View.VISIBLE, info.btnAdd.getVisibility());
        assertEquals(View.GONE, info.btnSend.getVisibility());
        info.btnAdd.performClick();
        assertEquals(1, notice(bob).get("type").getAsInt());
    }

    @Test
    public void deleteAFriend() throws Exception {
        long me = Long.parseLong(logIn("13800000001", "小明"));
        Peer bob = friend(me, "13800000002", "大卫");
        ActivityFriendInfo info = profile(bob.id, "王大卫");
        // Deleting asks for confirmation in an AlertDialog; only its positive button goes on with
        // it.
        info.btnInfoDeletes.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(MainActivity.class.getName(), awaitStarted(info).getComponent().getClassName());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ContactDao.getInstance().isMyFriend(bob.id));
        JsonObject deleted = notice(bob);
        // The peer learns of the deletion as notice type 4 from me, and the server then lists no
        // friend for the peer.
        assertEquals(4, deleted.get("type").getAsInt());
        assertEquals(String.valueOf(me), deleted.get("from").getAsString());
        assertEquals("[]", post("10011006", "{\"userId\":\"" + bob.id + "\"}").get("friendList").toString());
    }

    @Test
    public void aFriendWhoDeletesMeLeavesMyContacts() throws Exception {
        long me = Long.parseLong(logIn("13800000001", "小明"));
        final Peer bob = friend(me, "13800000002", "大卫");
        // The peer deletes me over the API; the app must then drop the contact from ContactDao by
        // itself, which the wait checks.
        post("10011010", "{\"userId\":\"" + bob.id + "\",\"friendId\":\"" + me + "\"}");
        waitUntil("the contact gone", () -> ContactDao.getInstance().isMyFriend(bob.id) == null);
    }

    @Test
    public void giveAFriendARemark() throws Exception {
        long me = Long.parseLong(logIn("13800000001", "小明"));
        Peer bob = friend(me, "13800000002", "大卫");
        ActivityFriendInfo info = profile(bob.id, "王大卫");
        info.findViewById(R.id.rlNickNameSet).performClick();
        final SelfMsgSetActivity remark = startedForResult(info, SelfMsgSetActivity.class);
        type(remark, R.id.et_edit_value, "大哥");
        remark.findViewById(R.id.bt_edit_save).performClick();
        // The remark screen finishes only once the save has gone through, so this wait must pass
        // before handBack reads its result.
        waitUntil("the remark saved", remark::isFinishing);
        handBack(info, remark);

        // The remark replaces the name on the card, in ContactDao and in my friend list on the
        // server.
        assertEquals("大哥", text(info, R.id.tv_name));
        assertEquals("大哥", ContactDao.getInstance().isMyFriend(bob.id).getNickname());
        assertEquals("大哥", post("10011006", "{\"userId\":\"" + me + "\"}").getAsJsonArray("friendList")
                .get(0).getAsJsonObject().get("nickname").getAsString());
    }

    @Test
    public void aStrangersRemarkAndRelationGoWithTheRequest() throws Exception {
        String me = logIn("13800000001", "小明");
        final Peer bob = peer("13800000002", "大卫");
        ActivityFriendInfo info = profile(bob.id, "王大卫");
        click(info.findViewById(R.id.rlNickNameSet));
        SelfMsgSetActivity remark = startedForResult(info, SelfMsgSetActivity.class);
        type(remark, R.id.et_edit_value, "大卫哥");
        remark.findViewById(R.id.bt_edit_save).performClick();
        // Unlike for a friend, the result is handed back with no wait; the test expects the remark
        // and the relation to go with the later request.
        handBack(info, remark);
        click(info.findViewById(R.id.llSeting));
        // Position 6 of the relation list is then picked; the assertions below expect it to arrive
        // as the literal 哥哥 with the code ob.
        RelationSetActivity relation = startedForResult(info, RelationSetActivity.class);
        ((ListView) relation.findViewById(R.id.lv_relation)).performItemClick(null, 6, 6);
        handBack(info, relation);
        click(info.btnAdd);

        // The request notice carries the chosen relation's literal as identityValue.
        JsonObject request = notice(bob);
        assertEquals("哥哥", request.get("identityValue").getAsString());
        // The peer accepts over HTTP, and the contact the app stores keeps the remark and the
        // literal set before the request.
        post("10011002", "{\"friendId\":\"" + me + "\",\"userId\":\"" + bob.id + "\",\"isAgree\":\"1\",\"code\":\"ob\"}");
        // the acceptance reaches me as notice type 2, with Bob as I keep him
        waitUntil("Bob in my contacts", () -> ContactDao.getInstance().isMyFriend(bob.id) != null);
        assertEquals("大卫哥", ContactDao.getInstance().isMyFriend(bob.id).getNickname());
        assertEquals("哥哥", ContactDao.getInstance().isMyFriend(bob.id).getLiteral());
    }

    @Test
    public void setAKinshipRelationWithAFriend() throws Exception {
        long me = Long.parseLong(logIn("13800000001", "小明"));
        Peer bob = friend(me, "13800000002", "大卫");
        ActivityFriendInfo info = profile(bob.id, "王大卫");
        info.findViewById(R.id.llSeting).performClick();
        final RelationSetActivity relation = startedForResult(info, RelationSetActivity.class);
        ListView choices = relation.findViewById(R.id.lv_relation);
        // For a friend, picking a relation sends a request at once, and the relation screen
        // finishes once it has.
        choices.performItemClick(null, 6, 6);
        waitUntil("the request sent", relation::isFinishing);
        handBack(info, relation);
        assertEquals("哥哥", info.txtRelation.getText().toString());

        JsonObject asked = notice(bob);
        // The peer gets notice type 27 with the chosen code; the peer's answer over HTTP returns
        // the literal from the peer's side, and the app stores a message of type 29 under local
        // type 22.
        assertEquals(27, asked.get("type").getAsInt());
        assertEquals("ob", asked.get("identity").getAsString());
        JsonObject answer = post("10061003", "{\"fromId\":\"" + bob.id + "\",\"toId\":\"" + me
                + "\",\"type\":\"3\",\"code\":\"ob\",\"isAgree\":\"1\",\"literal\":\"哥哥\"}");
        assertEquals("弟弟", answer.get("literal").getAsString());
        waitUntil("the agreement", () -> SystemMessaeDao.getInstance().queryAllByLocalType("22", "22").size() == 1);
        assertEquals(29, SystemMessaeDao.getInstance().queryAllByLocalType("22", "22").get(0).getType());
        assertEquals("哥哥", post("10011006", "{\"userId\":\"" + me + "\"}").getAsJsonArray("friendList")
                .get(0).getAsJsonObject().get("literal").getAsString());
    }

    @Test
    public void agreeToARelationAFriendAsksFor() throws Exception {
        final long me = Long.parseLong(logIn("13800000001", "小明"));
        final Peer bob = friend(me, "13800000002", "大卫");
        // The friend asks me over HTTP for the relation with code f; the request then shows in the
        // new-friends list.
        post("10061001", "{\"fromId\":\"" + bob.id + "\",\"toId\":\"" + me
                + "\",\"type\":\"3\",\"code\":\"f\",\"literal\":\"爸爸\"}");
        waitUntil("the request", () -> SystemMessaeDao.getInstance().queryAllByLocalType("9", "10").size() == 1);

        NewFriendsActivity screen = Robolectric.buildActivity(NewFriendsActivity.class).setup().get();
        final RecyclerView list = screen.findViewById(R.id.listNewFriend);
        waitUntil("the request row", () -> list.getChildCount() == 1);
        assertEquals("请求设置您是Ta的：爸爸", ((TextView) list.getChildAt(0).findViewById(R.id.txtNewContent)).getText().toString());
        // The answer endpoint is wrapped before the click, so answers holds the request the app
        // sends and then the reply.
        List<JsonObject> answers = calls("10061003");
        list.getChildAt(0).findViewById(R.id.btnAgree).performClick();

        // After agreeing, my stored literal for the friend becomes the counterpart of the asked
        // relation, while the app's request carries the asked literal and the friend gets notice
        // type 29.
        waitUntil("the relation", () -> "儿子".equals(ContactDao.getInstance().isMyFriend(bob.id).getLiteral()));
        assertEquals("爸爸", answers.get(0).get("literal").getAsString());
        assertEquals(29, notice(bob).get("type").getAsInt());
    }

    @Test
    public void blockAUserThenListAndUnblock() throws Exception {
        logIn("13800000001", "小明");
        Peer bob = peer("13800000002", "大卫");
        ActivityFriendInfo info = profile(bob.id, "王大卫");
        // The menu opens a dialog whose option is clicked by text; success is seen only in the
        // toast.
        info.findViewById(R.id.imageShowMenu).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "加入黑名单");
        waitUntil("the answer", () -> "加入黑名单成功!".equals(ShadowToast.getTextOfLatestToast()));

        PrivaryActivity blacklist = Robolectric.buildActivity(PrivaryActivity.class).setup().get();
        final RecyclerView list = blacklist.findViewById(R.id.sundayRecyclerViews);
        waitUntil("the blocked user", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("王大卫", ((TextView) row.findViewById(R.id.mConversationUsernameLabel)).getText().toString());
        // Clicking the row's edit area takes the user off the blacklist; the adapter then empties
        // and the server list read at the end is empty.
        row.findViewById(R.id.llEdit).performClick();
        waitUntil("the row removed", () -> list.getAdapter().getItemCount() == 0);
        assertEquals("移出成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", post("10011025", "{\"userId\":\"1001\"}").get("userlist").toString());
    }

    @Test
    public void createAFriendGroupAndAddAndRemoveMembers() throws Exception {
        long me = Long.parseLong(logIn("13800000001", "小明"));
        String zhang = user("13800000002", "张", "伟");
        String li = user("13800000003", "李", "娜");
        String bob = user("13800000004", "", "Bob");
        for (String friend : new String[]{zhang, li, bob}) {
            server.store.befriend(me, Long.parseLong(friend));
        }
        MainActivity main = main(zhang, li, bob);
        // Item 3 of this menu listener starts the contact picker from which a group is created.
        new CustomeItemClickListener(main).OnItemClick(null, 3);
        DetailsActivity picker = Robolectric.buildActivity(DetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        tick(picker, "张伟", "李娜");
        // Confirming opens a name dialog; answering it creates the group, which is stored locally
        // under my id.
        clickText(picker.getWindow().getDecorView(), "确定");
        answerDialog("家人");
        waitUntil("the group created", picker::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertEquals("家人", FriendGroupsDao.getInstance().queryFriendGroups(String.valueOf(me)).get(0).getGroupname());

        final FriendGroupActivity groups = Robolectric.buildActivity(FriendGroupActivity.class).setup().get();
        final ExpandableListView list = groups.friendGroupList;
        // The group row shows the name and a head count of two, the two ticked friends.
        waitUntil("the groups", () -> groups(list).equals("家人 2人;"));
        // A long press on the group row starts the picker for a result; the added member shows as
        // a count of three once the result is handed back.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        DetailsActivity more = startedForResult(groups, DetailsActivity.class);
        tick(more, "Bob");
        clickText(more.getWindow().getDecorView(), "确定");
        handBack(groups, more);
        waitUntil("the member added", () -> groups(list).equals("家人 3人;"));

        // Child 0 of the group must be the L friend; clicking its edit area removes that member
        // and the count drops back to two.
        View member = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("李娜", ((TextView) member.findViewById(R.id.tvChildTitle)).getText().toString());
        member.findViewById(R.id.llEdit).performClick();
        waitUntil("the member removed", () -> groups(list).equals("家人 2人;"));
    }

    @Test
    public void renameAndDeleteAFriendGroup() throws Exception {
        long me = Long.parseLong(logIn("13800000001", "小明"));
        String zhang = user("13800000002", "张", "伟");
        server.store.befriend(me, Long.parseLong(zhang));
        // The group is created over the API, so the screens find it already on the server.
        post("10011014", "{\"userId\":\"" + me + "\",\"userIds\":\"" + zhang + "\",\"name\":\"同学\"}");
        FriendGroupActivity groups = Robolectric.buildActivity(FriendGroupActivity.class).setup().get();
        groups.btnRigngt.performClick();
        ManagerFriendGroupActivity manager = Robolectric.buildActivity(ManagerFriendGroupActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        final ListView list = manager.recyclerView;
        waitUntil("the groups", () -> list.getAdapter() != null);

        // In the manager's row, btnNoAgree renames through an UpdateDialog and btnAgree deletes;
        // each read builds a fresh row view from the adapter.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnNoAgree).performClick();
        answerDialog("老同学");
        waitUntil("the new name", () -> ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.txtFriendContent)).getText().toString().equals("老同学"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnAgree).performClick();
        // Deletion is checked on the server first, and only then in the list.
        waitUntil("the group deleted", () -> post("10011017", "{\"userId\":\"" + me + "\"}")
                .getAsJsonArray("groups").size() == 0);
        assertEquals("请求成功", ShadowToast.getTextOfLatestToast());
        waitUntil("the list emptied", () -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void filterTheFeedByAFriendGroup() throws Exception {
        final long me = Long.parseLong(logIn("13800000001", "小明"));
        String zhang = user("13800000002", "张", "伟");
        server.store.befriend(me, Long.parseLong(zhang));
        String group = post("10011014", "{\"userId\":\"" + me + "\",\"userIds\":\"" + zhang
                + "\",\"name\":\"同学\"}").get("groupId").getAsString();
        // Calls to the feed endpoint are recorded from before the main screen opens.
        List<JsonObject> feed = calls("10031001");
        MainActivity main = main(zhang);
        // The groups must be stored locally before the popup can list them.
        waitUntil("the groups stored", () -> FriendGroupsDao.getInstance().queryFriendGroups(String.valueOf(me)).size() == 1);

        main.findViewById(R.id.rl_top).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView groups = popup.findViewById(R.id.lv_friend);
        assertEquals(View.VISIBLE, groups.getVisibility());
        // Clearing drops the feed requests made while the screen loaded, so only those sent after
        // the group is picked are searched for its id.
        feed.clear();
        groups.performItemClick(null, 0, 0);
        assertEquals("同学", ((TextView) main.findViewById(R.id.txt_btn_title)).getText().toString());
        waitUntil("the group's feed asked for", () -> feed.toString().contains("\"groupId\":\"" + group + "\""));
    }

    @Test
    public void reportAUserWithImageEvidence() throws Exception {
        long me = Long.parseLong(logIn("13800000001", "小明"));
        Peer bob = friend(me, "13800000002", "大卫");
        List<JsonObject> complaints = calls("10011028");
        // The chat settings screen is opened with action "2" and the friend's id.
        ChatSetActivity settings = Robolectric.buildActivity(ChatSetActivity.class,
                new Intent().putExtra("action", "2").putExtra("put_userid", bob.id)).setup().get();
        click(settings.findViewById(R.id.rlRelation));
        ComplaidActivity reasons = Robolectric.buildActivity(ComplaidActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        click(reasons.findViewById(R.id.rlComplaidTwee));
        final HelpAnswerActivity report = Robolectric.buildActivity(HelpAnswerActivity.class,
                shadowOf(reasons).getNextStartedActivity()).setup().get();
        assertEquals("投诉", text(report, R.id.txtTitle));

        final GridView images = report.findViewById(R.id.gv_list);
        // Cell 0 of the image grid holds the add button before any picture is chosen; the dialog
        // option starts the picker for a result.
        images.getAdapter().getView(0, null, images).findViewById(R.id.iv_img_add).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        // the user picks a picture of the device
        File picture = new File(context.getCacheDir(), "evidence.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 64 by 48 JPEG in the cache dir is the chosen picture; it is returned as a one-item
            // list under the image picker's result key.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageItem item = new ImageItem();
        item.path = picture.getPath();
        shadowOf(report).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS, new Intent()
                .putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(java.util.Collections.singletonList(item))));
        // The grid count rises from one to two once the picture has been processed.
        waitUntil("the picture compressed", () -> images.getAdapter().getCount() == 2);

        report.findViewById(R.id.bt_send).performClick();
        // Size 2 means one call, recorded as body then reply.
        waitUntil("the complaint", () -> complaints.size() == 2);
        assertEquals(bob.id, complaints.get(0).get("respondentId").getAsString());
        String evidence = complaints.get(0).get("picvidence").getAsString();
        // The attachment id sent as picvidence must map, in the server's store, to the URL sent as
        // picvidenceurl, so the picture was uploaded before the complaint was sent.
        assertEquals(server.store.attachments.get(Long.parseLong(evidence)), complaints.get(0).get("picvidenceurl").getAsString());
        assertEquals("0000", complaints.get(1).get("errCode").getAsString());
        waitUntil("the report screen closed", report::isFinishing);
    }

    @Test
    public void scanAUsersCodeFromTheCentreMenu() throws Exception {
        logIn("13800000001", "小明");
        Peer bob = peer("13800000002", "大卫");
        // Bob's code as his phone shows it
        File code = download(post("10011012", "{\"id\":\"" + bob.id + "\",\"type\":\"1\",\"width\":\"250\",\"height\":\"250\"}")
                .get("url").getAsString());
        MainActivity main = main();
        // Item 5 of the centre menu starts the scanner for a result; setCallingActivity lets the
        // scanner's result reach the main screen.
        new OnCustomeDialogListener(main).onItemClick(null, null, 5, 5);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        final CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        shadowOf(scanner).setCallingActivity(main.getComponentName());
        click(scanner.findViewById(R.id.bt_qr_pick));
        // The gallery pick returns the URI of the code file downloaded above; the scanner reads
        // the code from it and finishes.
        shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(code)));
        waitUntil("the code read", scanner::isFinishing);
        // The main screen gets the scanner's result and opens the profile card for the id in the
        // code.
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityFriendInfo.class.getName(), opened.getComponent().getClassName());
        profile(bob.id, "王大卫");
    }

    @Test
    public void scanFromTheTopRightMenuShowsOtherText() throws Exception {
        logIn("13800000001", "小明");
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Item 4 of this listener starts the scanner with a plain start, not for a result.
        new CustomeItemClickListener(contacts).OnItemClick(null, 4);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        // Text typed into the scanner and confirmed is shown as a message, with the progress bar
        // hidden.
        type(scanner, R.id.et_qr_text, "家庭聚会 周六");
        click(scanner.findViewById(R.id.bt_qr_ok));
        CodeMessageActivity shown = Robolectric.buildActivity(CodeMessageActivity.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();
        assertEquals("家庭聚会 周六", text(shown, R.id.tv_msg));
        assertEquals(View.GONE, shown.findViewById(R.id.pro_bar).getVisibility());
    }

    @Test
    public void showMyQrCode() throws Exception {
        final String me = logIn("13800000001", "小明");
        SelfMsgActivity profile = Robolectric.buildActivity(SelfMsgActivity.class).setup().get();
        click(profile.findViewById(R.id.ll_code));
        SelfCodeActivity screen = Robolectric.buildActivity(SelfCodeActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        final ImageView shown = (ImageView) screen.findViewById(R.id.iv_code);
        // Glide loads the code asynchronously; the wait ends only when the drawable's current
        // layer is a GlideBitmapDrawable.
        waitUntil("my code shown", () -> shown.getDrawable() != null && shown.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        Bitmap code = ((GlideBitmapDrawable) shown.getDrawable().getCurrent()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The decoded text must be a JSON object holding my id and type "1".
        assertEquals("{\"id\":\"" + me + "\",\"type\":\"1\"}", decode(code.getWidth(), code.getHeight(), pixels));
    }
}
