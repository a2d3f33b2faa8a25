/*
 * Drives the child record screens end to end against the stub server. Each test seeds users,
 * homes, books and entries by posting JSON straight to the server through the private api helper.
 * It then logs in and walks the real activities, handing each started Intent on to the next screen
 * by hand. It checks both what the views show and what the server has stored. The local store is
 * reset before every test, while server state is built fresh inside each test.
 */
package com.pritelix.im.jobs;

import static com.pritelix.im.jobs.FeedSteps.logIn;
import static com.pritelix.im.jobs.FeedSteps.row;
import static com.pritelix.im.jobs.FeedSteps.shows;
import static com.pritelix.im.jobs.FeedSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritelix.im.activity.ChildRecordAddActivity;
import com.pritelix.im.activity.ChildRecordAllActivity;
import com.pritelix.im.activity.ChildRecordCreateActivity;
import com.pritelix.im.activity.ChildRecordFirstDetailActivity;
import com.pritelix.im.activity.ChildRecordMainActivity;
import com.pritelix.im.activity.MainActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.db.ChildRecordAllDao;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.widget.RefreshLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.server.ChatPeer;

/** The child record jobs. */
@RunWith(RobolectricTestRunner.class)
public class ChildRecordJobsTest extends JobTestBase {

    /**
     * Runs before every test so that books, preferences or login data cached by one test never
     * leak into the next.
     */
    @Before
    public void freshLocalStore() throws Exception {
        FeedSteps.freshLocalStore();
    }

