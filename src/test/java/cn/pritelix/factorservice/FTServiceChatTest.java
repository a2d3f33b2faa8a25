/*
 * Drives FTService only through the process-wide event buses and checks what reaches the chat
 * server and other clients. Each test starts an in-process server with HTTP and chat ports,
 * creates the service under Robolectric, and points it at that server with a login-host event
 * before anything else. Users are registered over HTTP, raw ChatPeer connections act as the other
 * side, and await polls the collected events while idling the main looper, whose clock the tests
 * also advance to fire heartbeats and timeouts.
 */
package cn.pritelix.factorservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.pritelix.factorservice.codec.FBuffer;
import cn.pritelix.factorservice.codec.FDecoder;
import cn.pritelix.factorservice.codec.FEncoder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import stub.server.ChatPeer;
import stub.server.StubServer;
import xiaofei.library.hermeseventbus.HermesEventBus;

/** FTService, as the program creates it, against the embedded server stand-in and a scripted peer. */
@RunWith(RobolectricTestRunner.class)
public class FTServiceChatTest {
    private StubServer server;
    private ServiceController<FTService> service;
    /**
     * Written from whatever thread EventBus delivers on and read by the test thread, so every
     * access synchronizes on the list itself.
     */
    private final List<FTServiceEvent> results = new ArrayList<>();
    private final List<ChatPeer> peers = new ArrayList<>();

