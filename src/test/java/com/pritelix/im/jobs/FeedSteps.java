/*
 * Drives the app's screens under Robolectric for the tests of the feed and child records, which
 * share these steps. Each step acts on a live screen by clicking, typing or handing back a result,
 * then waits for what that screen does next. The view lookups walk the view tree or ask a list's
 * adapter for a row. The local store lives in statics, so freshLocalStore has to run before a test
 * relies on a new install. logIn has to come before any screen that reads the stored session.
 */
package com.pritelix.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.pritelix.im.activity.BaiduMapActivity;
import com.pritelix.im.activity.LoginOneActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.db.LiteDbHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Steps the dynamics and child record jobs share: log in, pick a photo and a place, tap sheets and rows. */
final class FeedSteps {
    private FeedSteps() {
    }

    /**
     * Starts the app's local store empty, as on a new install: its database helper lives in
     * statics, which outlive a test in this JVM.
     */
    static void freshLocalStore() throws Exception {
        // Both statics are cleared before anything uses them. getDeclaredField throws
        // NoSuchFieldException if either name is not present, so the test fails before it starts.
        for (String name : new String[]{"liteOrm", "dbHelper"}) {
            java.lang.reflect.Field field = LiteDbHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Logs in through the login screen, which stores the user, the session and the family. */
    static void logIn(String phone) throws Exception {
        // The user must already exist on the server, and the password is always "123456".
        // awaitStarted returns once the login screen has started its next screen.
        LoginOneActivity login = Robolectric.buildActivity(LoginOneActivity.class).setup().get();
        JobTestBase.type(login, R.id.et_name, phone);
        JobTestBase.type(login, R.id.et_pwt, "123456");
        login.findViewById(R.id.bt_login).performClick();
        JobTestBase.awaitStarted(login);
    }

    /** Taps the grid's add cell, "从相册选择" in the sheet, and answers the picker with a new JPEG. */
    static void pickPhoto(Activity screen, AdapterView<?> grid) throws Exception {
        // The add cell is the adapter's last position, so for a grid that holds two photos it is
        // position 2 (count 3 minus 1).
        View add = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
        add.findViewById(R.id.iv_img_add).performClick();
        tapSheet("从相册选择");
        Intent picker = JobTestBase.awaitStarted(screen);
        // The tap on the sheet must open the image picker; any other screen stops the test here.
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());
        // A real 64×48 JPEG is written to disk, so the screen's compression step has an actual
        // file to read.
        File photo = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ImageItem item = new ImageItem();
        item.path = photo.getPath();
        item.name = photo.getName();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // The count is taken before the result is delivered, so the wait passes only after at
        // least one new compressed file appears. If compression never succeeds, the wait never
        // passes.
        final int compressed = compressed(screen).size();
        shadowOf(screen).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        JobTestBase.waitUntil("the photo compressed", () -> compressed(screen).size() > compressed);
    }

    /** The compressed files the screen holds for 发布 (its flist, filled when compression succeeds). */
    static List<File> compressed(Activity screen) {
        // The private field is read by reflection. A renamed field fails the test.
        return org.robolectric.util.ReflectionHelpers.getField(screen, "flist");
    }

    /** Taps the place entry and confirms a place typed into the map screen. */
    static void pickPlace(Activity screen, String place) throws Exception {
        screen.findViewById(R.id.tv_address).performClick();
        Intent map = JobTestBase.awaitStarted(screen);
        // The map screen is built from the intent the entry started, and its result code and data
        // are handed back to the caller unchanged.
        BaiduMapActivity picker = Robolectric.buildActivity(BaiduMapActivity.class, map).setup().get();
        JobTestBase.type(picker, R.id.et_loc_title, place);
        picker.findViewById(R.id.bt_loc_ok).performClick();
        shadowOf(screen).receiveResult(map, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the button with this title in the action sheet shown last. */
    static void tapSheet(String title) {
        // Only the most recent dialog is searched. If no dialog was shown, this fails with a
        // NullPointerException.
        Dialog sheet = ShadowDialog.getLatestDialog();
        View button = find(sheet.getWindow().getDecorView(), title);
        if (button == null) {
            throw new AssertionError("no \"" + title + "\" in the sheet");
        }
        button.performClick();
    }

    /**
     * The search is depth-first: the view itself is checked first, then its children in order. The
     * first view whose whole text equals the given text wins, and null means no match.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view the list's adapter builds for a row (headers counted out). */
    static View row(AdapterView<?> list, int position) {
        // Unwrapping the header adapter makes position 0 the first data row, even when the list
        // has headers.
        Adapter adapter = list.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter.getView(position, null, (ViewGroup) list);
    }

    /**
     * Whether the list shows exactly these entries (tv_msg of each row, in order); screens show
     * their local copy first, which may still hold other entries.
     */
    static boolean shows(AdapterView<?> list, String... entries) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // A missing adapter or a different row count fails at once. The caller can poll until the
        // screen swaps its local copy for the server's.
        if (adapter == null || adapter.getCount() != entries.length) {
            return false;
        }
        for (int i = 0; i < entries.length; i++) {
            // Rows are compared in order by their tv_msg text. For example, entries ("a", "b")
            // match only if row 0 shows "a" and row 1 shows "b".
            if (!entries[i].equals(text(row(list, i), R.id.tv_msg))) {
                return false;
            }
        }
        return true;
    }

    static String text(View row, int id) {
        // The id must name a TextView in the row. Otherwise the cast or a null lookup throws.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