    /**
     * Covers the whole loop for a book: create it from the list screen, confirm, open it as owner,
     * then rebuild the list screen and expect the book again from the server rather than from the
     * first screen's memory.
     */
    @Test
    public void createAndOpenARecordBook() throws Exception {
        // register gives back the new user's id as a string; the store takes it as a long. The
        // user needs a home before any book can be created.
        String me = register("13800000001", "123456", "小明");
        server.store.createHome(Long.parseLong(me), "王家");
        logIn("13800000001");
        ChildRecordAllActivity all = Robolectric.buildActivity(ChildRecordAllActivity.class).setup().get();
        all.findViewById(R.id.ll_ct).performClick();
        // awaitStarted yields the Intent the list screen fired. The test builds the next activity
        // from it itself, because Robolectric does not start activities on its own.
        Intent create = awaitStarted(all);
        ChildRecordCreateActivity screen = Robolectric.buildActivity(ChildRecordCreateActivity.class, create).setup().get();
        type(screen, R.id.et_name, "宝宝成长");
        screen.findViewById(R.id.ib_ok).performClick();
        // Saving asks for confirmation in an alert dialog. The positive button must be clicked
        // before the screen sends the request and finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the record created", screen::isFinishing);
        // Hands the finished screen's result code and data back to the list screen, as the
        // framework would. Without this the list would never learn of the new book and the count
        // check below would fail.
        shadowOf(all).receiveResult(create, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        ListView list = all.findViewById(R.id.lv_all);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent open = awaitStarted(all);
        assertEquals(ChildRecordMainActivity.class.getName(), open.getComponent().getClassName());
        // A book opened by its owner carries CHILE_RECORD_FLAG set to true. The read-only test
        // below expects false for a friend's book.
        assertTrue(open.getBooleanExtra("CHILE_RECORD_FLAG", false));
        // the server keeps it: a new list screen shows it from /api/10041008
        ChildRecordAllActivity again = Robolectric.buildActivity(ChildRecordAllActivity.class).setup().get();
        ListView fresh = again.findViewById(R.id.lv_all);
        // Both the count and the name are checked, so the test only passes once the new screen has
        // loaded the book named at creation.
        waitUntil("the list from the server", () -> fresh.getAdapter().getCount() == 1 && "宝宝成长".equals(text(row(fresh, 0), R.id.tv_name)));
    }

    /**
     * Posts an entry with text, a photo and a place to the user's own book, then likes and
     * comments on it from the timeline. Each step is checked both on screen and in the server's
     * stored copy.
     */
    @Test
    public void postLikeAndCommentOnTheTimeline() throws Exception {
        String me = register("13800000001", "123456", "小明");
        server.store.createHome(Long.parseLong(me), "王家");
        String child = createChild(me, "宝宝");
        logIn("13800000001");
        ChildRecordMainActivity main = openBook(child, true);
        main.findViewById(R.id.ib_add).performClick();
        Intent add = awaitStarted(main);
        // The add button starts the add screen with TO_ADD_FLAG "1". Other launchers in this class
        // pass "3" and "4" and get different screens.
        assertEquals("1", add.getStringExtra("TO_ADD_FLAG"));
        ChildRecordAddActivity screen = Robolectric.buildActivity(ChildRecordAddActivity.class, add).setup().get();
        type(screen, R.id.et_msg, "会走路了");
        // FeedSteps picks one photo through the add screen's grid. The stored entry's first
        // attachment path is later expected to end in .jpg.
        FeedSteps.pickPhoto(screen, (AdapterView<?>) screen.findViewById(R.id.gv_list));
        FeedSteps.pickPlace(screen, "人民公园");
        screen.findViewById(R.id.tv_add).performClick();
        waitUntil("the entry posted", screen::isFinishing);
        // Feeding the result back is what makes the timeline reload and show the new entry.
        shadowOf(main).receiveResult(add, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        ListView list = main.findViewById(R.id.lv_list);
        waitUntil("the entry on the timeline", () -> shows(list, "会走路了"));
        assertEquals("人民公园", text(row(list, 0), R.id.tv_address));
        // Reads the entry back from the server, using the first entry of the list that the entries
        // helper returns.
        JsonObject stored = entries(child, me).get(0).getAsJsonObject();
        assertTrue(stored.getAsJsonArray("attachmentVoList").get(0).getAsJsonObject().get("path").getAsString().endsWith(".jpg"));

        // Tapping the empty like icon should swap in the filled one. The liker's name then shows
        // as family name plus nickname, built from the 王家 home and the nickname 小明.
        row(list, 0).findViewById(R.id.iv_good_no).performClick();
        waitUntil("the like shown", () -> row(list, 0).findViewById(R.id.iv_good).getVisibility() == View.VISIBLE);
        assertEquals("王小明", text(row(list, 0), R.id.tv_like));
        row(list, 0).findViewById(R.id.iv_comment).performClick();
        type(main, R.id.et_com, "真棒");
        main.findViewById(R.id.bt_send).performClick();
        // The comment box on the book screen is shared by all rows. Tapping a row's comment icon
        // first aims the box at that entry, then the text is typed and sent.
        waitUntil("the comment shown", () -> ((ListView) row(list, 0).findViewById(R.id.lv_com)).getAdapter().getCount() == 1);
        JsonObject now = entries(child, me).get(0).getAsJsonObject();
        assertEquals(1, now.getAsJsonArray("likeVoList").size());
        assertEquals("真棒", now.getAsJsonArray("commentVoList").get(0).getAsJsonObject().get("commentcont").getAsString());
    }

    /**
     * A friend's book is opened through the list screen with the friend's home id as extra. Every
     * editing control must then be hidden: the create row, the add button, the top bar and each
     * entry's delete link.
     */
    @Test
    public void aFriendsRecordBookIsReadOnly() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String friend = register("13800000002", "123456", "小红");
        server.store.createHome(Long.parseLong(me), "王家");
        long friendHome = server.store.createHome(Long.parseLong(friend), "李家").id;
        server.store.befriend(Long.parseLong(me), Long.parseLong(friend));
        String child = createChild(friend, "小宝");
        addEntry(friend, child, "小宝会笑了");
        logIn("13800000001");
        // Passing a home id under LOING_USER_ID makes the list screen show that home's books
        // instead of the logged-in user's.
        Intent launch = new Intent(context, ChildRecordAllActivity.class)
                .putExtra(Constants.LOING_USER_ID, String.valueOf(friendHome));
        ChildRecordAllActivity all = Robolectric.buildActivity(ChildRecordAllActivity.class, launch).setup().get();
        // The create row is hidden straight away, before any server reply, so no wait is needed.
        assertEquals(View.GONE, all.findViewById(R.id.ll_ct).getVisibility());
        ListView books = all.findViewById(R.id.lv_all);
        waitUntil("the friend's books", () -> books.getAdapter().getCount() == 1 && "小宝".equals(text(row(books, 0), R.id.tv_name)));
        shadowOf(books).performItemClick(0);
        Intent open = awaitStarted(all);
        // The default passed to getBooleanExtra is true here, so the assertion only passes if the
        // screen really put false into the Intent.
        assertEquals(false, open.getBooleanExtra("CHILE_RECORD_FLAG", true));

        ChildRecordMainActivity main = Robolectric.buildActivity(ChildRecordMainActivity.class, open).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.ib_add).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_top).getVisibility());
        ListView list = main.findViewById(R.id.lv_list);
        waitUntil("the friend's timeline", () -> shows(list, "小宝会笑了"));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_del).getVisibility());
    }

    /**
     * The wife joins the home, so both users can post to the same book. The screen must offer
     * deletion only for the logged-in user's own entries and comments; a tap on anyone else's
     * comment starts a reply instead.
     */
    @Test
    public void onlyOwnCommentsAndEntriesAreOfferedForDeletion() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String wife = register("13800000002", "123456", "小红");
        server.store.createHome(Long.parseLong(me), "王家").members.add(Long.parseLong(wife));
        String child = createChild(me, "宝宝");
        // Comments are added through the server with the user id, record id and text fields. My
        // entry is added after hers, so it comes first on the timeline: row 0 is mine and row 1 is
        // hers.
        String hers = addEntry(wife, child, "她的记录");
        api("10041021", "{\"userId\":\"" + wife + "\",\"recordId\":\"" + hers + "\",\"content\":\"她的评论\"}");
        String mine = addEntry(me, child, "我的记录");
        api("10041021", "{\"userId\":\"" + me + "\",\"recordId\":\"" + mine + "\",\"content\":\"我的评论\"}");
        logIn("13800000001");
        ChildRecordMainActivity main = openBook(child, true);
        ListView list = main.findViewById(R.id.lv_list);
        waitUntil("both entries", () -> shows(list, "我的记录", "她的记录"));
        // The delete link is shown on my entry at row 0 and hidden on her entry at row 1.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_del).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_del).getVisibility());

        // someone else's comment: a tap answers it
        ListView herComments = (ListView) row(list, 1).findViewById(R.id.lv_com);
        // The reply hint names the comment's author with the home's family name in front, for
        // example 王 plus 小红.
        row(herComments, 0).findViewById(R.id.tv_content).performClick();
        assertEquals("回复 王小红 :", ((android.widget.EditText) main.findViewById(R.id.et_com)).getHint().toString());
        // my comment: a tap offers deletion
        ListView myComments = (ListView) row(list, 0).findViewById(R.id.lv_com);
        row(myComments, 0).findViewById(R.id.tv_content).performClick();
        FeedSteps.tapSheet("删除(Del)");
        waitUntil("my comment deleted", () -> entries(child, me).get(0).getAsJsonObject().getAsJsonArray("commentVoList").size() == 0);

        // Deleting an entry goes through a bottom sheet whose label is plain "删除". Deleting a
        // comment used the label "删除(Del)".
        row(list, 0).findViewById(R.id.tv_del).performClick();
        FeedSteps.tapSheet("删除");
        waitUntil("my entry gone", () -> shows(list, "她的记录"));
        assertEquals(1, entries(child, me).size());
    }

    /**
     * Loads 25 entries and checks that only the first page arrives. A real pull-up gesture at the
     * bottom of the list must then fetch the rest, giving the full list newest first.
     */
    @Test
    public void pullingUpLoadsTheRestOfTheTimeline() throws Exception {
        String me = register("13800000001", "123456", "小明");
        server.store.createHome(Long.parseLong(me), "王家");
        String child = createChild(me, "宝宝");
        // Entries are added in order 第1条 to 第25条, so the newest, 第25条, should sit at row 0.
        for (int i = 1; i <= 25; i++) {
            addEntry(me, child, "第" + i + "条");
        }
        logIn("13800000001");
        ChildRecordMainActivity main = openBook(child, true);
        ListView list = main.findViewById(R.id.lv_list);
        // 25 entries stored but 15 rows shown, so the first request fetched only one page.
        waitUntil("the first page", () -> list.getCount() == 15 && "第25条".equals(text(row(list, 0), R.id.tv_msg)));
        RefreshLayout pull = main.findViewById(R.id.sr_layout);
        // The gesture is ignored while the first load's spinner is still running, so the test
        // waits for it to stop.
        waitUntil("the refresh spinner off", () -> !pull.isRefreshing());
        list.setSelection(list.getCount() - 1);
        // Lets the scroll to the last row settle before the gesture, so the layout sees the list
        // as scrolled to its end.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // on the default small screen the book's header leaves the list no height; lay it out as on a phone
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // A 100 px upward drag, from y 400 to y 300 over 60 ms, sent to the RefreshLayout as a
        // real touch sequence. The 1100 ms idle after it lets any delayed loading work run.
        long down = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 100, 300, 0));
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        waitUntil("all 25 records", () -> list.getCount() == 25);
        // After the second page the list holds all 25 entries. The oldest, 第1条, is at the last
        // row, index 24.
        assertEquals("第1条", text(row(list, 24), R.id.tv_msg));
    }

    /**
     * Adds a "first" through the book's grid, checks that it is stored with its name and photo,
     * then opens its detail page and deletes it.
     */
    @Test
    public void addViewAndDeleteAFirst() throws Exception {
        String me = register("13800000001", "123456", "小明");
        server.store.createHome(Long.parseLong(me), "王家");
        String child = createChild(me, "宝宝");
        logIn("13800000001");
        Intent intent = new Intent(context, ChildRecordMainActivity.class)
                .putExtra(Constants.CHILE_RECORD_ID, child).putExtra("CHILE_RECORD_FLAG", true);
        ActivityController<ChildRecordMainActivity> book = Robolectric.buildActivity(ChildRecordMainActivity.class, intent).setup();
        ChildRecordMainActivity main = book.get();
        main.findViewById(R.id.ll_first).performClick();
        RecyclerView firsts = main.findViewById(R.id.rv_view);
        // The grid fills in from the server after ll_first is tapped. It holds four items before
        // any first is added.
        waitUntil("the add tile and the three standard ones", () -> firsts.getAdapter() != null && firsts.getAdapter().getItemCount() == 4);

        // Position 0 is the add tile. Tapping it opens a popup where the first's name is typed
        // before the add screen opens.
        tap(firsts, 0);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_name)).setText("第一次叫妈妈");
        popup.findViewById(R.id.bt_ok).performClick();
        Intent add = awaitStarted(main);
        // Coming from the grid, the add screen gets TO_ADD_FLAG "3".
        assertEquals("3", add.getStringExtra("TO_ADD_FLAG"));
        ChildRecordAddActivity screen = Robolectric.buildActivity(ChildRecordAddActivity.class, add).setup().get();
        type(screen, R.id.et_msg, "清清楚楚");
        FeedSteps.pickPhoto(screen, (AdapterView<?>) screen.findViewById(R.id.gv_list));
        screen.findViewById(R.id.tv_add).performClick();
        waitUntil("the first posted", screen::isFinishing);
        JsonObject stored = firsts(child, me).get(0).getAsJsonObject();
        assertEquals("第一次叫妈妈", stored.get("name").getAsString());
        assertEquals(1, stored.getAsJsonArray("attachList").size());

        // Pausing and resuming the activity makes the grid load again. After that it holds two
        // items, with the new first at position 1.
        book.pause().resume();
        waitUntil("the first in the grid", () -> firsts.getAdapter().getItemCount() == 2);
        tap(firsts, 1);
        Intent detail = awaitStarted(main);
        ChildRecordFirstDetailActivity page = Robolectric.buildActivity(ChildRecordFirstDetailActivity.class, detail).setup().get();
        assertEquals("第一次叫妈妈", text(page.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("清清楚楚", text(page.getWindow().getDecorView(), R.id.tv_msg));
        // Deleting from the detail page uses the "删除(Del)" sheet. The page finishes once the
        // server has removed the first.
        page.findViewById(R.id.tv_del).performClick();
        FeedSteps.tapSheet("删除(Del)");
        waitUntil("the first deleted", page::isFinishing);
        assertEquals(0, firsts(child, me).size());
    }

    /** A tap on a grid cell, as the touch listener of the grid reads it. */
    private static void tap(RecyclerView grid, int position) throws Exception {
        // The view holder only exists after the grid has laid out that position, so the test waits
        // for it before reading its bounds.
        waitUntil("the cell laid out", () -> grid.findViewHolderForAdapterPosition(position) != null);
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        // getLeft and getTop are relative to the grid, which matches the coordinates
        // dispatchTouchEvent on the grid expects. The tap lands at the cell's centre.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // A down then an up at the same point, 50 ms apart, which the grid's touch listener reads
        // as a tap rather than a drag.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work the listener posted to the main looper, so the popup or started Intent
        // exists once the helper returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the "firsts" array the server holds for this child as seen by this user. Values are
     * pasted into the JSON unescaped, so they must not contain quotes or backslashes.
     */
    private com.google.gson.JsonArray firsts(String child, String user) throws Exception {
        return api("10041033", "{\"childId\":\"" + child + "\",\"userId\":\"" + user + "\"}").getAsJsonArray("firsts");
    }

    /**
     * Adds an entry with no place and no attachments. It returns the record id from the reply's
     * childRecord object, which comment requests use as recordId.
     */
    private String addEntry(String user, String child, String content) throws Exception {
        return api("10041007", "{\"userId\":\"" + user + "\",\"childId\":\"" + child + "\",\"content\":\"" + content
                + "\",\"location\":\"\",\"attachIds\":null}").getAsJsonObject("childRecord").get("recordid").getAsString();
    }

    /**
     * Posts to a book from the main screen's centre menu instead of from the book itself. The post
     * must land on the user's only book.
     */
    @Test
    public void postToARecordBookFromTheCentreMenu() throws Exception {
        String me = register("13800000001", "123456", "小明");
        server.store.createHome(Long.parseLong(me), "王家");
        String child = createChild(me, "宝宝");
        logIn("13800000001");
        // Waits until the local book list, keyed by the family id kept in preferences, has been
        // filled by the login sync. Only then is the centre menu used.
        waitUntil("the books synced at login", () -> !ChildRecordAllDao.getInstance().queryAllRecord(
                PrefUtils.getString(context, Constants.FAMILY_ID, "")).isEmpty());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_s).performClick();
        // The centre tab opens a dialog with a grid. Item 3 leads to the add screen with
        // TO_ADD_FLAG "4".
        GridView menu = ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        shadowOf(menu).performItemClick(3);
        Intent add = awaitStarted(main);
        assertEquals("4", add.getStringExtra("TO_ADD_FLAG"));
        ChildRecordAddActivity screen = Robolectric.buildActivity(ChildRecordAddActivity.class, add).setup().get();
        type(screen, R.id.et_msg, "从加号发的");
        screen.findViewById(R.id.tv_add).performClick();
        waitUntil("the entry posted", screen::isFinishing);
        assertEquals("从加号发的", entries(child, me).get(0).getAsJsonObject().get("content").getAsString());
    }

    /**
     * Item 4 of the centre menu opens the add screen with a name field. Sending without a name
     * must store nothing and keep the screen open; sending again with a name stores the first.
     */
    @Test
    public void aFirstFromTheCentreMenuNeedsAName() throws Exception {
        String me = register("13800000001", "123456", "小明");
        server.store.createHome(Long.parseLong(me), "王家");
        String child = createChild(me, "宝宝");
        logIn("13800000001");
        waitUntil("the books synced at login", () -> !ChildRecordAllDao.getInstance().queryAllRecord(
                PrefUtils.getString(context, Constants.FAMILY_ID, "")).isEmpty());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_s).performClick();
        shadowOf((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView)).performItemClick(4);
        ChildRecordAddActivity screen = Robolectric.buildActivity(ChildRecordAddActivity.class, awaitStarted(main)).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_name).getVisibility());
        type(screen, R.id.et_msg, "会翻身了");
        screen.findViewById(R.id.tv_add).performClick();
        // A fixed 500 ms idle replaces waitUntil because the expected outcome is that nothing
        // happens. The checks after it show that no first was stored and the screen stayed open.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(0, firsts(child, me).size());
        assertTrue(!screen.isFinishing());
        ((TextView) screen.findViewById(R.id.et_name)).setText("第一次翻身");
        screen.findViewById(R.id.tv_add).performClick();
        waitUntil("the first posted", screen::isFinishing);
        assertEquals("第一次翻身", firsts(child, me).get(0).getAsJsonObject().get("name").getAsString());
    }

    /**
     * canEdit goes into CHILE_RECORD_FLAG, the same extra the list screen sets: true for the
     * owner, false for a friend's book.
     */
    private ChildRecordMainActivity openBook(String child, boolean canEdit) {
        Intent intent = new Intent(context, ChildRecordMainActivity.class)
                .putExtra(Constants.CHILE_RECORD_ID, child).putExtra("CHILE_RECORD_FLAG", canEdit);
        return Robolectric.buildActivity(ChildRecordMainActivity.class, intent).setup().get();
    }

    /**
     * Creates a book for the user under the given name and returns the reply's child.childid.
     * Every other helper uses that id as childId.
     */
    private String createChild(String user, String name) throws Exception {
        return api("10041006", "{\"userId\":\"" + user + "\",\"recordName\":\"" + name + "\"}")
                .getAsJsonObject("child").get("childid").getAsString();
    }

    /**
     * Reads at most the first 15 entries, from offset 0, of the reply's recordList, newest first
     * as the tests read it. Callers that need more than one page would get only 15.
     */
    private com.google.gson.JsonArray entries(String child, String user) throws Exception {
        return api("10041009", "{\"childId\":\"" + child + "\",\"userId\":\"" + user + "\",\"offset\":\"0\",\"limit\":\"15\"}")
                .getAsJsonArray("recordList");
    }

    /**
     * ChatPeer.post returns an array whose first element is the response body. The body must be a
     * JSON object, or getAsJsonObject throws.
     */
    private JsonObject api(String code, String body) throws Exception {
        return new JsonParser().parse(ChatPeer.post(server.httpPort, "/api/" + code, body)[0]).getAsJsonObject();
    }
}