    @Subscribe
    public void onEvent(FTServiceEvent event) {
        if (!event.isToService()) {
            synchronized (results) {
                results.add(event);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // The ports are read back from chatPort and httpPort afterwards, so no fixed port is
        // needed.
        server = new StubServer(Files.createTempDirectory("im-files").toFile()).start(0, 0);
        // The test subscribes before the service is created so no result event posted from then on
        // is missed.
        EventBus.getDefault().register(this);
        service = Robolectric.buildService(FTService.class).create();
        HermesEventBus.getDefault().post(FTServiceEventBuilder.buildLoginHost("127.0.0.1:" + server.chatPort));
    }

    @After
    public void tearDown() {
        // The disconnect is posted while the service still exists, then the service is destroyed;
        // peers close before the server stops.
        HermesEventBus.getDefault().post(FTServiceEventBuilder.buildDisConnect());
        service.destroy();
        EventBus.getDefault().unregister(this);
        for (ChatPeer peer : peers) {
            peer.close();
        }
        server.stop();
    }

    /** Registers and logs in over HTTP; returns {userId, token}. */
    private String[] user(String phone) throws Exception {
        // ChatPeer.post gives back the response body in [0] and, for the login call, the token in
        // [1].
        JsonObject reg = new JsonParser().parse(ChatPeer.post(server.httpPort, "/api/10011003",
                "{\"phone\":\"" + phone + "\",\"pwd\":\"e10adc3949ba59abbe56e057f20f883e\",\"surname\":\"王\",\"name\":\"" + phone + "\",\"sex\":\"1\"}")[0]).getAsJsonObject();
        assertEquals("0000", reg.get("errCode").getAsString());
        String[] login = ChatPeer.post(server.httpPort, "/api/10011004",
                "{\"phone\":\"" + phone + "\",\"pwd\":\"e10adc3949ba59abbe56e057f20f883e\",\"type\":\"1\"}");
        String userId = new JsonParser().parse(login[0]).getAsJsonObject().get("userId").getAsString();
        assertEquals(reg.get("userId").getAsString(), userId);
        return new String[]{userId, login[1]};
    }

    private ChatPeer peer(String[] user) throws Exception {
        ChatPeer peer = new ChatPeer().connect(server.chatPort);
        peers.add(peer);
        // The peer logs in with the user's id and token; the server must answer with action 0x80,
        // the same action the silent server below returns to 0x01 requests.
        FBuffer reply = peer.request(0x01, 2, "{\"id\":\"" + user[0] + "\",\"token\":\"" + user[1] + "\"}");
        assertEquals((byte) 0x80, reply.getAction());
        return peer;
    }

    /** Runs the main looper until the app has posted the result event, or fails after 10 s. */
    private FTServiceEvent await(int event) throws InterruptedException {
        // At most 1000 passes of 10 ms make the 10 s limit; each pass first idles the main looper
        // so events posted to it get delivered.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            synchronized (results) {
                for (FTServiceEvent e : results) {
                    if (e.getEvent() == event) {
                        // The matched event is removed, so a second await for the same number
                        // needs a new event; returning right after the removal stops the iteration
                        // over the changed list.
                        results.remove(e);
                        return e;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no bus event " + event + " in " + results);
    }

    private FTServiceEvent appLogin(String[] user) throws InterruptedException {
        HermesEventBus.getDefault().post(FTServiceEventBuilder.buildLoginEvent(user[0], "e10adc3949ba59abbe56e057f20f883e", user[1]));
        return await(BusEventConst.BUS_EVENT_USER_LOGIN);
    }

    @Test
    public void loginOverTcpThenHeartbeat() throws Exception {
        String[] alice = user("13800000001");
        FTServiceEvent login = appLogin(alice);
        assertEquals(BusEventConst.BUS_RESULT_OK, login.getResult());
        assertEquals(0, server.chat.keepAlives(alice[0]));

        // Advancing the main looper's clock by 10 s fires the heartbeat; the loop then waits up to
        // 5 s of real time for the server to count exactly one.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        for (int i = 0; i < 500 && server.chat.keepAlives(alice[0]) == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, server.chat.keepAlives(alice[0]));
    }

    @Test
    public void singleChatBothWaysWithAcks() throws Exception {
        String[] alice = user("13800000001");
        String[] bob = user("13800000002");
        ChatPeer peer = peer(bob);
        appLogin(alice);

        String body = "{\"from\":" + alice[0] + ",\"to\":" + bob[0] + ",\"content\":\"你好\",\"key\":\"k1\",\"time\":20170612153045,\"type\":1,\"attach\":\"2\"}";
        HermesEventBus.getDefault().post(FTServiceEventBuilder.buildSendMsgEvents(body));
        FTServiceEvent sent = await(BusEventConst.BUS_EVENT_MESSAGE_SEND);
        assertEquals(BusEventConst.BUS_RESULT_OK, sent.getResult());
        // The body the app reports as sent, the body the peer receives and the body posted are all
        // the same text.
        assertEquals(body, sent.getBody());
        FBuffer push = peer.nextPush();
        assertEquals(0x02, push.getAction());
        assertEquals(body, ChatPeer.text(push));

        String reply = "{\"from\":" + bob[0] + ",\"to\":" + alice[0] + ",\"content\":\"hi\",\"key\":\"k2\",\"time\":20170612153100,\"type\":1}";
        assertEquals((byte) 0x80, peer.request(0x02, 1, reply).getAction());
        FTServiceEvent received = await(BusEventConst.BUS_EVENT_MESSAGE_RECEIVED);
        assertEquals(reply, received.getBody());
        // The server counts one unacknowledged push to the app until the ack below is posted.
        assertEquals(1, server.chat.unacked(alice[0]));
        // PushService acks each push so: the pushed event and seq go back to FTService.
        HermesEventBus.getDefault().post(FTServiceEventBuilder.buildResponseServer(received.getReadlyEvent(), received.getSeq()));
        // Up to 500 passes of 10 ms wait for the ack to travel from the service to the server.
        for (int i = 0; i < 500 && server.chat.unacked(alice[0]) > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, server.chat.unacked(alice[0]));
    }

    @Test
    public void groupMessageReachesTheOtherMembersAndASecondLoginKicksTheFirst() throws Exception {
        String[] alice = user("13800000001");
        String[] bob = user("13800000002");
        String[] carol = user("13800000003");
        ChatPeer bobPeer = peer(bob);
        ChatPeer carolPeer = peer(carol);
        // The group is created straight in the server's store with the three users as members, so
        // no group API call is needed.
        long group = server.store.createGroup(1, "g", Arrays.asList(Long.valueOf(alice[0]), Long.valueOf(bob[0]), Long.valueOf(carol[0]))).id;
        appLogin(alice);

        String body = "{\"from\":" + alice[0] + ",\"group\":" + group + ",\"content\":\"大家好\",\"key\":\"g1\",\"time\":1,\"type\":1,\"attach\":\"3\"}";
        HermesEventBus.getDefault().post(FTServiceEventBuilder.buildGroupMsgEvent(body));
        assertEquals(BusEventConst.BUS_RESULT_OK, await(BusEventConst.BUS_EVENT_MESSAGE_SEND).getResult());
        assertEquals(body, ChatPeer.text(bobPeer.nextPush()));
        assertEquals(body, ChatPeer.text(carolPeer.nextPush()));
        // One more idle lets any echo of alice's own group message arrive before checking that
        // none came in as a received group message.
        ShadowLooper.idleMainLooper();
        synchronized (results) {
            for (FTServiceEvent e : results) {
                assertTrue(e.toString(), e.getEvent() != BusEventConst.BUS_EVENT_GROUP_MESSAGE_RECEIVED);
            }
        }

        // A second chat connection logging in as alice must make the app report event 100 with
        // result 1.
        peer(alice);
        assertEquals(1, await(100).getResult());
    }

    @Test
    public void emptyOrUnknownLoginIsRefused() throws Exception {
        // An empty user id with no password or token is refused before any user exists.
        HermesEventBus.getDefault().post(FTServiceEventBuilder.buildLoginEvent("", null, null));
        assertEquals(BusEventConst.BUS_RESULT_FAILED, await(BusEventConst.BUS_EVENT_USER_LOGIN).getResult());

        String[] alice = user("13800000001");
        // A wrong token and an unknown user id both fail, and the correct login still succeeds
        // afterwards on the same service.
        assertEquals(BusEventConst.BUS_RESULT_FAILED, appLogin(new String[]{alice[0], "not-the-token"}).getResult());
        assertEquals(BusEventConst.BUS_RESULT_FAILED, appLogin(new String[]{"999999", alice[1]}).getResult());
        assertEquals(BusEventConst.BUS_RESULT_OK, appLogin(alice).getResult());
    }

    /** A chat server that answers the user requests but never a message. */
    @Test
    public void sendWithNoReplyTimesOutIntoTheFailedResult() throws Exception {
        NioEventLoopGroup group = new NioEventLoopGroup(1);
        Channel silent = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new FDecoder(), new FEncoder(), new SimpleChannelInboundHandler<FBuffer>() {
                            @Override
                            protected void messageReceived(ChannelHandlerContext ctx, FBuffer msg) {
                                // Only action 0x01 is answered, with 0x80 and the request's own
                                // event and seq; everything else, including the message sent
                                // below, gets no reply.
                                if (msg.getAction() == 0x01) {
                                    ctx.writeAndFlush(new FBuffer((byte) 0x80, msg.getEvent(), msg.getSeq()));
                                }
                            }
                        });
                    }
                }).bind("127.0.0.1", 0).sync().channel();
        try {
            HermesEventBus.getDefault().post(FTServiceEventBuilder.buildLoginHost("127.0.0.1:" + ((InetSocketAddress) silent.localAddress()).getPort()));
            // The silent server accepts any credentials, so a made-up id and token log in.
            assertEquals(BusEventConst.BUS_RESULT_OK, appLogin(new String[]{"42", "t"}).getResult());
            String body = "{\"from\":42,\"to\":7,\"content\":\"hi\",\"key\":\"k3\",\"time\":1,\"type\":1}";
            HermesEventBus.getDefault().post(FTServiceEventBuilder.buildSendMsgEvents(body));
            ShadowLooper.idleMainLooper();
            synchronized (results) {
                results.clear();
            }
            // After 9 s of looper time there is no send result yet; one more second reaches the
            // timeout, which posts a timeout event with result 2 and then the failed send result
            // carrying the original body.
            ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
            assertNull(pending(BusEventConst.BUS_EVENT_MESSAGE_SEND));

            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            FTServiceEvent timeout = await(BusEventConst.BUS_EVENT_MESSAGE_SEND_TIME_OUT);
            assertEquals(2, timeout.getResult());
            FTServiceEvent failed = await(BusEventConst.BUS_EVENT_MESSAGE_SEND);
            assertEquals(BusEventConst.BUS_RESULT_FAILED, failed.getResult());
            assertEquals(body, failed.getBody());
        } finally {
            silent.close();
            group.shutdownGracefully();
        }
    }

    /**
     * Peeks without removing, idling or waiting, unlike await, so it reports only what has already
     * arrived.
     */
    private FTServiceEvent pending(int event) {
        synchronized (results) {
            for (FTServiceEvent e : results) {
                if (e.getEvent() == event) {
                    return e;
                }
            }
        }
        return null;
    }
}
