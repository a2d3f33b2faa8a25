/*
 * Robolectric tests that drive the app's feed screens against a stub HTTP server and check both
 * the views and the server's stored data. Each test registers users with `register`, seeds
 * friendships, homes and groups in `server.store`, and posts content through the `api` helper. It
 * then logs in, builds activities, clicks views and polls with `waitUntil` until the asynchronous
 * UI catches up. The results are confirmed by querying the server again. The helpers `post`,
 * `detail` and `feedOf` all send their requests through `api`, which posts a JSON body to
 * `/api/<code>` and parses the reply.
 */
package com.pritelix.im.jobs;

import static com.pritelix.im.jobs.FeedSteps.logIn;
import static com.pritelix.im.jobs.FeedSteps.row;
import static com.pritelix.im.jobs.FeedSteps.shows;
import static com.pritelix.im.jobs.FeedSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import cn.pritelix.factorservice.BusEventConst;

import com.pritelix.im.activity.DynamicAddActivity;
import com.pritelix.im.activity.DynamicDetailActivity;
import com.pritelix.im.activity.MyHomeActivity;
import com.pritelix.im.activity.NotifyActivity;
import com.pritelix.im.app.PushService;
import com.pritelix.im.db.SystemMessaeDao;
import com.pritelix.im.manager.PushManager;
import com.pritelix.im.activity.MainActivity;
import com.pritelix.im.bean.FriendGroupsBean;
import com.pritelix.im.bean.chat.NewFriendMsg;
import com.pritelix.im.db.FriendGroupsDao;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.widget.RefreshLayout;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import com.pritelix.im.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.server.ChatPeer;
import stub.server.Store;

/** The dynamics jobs. */
@RunWith(RobolectricTestRunner.class)
public class DynamicJobsTest extends JobTestBase {

    /**
     * Runs before every test, so each one starts from the local state `FeedSteps.freshLocalStore`
     * sets up rather than from whatever an earlier test left behind.
     */
    @Before
    public void freshLocalStore() throws Exception {
        FeedSteps.freshLocalStore();
    }

    /**
     * Walks one friend's post through liking, replying to a comment, deleting that reply, and
     * copying the post text from a long-press popup.
     */
    @Test
    public void likeCommentReplyAndCopyInTheFeed() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String friend = register("13800000002", "123456", "小红");
        // Without the friendship the friend's post would have no reason to reach my feed, and the
        // later waits would time out.
        server.store.befriend(Long.parseLong(me), Long.parseLong(friend));
        String track = post("10031002", friend, "今天天气好");
        // Seeds exactly one comment from the friend with an empty `replyid`, so the comment list
        // starts with one row and the reply becomes row 1.
        api("10031004", "{\"userId\":\"" + friend + "\",\"trackId\":\"" + track + "\",\"content\":\"沙发\",\"source\":\"1\",\"replyid\":\"\"}");
        logIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView feed = main.allDynamicFragment.getView().findViewById(R.id.lv_list);
        waitUntil("the friend's post", () -> shows(feed, "今天天气好"));

        // The like goes to the server asynchronously, so the check waits for the liked icon to
        // become visible instead of asserting right after the click.
        row(feed, 0).findViewById(R.id.iv_good_no).performClick();
        waitUntil("the like", () -> row(feed, 0).findViewById(R.id.iv_good).getVisibility() == View.VISIBLE);
        assertEquals("王小明", text(row(feed, 0), R.id.tv_like));

        ListView comments = row(feed, 0).findViewById(R.id.lv_com);
        // Tapping the friend's comment turns the input into a reply to that comment's author,
        // which the hint on the next line reveals.
        row(comments, 0).findViewById(R.id.tv_content).performClick();
        assertEquals("回复 王小红 :", ((EditText) main.findViewById(R.id.et_com)).getHint().toString());
        type(main, R.id.et_com, "是啊");
        main.findViewById(R.id.bt_send).performClick();
        // The count rising from 1 to 2 shows the reply was added to the same post's comment list.
        waitUntil("the reply", () -> ((ListView) row(feed, 0).findViewById(R.id.lv_com)).getAdapter().getCount() == 2);
        // Index 1 is the new reply; its `replyid` equal to the friend's id shows the reply is
        // addressed to the commenter, not just attached to the post.
        JsonObject reply = detail(track, me).getAsJsonArray("commentVoList").get(1).getAsJsonObject();
        assertEquals(friend, reply.get("replyid").getAsString());
        assertEquals("是啊", reply.get("content").getAsString());
        // my own comment offers deletion
        row((ListView) row(feed, 0).findViewById(R.id.lv_com), 1).findViewById(R.id.tv_content).performClick();
        FeedSteps.tapSheet("删除(Del)");
        waitUntil("my reply deleted", () -> ((ListView) row(feed, 0).findViewById(R.id.lv_com)).getAdapter().getCount() == 1);
        // The server-side count must also fall back to 1, so the deletion is confirmed beyond the
        // list view.
        assertEquals(1, detail(track, me).getAsJsonArray("commentVoList").size());

