/*
 * Runs each UI job test against a fresh embedded StubServer whose HTTP and chat ports are pushed
 * into the app's settings: the im.api and proxy system properties, and the saved loginHost.
 * startServer must run before any step. It resets the app's local store and the default EventBus,
 * registers the test so the service's outgoing FTServiceEvents collect in busEvents, then creates
 * FTService. Tests block in waitUntil, which alternately drains the main looper and polls;
 * awaitBus and awaitStarted are built on it. stopServer tears things down in roughly reverse order
 * and clears the JVM-wide properties so the next test can set its own.
 */
package com.pritelix.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import cn.pritelix.factorservice.FTService;
import cn.pritelix.factorservice.FTServiceEvent;
import cn.pritelix.factorservice.SharedPrefUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import stub.server.ChatPeer;
import stub.server.StubServer;
import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * Jobs run as a user would: the app's screens under Robolectric against the embedded server
 * stand-in, with the settings (im.api, the proxy, the login host) pointing at it, and FTService
 * created as the program creates it.
 */
public abstract class JobTestBase {
    protected StubServer server;
    protected Context context;
    protected ServiceController<FTService> chatService;
    /**
     * Filled by onEvent on whichever thread posts the event and drained by awaitBus on the test
     * thread, so every access locks the list.
     */
    protected final List<FTServiceEvent> busEvents = new ArrayList<>();
    /**
     * Chat connections opened by subclasses; stopServer closes each one before the server stops.
     */
    protected final List<ChatPeer> peers = new ArrayList<>();

    @Subscribe
    public void onEvent(FTServiceEvent event) {
        // Events for which isToService is true are skipped, so awaitBus only ever finds events
        // going the other way.
        if (!event.isToService()) {
            synchronized (busEvents) {
                busEvents.add(event);
            }
        }
    }

    @Before
    public void startServer() throws Exception {
        // A new temporary folder per test, so files uploaded in one test never show up in another.
        server = new StubServer(Files.createTempDirectory("im-files").toFile()).start(0, 0);
        System.setProperty("im.api", "http://127.0.0.1:" + server.httpPort);
        // With the standard proxy properties set, java.net HTTP requests to any host are routed to
        // the server's HTTP port, not only those built from im.api.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.httpPort));
        context = RuntimeEnvironment.getApplication();
        // A fresh local store for each test: the app keeps its database helper in statics.
        FeedSteps.freshLocalStore();
        // Saved before the service is built at the end of this method, so the service and login
        // code find this test's chat port.
        SharedPrefUtil.saveString(context, "loginHost", "127.0.0.1:" + server.chatPort);
        // A new default bus for each test: the old one keeps earlier tests' screens and posts to
        // the main looper of its own test, so events from other threads would never arrive.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        EventBus.getDefault().register(this);
        chatService = Robolectric.buildService(FTService.class).create();
    }

    @After
    public void stopServer() throws InterruptedException {
        // The disconnect is posted while the service still exists; destroying it first would leave
        // nothing to handle the request.
        HermesEventBus.getDefault().post(cn.pritelix.factorservice.FTServiceEventBuilder.buildDisConnect());
        chatService.destroy();
        EventBus.getDefault().unregister(this);
        for (ChatPeer peer : peers) {
            peer.close();
        }
        // Peers are closed before the server stops, so they do not see the server drop them
        // mid-session.
        server.stop();
        // Delivers bus events still queued for the main thread (the disconnect's come a moment
        // later): dropped with the looper's queue, they would leave EventBus waiting on them and
        // the next test's main-thread events unsent.
        Thread.sleep(100);
        // Runs after the sleep so that the disconnect's late main-thread events are delivered in
        // this test rather than lost with the looper.
        ShadowLooper.idleMainLooper();
        // System properties are shared by the whole JVM, so leaving them set would point later
        // tests at this test's stopped ports.
        System.clearProperty("im.api");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper until the condition holds, or fails after 10 s. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // 1000 rounds with a 10 ms sleep give the roughly 10 s limit, plus whatever time idling
        // and the condition take.
        for (int i = 0; i < 1000; i++) {
            // The looper is idled before each check, so main-thread work posted by background
            // threads (server replies, bus deliveries) has run when the condition is read.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The bus result event the app got, waiting for it. */
    protected FTServiceEvent awaitBus(final int event) throws Exception {
        // A one-element array lets the anonymous Callable hand back the match, since it cannot
        // assign a local variable.
        final FTServiceEvent[] found = new FTServiceEvent[1];
        waitUntil("bus event " + event, new Callable<Boolean>() {
            public Boolean call() {
                synchronized (busEvents) {
                    for (FTServiceEvent e : busEvents) {
                        if (e.getEvent() == event) {
                            // The matched event is removed so that a second awaitBus for the same
                            // code waits for a new event. Returning right after the removal keeps
                            // the for-each loop from going on over a modified list.
                            busEvents.remove(e);
                            found[0] = e;
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The activity that the given one started next, waiting for it. */
    protected static Intent awaitStarted(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil("an activity started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity consumes the intent it returns, so a later check or
                // awaitStarted will not see the same start again.
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A user registered over the API; returns its id. */
    protected String register(String phone, String password, String name) throws Exception {
        // The password is sent as MD5Utils.encode of the plain text, the surname is always 王, and
        // sex is always "1". A name of "小明" therefore appears in the app as "王小明". Only element 0
        // of ChatPeer.post's result, the reply body, is parsed.
        JsonObject reply = new JsonParser().parse(ChatPeer.post(server.httpPort, "/api/10011003",
                "{\"phone\":\"" + phone + "\",\"pwd\":\"" + com.pritelix.im.utils.MD5Utils.encode(password)
                        + "\",\"surname\":\"王\",\"name\":\"" + name + "\",\"sex\":\"1\"}")[0]).getAsJsonObject();
        // Any errCode other than "0000", for example from registering the same phone twice in one
        // test, fails the test here.
        assertEquals("0000", reply.get("errCode").getAsString());
        return reply.get("userId").getAsString();
    }
}
