/*
 * Boots the app under Robolectric as a launcher tap would and reports where it ends up. It prints
 * the test server's ports, the class of the screen that stays open, and that screen's visible
 * texts. start resolves the launch intent and open builds each activity through setup(). The loop
 * follows each screen that finishes at once to the one it started, and print then walks the final
 * view tree.
 */
package com.pritelix.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelix.im.activity.LoginOneActivity;
import com.pritelix.im.jobs.JobTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the server stand-in, boots the app under Robolectric as the
 * launcher intent does (its Application, then the launcher activity) with the settings pointing at
 * the stand-in, and prints the screen that shows with its visible texts. Nothing is saved from an
 * earlier run, so it is the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends JobTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: http://127.0.0.1:" + server.httpPort + ", chat 127.0.0.1:" + server.chatPort);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = open(intent);
        // a screen that finishes at once hands on to the one it started
        for (Intent next; screen.isFinishing() && (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            screen = open(next);
        }
        System.out.println("screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        assertEquals(LoginOneActivity.class, screen.getClass());
    }

    private static Activity open(Intent intent) throws Exception {
        // The class is loaded from the intent's component name, so the intent must name an
        // explicit component. setup() takes the activity through create, start and resume and
        // makes it visible.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Each shown text of the view tree, a hint in brackets where a field is empty. */
    private static void print(View view) {
        // A hidden view is skipped together with all its children, since isShown is false when the
        // view or any ancestor is not visible.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A field's text wins over its hint, and a TextView with neither prints nothing.
            if (!TextUtils.isEmpty(text.getText())) {
                System.out.println("  " + text.getText());
            } else if (!TextUtils.isEmpty(text.getHint())) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so the output follows the layout depth first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