        View text = feed.getChildAt(1).findViewById(R.id.tv_msg);
        // A long click on the text opens a popup window; the shadow application hands back the
        // most recent one so its copy action can be clicked.
        text.performLongClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("今天天气好", clipboard.getText().toString());
    }

    /**
     * Switches between the home, personal, child-record and group feeds and checks that each one
     * shows the content posted to it.
     */
    @Test
    public void eachFeedShowsWhatItsReaderMaySee() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String wife = register("13800000002", "123456", "小红");
        String friend = register("13800000003", "123456", "小刚");
        String stranger = register("13800000004", "123456", "小强");
        // Creating the home with the wife as a member gives me a family, which makes the home
        // circle the first feed on launch.
        Store.Home home = server.store.createHome(Long.parseLong(me), "王家");
        home.members.add(Long.parseLong(wife));
        server.store.befriend(Long.parseLong(me), Long.parseLong(friend));
        // The group holds only the friend, so the group feed chosen later should show the friend's
        // post.
        long classmates = server.store.createGroup(Store.GROUP_USERS, "同学", Arrays.asList(Long.parseLong(friend))).id;
        // The wife, the friend and the stranger post through different request codes; only the
        // wife's post goes into the home and is expected first.
        post("10031008", wife, "家庭聚餐");
        post("10031002", friend, "小刚的动态");
        post("10031002", stranger, "陌生人的动态");
        // Creates a child record for the wife and reads back its `childid`, which the next request
        // needs to post content under that record.
        String child = api("10041006", "{\"userId\":\"" + wife + "\",\"recordName\":\"宝宝\"}")
                .getAsJsonObject("child").get("childid").getAsString();
        api("10041007", "{\"userId\":\"" + wife + "\",\"childId\":\"" + child + "\",\"content\":\"宝宝笑了\"}");
        logIn("13800000001");
        // the friend groups come from /api/10011017 (the contacts step); here they are kept as that sync keeps them
        FriendGroupsDao.getInstance().addOrUpateFriendGroup(FriendGroupsBean.Builder.setTargetId(String.valueOf(classmates))
                .setGroupName("同学").setUserId(me).build());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView feed = main.allDynamicFragment.getView().findViewById(R.id.lv_list);
        // with a family the home circle comes first
        waitUntil("the home circle", () -> shows(feed, "家庭聚餐"));
        // In the home feed the name column joins the home name and the poster's display name with
        // a middle dot.
        assertEquals("王家·王小红", text(row(feed, 0), R.id.tv_name));

        pickFeed(main, R.id.tv_friend);
        waitUntil("the personal circle", () -> shows(feed, "小刚的动态"));
        pickFeed(main, R.id.tv_record);
        waitUntil("the child circle", () -> shows(feed, "宝宝笑了"));
        // Liking a record swaps the two icons: the liked one shows and the not-liked one is set to
        // `GONE`.
        row(feed, 0).findViewById(R.id.iv_good_no).performClick();
        waitUntil("the record liked", () -> row(feed, 0).findViewById(R.id.iv_good).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(feed, 0).findViewById(R.id.iv_good_no).getVisibility());
        // `rl_top` opens the feed picker popup; item 0 is the only locally stored group, and
        // picking it changes the title to the group name.
        main.findViewById(R.id.rl_top).performClick();
        ListView groups = popup().findViewById(R.id.lv_friend);
        shadowOf(groups).performItemClick(0);
        waitUntil("the group's circle", () -> shows(feed, "小刚的动态"));
        assertEquals("同学", ((TextView) main.findViewById(R.id.txt_btn_title)).getText().toString());
    }

    /**
     * Seventeen posts are more than the first load shows, so a pull-up gesture must fetch the
     * rest.
     */
    @Test
    public void pullingUpLoadsTheNextPage() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String friend = register("13800000002", "123456", "小红");
        server.store.befriend(Long.parseLong(me), Long.parseLong(friend));
        for (int i = 1; i <= 17; i++) {
            post("10031002", friend, "第" + i + "条");
        }
        logIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView feed = main.allDynamicFragment.getView().findViewById(R.id.lv_list);
        // Newest first, row 0 is 第17条. A count of 16 leaves the oldest posts for the second page.
        waitUntil("the first page", () -> feed.getAdapter().getCount() == 16 && "第17条".equals(text(row(feed, 0), R.id.tv_msg)));
        RefreshLayout pull = main.allDynamicFragment.getView().findViewById(R.id.sr_layout);
        // Waits for the first load's refresh indicator to stop, so the gesture below is not made
        // while that refresh is still showing.
        waitUntil("the refresh spinner off", () -> !pull.isRefreshing());
        // Moving the selection to the last item puts the list at its bottom, where a pull-up is
        // meant to load more.
        feed.setSelection(feed.getCount() - 1);
        // Advances the main looper 100 ms so the scroll settles before the touch events arrive.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        long down = SystemClock.uptimeMillis();
        // The three events share one down time and move the finger from y 400 to y 300, a
        // 100-pixel upward drag ending in `ACTION_UP`.
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 100, 300, 0));
        // Advances the looper 1100 ms so any delayed work started by the gesture can run before
        // polling for the second page.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        waitUntil("the second page", () -> feed.getAdapter().getCount() == 18);
        // Once all 17 posts are loaded newest first, 第1条 sits at row 16, and the expected count of
        // 18 is one more than the number of posts.
        assertEquals("第1条", text(row(feed, 16), R.id.tv_msg));
    }

    /**
     * Posts text, a photo and a place from the add screen with no home, then checks who on the
     * server can see the post.
     */
    @Test
    public void postToThePersonalCircle() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String friend = register("13800000002", "123456", "小红");
        String stranger = register("13800000003", "123456", "小强");
        server.store.befriend(Long.parseLong(me), Long.parseLong(friend));
        logIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView feed = main.allDynamicFragment.getView().findViewById(R.id.lv_list);
        main.findViewById(R.id.rl_send).performClick();
        // `awaitStarted` returns the intent the click started; without a home, `DYNAMIC_SELF_HOME`
        // is "0", while `postToTheFamilyCircle` gets "1".
        Intent add = awaitStarted(main);
        assertEquals("0", add.getStringExtra(Constants.DYNAMIC_SELF_HOME));
        // Building the add screen from the captured intent carries its extras over, as a real
        // launch would.
        DynamicAddActivity screen = Robolectric.buildActivity(DynamicAddActivity.class, add).setup().get();
        type(screen, R.id.et_msg, "出去玩");
        FeedSteps.pickPhoto(screen, (AdapterView<?>) screen.findViewById(R.id.gv_list));
        FeedSteps.pickPlace(screen, "西湖");
        screen.findViewById(R.id.tv_add).performClick();
        // The add screen finishes only after the post is sent; its result is then passed back to
        // `main` by hand, because Robolectric does not deliver it between separately built
        // activities.
        waitUntil("the post sent", screen::isFinishing);
        shadowOf(main).receiveResult(add, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        waitUntil("the post on top", () -> shows(feed, "出去玩"));
        assertEquals("西湖", text(row(feed, 0), R.id.tv_address));
        // The friend sees exactly one post carrying one attachment, the picked photo; the
        // stranger, who has no friendship, sees none.
        JsonArray friendsFeed = feedOf("10031001", friend);
        assertEquals(1, friendsFeed.size());
        assertEquals(1, friendsFeed.get(0).getAsJsonObject().getAsJsonArray("attachmentVoList").size());
        assertEquals(0, feedOf("10031001", stranger).size());
    }

    /**
     * With a home, the add screen targets the family circle, and the result stays out of the
     * wife's other feed.
     */
    @Test
    public void postToTheFamilyCircle() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String wife = register("13800000002", "123456", "小红");
        server.store.createHome(Long.parseLong(me), "王家").members.add(Long.parseLong(wife));
        logIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView feed = main.allDynamicFragment.getView().findViewById(R.id.lv_list);
        main.findViewById(R.id.rl_send).performClick();
        Intent add = awaitStarted(main);
        assertEquals("1", add.getStringExtra(Constants.DYNAMIC_SELF_HOME));
        DynamicAddActivity screen = Robolectric.buildActivity(DynamicAddActivity.class, add).setup().get();
        // `iv_one_no` shown and `iv_two_no` hidden is the add screen's state when it is opened
        // with `DYNAMIC_SELF_HOME` "1".
        assertTrue(screen.findViewById(R.id.iv_one_no).isShown());
        assertFalse(screen.findViewById(R.id.iv_two_no).isShown());
        type(screen, R.id.et_msg, "全家出游");
        screen.findViewById(R.id.tv_add).performClick();
        waitUntil("the post sent", screen::isFinishing);
        shadowOf(main).receiveResult(add, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        waitUntil("the post on top", () -> shows(feed, "全家出游"));
        // The wife reads the post through the other request code; `location` is an empty string
        // because no place was picked.
        JsonObject seen = feedOf("10031014", wife).get(0).getAsJsonObject();
        assertEquals("全家出游", seen.get("content").getAsString());
        assertEquals("", seen.get("location").getAsString());
        // The same post must not show up when the wife's feed is read with the code used for
        // friends' posts.
        assertEquals(0, feedOf("10031001", wife).size());
    }

    /**
     * Opens my own posts page from a main tab, deletes the newest post, and checks the server.
     */
    @Test
    public void myDynamicsPageDeletesMyPost() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String friend = register("13800000002", "123456", "小红");
        server.store.befriend(Long.parseLong(me), Long.parseLong(friend));
        post("10031002", me, "旧的");
        post("10031002", me, "新的");
        post("10031002", friend, "朋友的");
        logIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_d).performClick();
        // Idling the looper lets the tab switch finish, so `iv_dmc` exists and responds before it
        // is clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.iv_dmc).performClick();
        MyHomeActivity page = Robolectric.buildActivity(MyHomeActivity.class, awaitStarted(main)).setup().get();
        ListView list = page.findViewById(R.id.lv_list);
        // Newest first: 新的 comes before 旧的, and the friend's post must not appear on my own page.
        waitUntil("my two posts", () -> shows(list, "新的", "旧的"));
        row(list, 0).findViewById(R.id.tv_del).performClick();
        FeedSteps.tapSheet("删除");
        waitUntil("the post gone", () -> shows(list, "旧的"));
        // With `type` "1" the server returns only my remaining post, so the delete reached the
        // server, not just the list.
        assertEquals(1, api("10031001", "{\"userId\":\"" + me + "\",\"type\":\"1\"}").getAsJsonArray("tracks").size());
    }

    @Test
    public void theFamilyPageOffersDeletionOfOwnPostsOnly() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String wife = register("13800000002", "123456", "小红");
        server.store.createHome(Long.parseLong(me), "王家").members.add(Long.parseLong(wife));
        post("10031008", wife, "她发的");
        post("10031008", me, "我发的");
        logIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_b).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.ll_dmc).performClick();
        MyHomeActivity page = Robolectric.buildActivity(MyHomeActivity.class, awaitStarted(main)).setup().get();
        ListView list = page.findViewById(R.id.lv_list);
        waitUntil("both home posts", () -> shows(list, "我发的", "她发的"));
        // Row 1 is the wife's older post, so its delete control is hidden; row 0 is mine and can
        // be deleted.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_del).getVisibility());
        row(list, 0).findViewById(R.id.tv_del).performClick();
        FeedSteps.tapSheet("删除");
        waitUntil("my post gone", () -> shows(list, "她发的"));
        // Reading the home feed as the wife confirms that only her post is left.
        JsonArray left = feedOf("10031014", wife);
        assertEquals(1, left.size());
        assertEquals("她发的", left.get(0).getAsJsonObject().get("content").getAsString());
    }

    /**
     * Opens a friend's page straight from an intent with that friend's id and checks that it
     * offers no adding or deleting, while a like still counts as mine.
     */
    @Test
    public void aFriendsPageIsReadOnlyAndLikesAreMine() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String friend = register("13800000002", "123456", "小红");
        server.store.befriend(Long.parseLong(me), Long.parseLong(friend));
        String track = post("10031002", friend, "朋友的");
        logIn("13800000001");
        Intent intent = new Intent(context, MyHomeActivity.class).putExtra(Constants.DYNAMIC_TYPE, "1")
                .putExtra(Constants.DYNAMIC_SELF_HOME, "0").putExtra(Constants.DYNAMIC_USERID, friend);
        MyHomeActivity page = Robolectric.buildActivity(MyHomeActivity.class, intent).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.ll_add).getVisibility());
        ListView list = page.findViewById(R.id.lv_list);
        waitUntil("the friend's post", () -> shows(list, "朋友的"));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_del).getVisibility());
        row(list, 0).findViewById(R.id.iv_good_no).performClick();
        waitUntil("the like", () -> row(list, 0).findViewById(R.id.iv_good).getVisibility() == View.VISIBLE);
        // The first like on the server carries my id, not the page owner's.
        assertEquals(me, detail(track, me).getAsJsonArray("likeVoVOList").get(0).getAsJsonObject().get("userid").getAsString());
    }

    @Test
    public void aCommentNoticeOpensTheDetailPage() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String friend = register("13800000002", "123456", "小红");
        server.store.befriend(Long.parseLong(me), Long.parseLong(friend));
        String track = post("10031002", me, "我的动态 back on track");
        logIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The push side is started and the test waits for the login bus event before the friend
        // comments, so the notice is produced after that login.
        PushManager.getInstance(main);
        Robolectric.buildService(PushService.class).create();
        awaitBus(BusEventConst.BUS_EVENT_USER_LOGIN);
        api("10031004", "{\"userId\":\"" + friend + "\",\"trackId\":\"" + track + "\",\"content\":\"好看\",\"source\":\"1\",\"replyid\":\"\"}");
        waitUntil("the notice stored", () -> {
            // Polls the local system-message table for a notice of type 24 whose identity is this
            // post's id.
            for (NewFriendMsg notice : SystemMessaeDao.getInstance().queryAllByLocalType("8", "8")) {
                if (notice.getType() == 24 && track.equals(notice.getIdentity())) {
                    return true;
                }
            }
            return false;
        });

        NotifyActivity notices = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        // Clicking the first notice starts the detail screen with the post id in
        // `DANAMIC_TARGETID`.
        shadowOf((ListView) notices.findViewById(R.id.lv_notify)).performItemClick(0);
        Intent open = awaitStarted(notices);
        assertEquals(track, open.getStringExtra(Constants.DANAMIC_TARGETID));
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, open).setup().get();
        ListView comments = detail.findViewById(R.id.lv_com);
        // The adapter may still be null before the detail loads, so the null check comes before
        // the count.
        waitUntil("the post and its comment", () -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        // the text is shown as written, "track" and all
        assertEquals("我的动态 back on track", ((TextView) detail.findViewById(R.id.tv_msg)).getText().toString());
        // the friend's plain comment (no reply) is shown
        assertEquals(View.VISIBLE, row(comments, 0).findViewById(R.id.tv_content).getVisibility());
        assertTrue(text(row(comments, 0), R.id.tv_content).endsWith("好看"));

        detail.findViewById(R.id.iv_good_no).performClick();
        waitUntil("my like", () -> detail.findViewById(R.id.iv_good).getVisibility() == View.VISIBLE);
        assertEquals("王小明", ((TextView) detail.findViewById(R.id.tv_like)).getText().toString());
        // The comment input stays hidden until `iv_comment` is tapped.
        assertEquals(View.GONE, detail.findViewById(R.id.fl_send).getVisibility());
        detail.findViewById(R.id.iv_comment).performClick();
        type(detail, R.id.et_com, "谢谢");
        detail.findViewById(R.id.bt_send).performClick();
        // The count moving from 1 to 2 and the server's count of 2 both confirm the new comment.
        waitUntil("my comment", () -> comments.getAdapter().getCount() == 2);
        assertEquals(2, detail(track, me).getAsJsonArray("commentVoList").size());
        // opened again, the page shows my like and offers no second one
        DynamicDetailActivity again = Robolectric.buildActivity(DynamicDetailActivity.class, open).setup().get();
        waitUntil("the page again", () -> again.findViewById(R.id.iv_good).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.iv_good_no).getVisibility());
    }

    /**
     * A post made while a group is selected reaches that group's member and no other friend.
     */
    @Test
    public void aGroupPostReachesOnlyTheGroup() throws Exception {
        String me = register("13800000001", "123456", "小明");
        String classmate = register("13800000002", "123456", "小红");
        String colleague = register("13800000003", "123456", "小刚");
        server.store.befriend(Long.parseLong(me), Long.parseLong(classmate));
        server.store.befriend(Long.parseLong(me), Long.parseLong(colleague));
        long classmates = server.store.createGroup(Store.GROUP_USERS, "同学", Arrays.asList(Long.parseLong(classmate))).id;
        logIn("13800000001");
        FriendGroupsDao.getInstance().addOrUpateFriendGroup(FriendGroupsBean.Builder.setTargetId(String.valueOf(classmates))
                .setGroupName("同学").setUserId(me).build());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView feed = main.allDynamicFragment.getView().findViewById(R.id.lv_list);
        main.findViewById(R.id.rl_top).performClick();
        // Picking the group first makes the add screen carry the group id in `DYNAMIC_GROUPID`.
        shadowOf((ListView) popup().findViewById(R.id.lv_friend)).performItemClick(0);
        main.findViewById(R.id.rl_send).performClick();
        Intent add = awaitStarted(main);
        assertEquals(String.valueOf(classmates), add.getStringExtra(Constants.DYNAMIC_GROUPID));
        DynamicAddActivity screen = Robolectric.buildActivity(DynamicAddActivity.class, add).setup().get();
        type(screen, R.id.et_msg, "同学聚会");
        screen.findViewById(R.id.tv_add).performClick();
        waitUntil("the post sent", screen::isFinishing);
        shadowOf(main).receiveResult(add, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        waitUntil("the post on top", () -> shows(feed, "同学聚会"));
        assertEquals(1, feedOf("10031001", classmate).size());
        // The colleague is also a friend but not in the group, so an empty feed shows the post was
        // limited to the group.
        assertEquals(0, feedOf("10031001", colleague).size());
    }

    /**
     * Opens the top popup, then clicks the chosen entry inside it; the order matters because
     * `popup` returns whichever window opened last.
     */
    private static void pickFeed(MainActivity main, int choice) {
        main.findViewById(R.id.rl_top).performClick();
        popup().findViewById(choice).performClick();
    }

    /**
     * Returns the content of the most recently shown popup window, so a caller must open the
     * intended popup first or it gets a stale one.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Always asks for the first 15 items with `type` "0" as the given user, and returns the
     * reply's `tracks` array.
     */
    private JsonArray feedOf(String code, String user) throws Exception {
        return api(code, "{\"userId\":\"" + user + "\",\"type\":\"0\",\"offset\":\"0\",\"limit\":\"15\"}").getAsJsonArray("tracks");
    }

    /**
     * The content is concatenated into the JSON as is, so callers pass text without quotes or
     * backslashes; the id comes from `track.trackid` or, when that object is absent, from
     * `homeTrackId`.
     */
    private String post(String code, String user, String content) throws Exception {
        JsonObject reply = api(code, "{\"userId\":\"" + user + "\",\"content\":\"" + content
                + "\",\"attachIds\":null,\"location\":\"\",\"sync\":\"false\"}");
        return reply.has("track") ? reply.getAsJsonObject("track").get("trackid").getAsString() : reply.get("homeTrackId").getAsString();
    }

    /**
     * Returns the `track` object of the detail reply as read by `user`; tests read `commentVoList`
     * and `likeVoVOList` from it.
     */
    private JsonObject detail(String track, String user) throws Exception {
        return api("10031007", "{\"trackId\":\"" + track + "\",\"userId\":\"" + user + "\"}").getAsJsonObject("track");
    }

    /**
     * Element 0 of the stub client's result is parsed as the reply body; a body that is not a JSON
     * object makes `getAsJsonObject` throw and fails the test.
     */
    private JsonObject api(String code, String body) throws Exception {
        return new JsonParser().parse(ChatPeer.post(server.httpPort, "/api/" + code, body)[0]).getAsJsonObject();
    }
}
