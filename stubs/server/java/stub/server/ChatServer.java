package stub.server;

import cn.pritelix.factorservice.codec.FBuffer;
import cn.pritelix.factorservice.codec.FDecoder;
import cn.pritelix.factorservice.codec.FEncoder;
import cn.pritelix.factorservice.transaction.FProtocol;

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
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in server, chat part: the app's TCP protocol over its own codec classes. Logs users in with
 * the token of their HTTP login, answers heartbeats, routes single chats to the target user (or
 * keeps them while that user is offline, for the HTTP API to hand over: {@link #takeOffline}),
 * fans group and family messages out to the members in the store, pushes with acks (unacked
 * pushes are kept the same way), and kicks an older connection of the same user with 0x64.
 */
public class ChatServer {
    static final byte USER = 0x01, MESSAGE = 0x02, GROUP = 0x03, SYSTEM = 0x04, FAMILY_FRIEND = 0x05,
            FAMILY_GROUP = 0x06, FAMILY_IN = 0x07, OTHER_LOGIN = 0x64;
    static final byte OK = (byte) 0x80, ERROR = (byte) 0x81, NOT_EXIST = (byte) 0x82, ILLEGAL = (byte) 0x84;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static class Session {
        final String userId;
        final Channel channel;
        final AtomicInteger pushSeq = new AtomicInteger(1);
        final Map<String, FBuffer> pending = new LinkedHashMap<>();
        int keepAlives;

        Session(String userId, Channel channel) {
            this.userId = userId;
            this.channel = channel;
        }
    }

    private final Store store;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<Channel, Session> byChannel = new ConcurrentHashMap<>();
    private final Map<String, Deque<FBuffer>> offline = new ConcurrentHashMap<>();
    private NioEventLoopGroup boss, workers;
    private Channel server;

    public ChatServer(Store store) {
        this.store = store;
    }

    public int start(String host, int port) throws InterruptedException {
        boss = new NioEventLoopGroup(1);
        workers = new NioEventLoopGroup();
        server = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new FDecoder(), new FEncoder(), new IdleStateHandler(60, 0, 0),
                                new Handler());
                    }
                }).bind(host, port).sync().channel();
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    public void stop() {
        if (server != null) {
            server.close().awaitUninterruptibly();
            boss.shutdownGracefully();
            workers.shutdownGracefully();
        }
    }

    /** Heartbeats received on the user's current connection. */
    public synchronized int keepAlives(String userId) {
        Session session = sessions.get(userId);
        return session == null ? 0 : session.keepAlives;
    }

    /** Pushes sent to the user's current connection and not acked yet. */
    public synchronized int unacked(String userId) {
        Session session = sessions.get(userId);
        return session == null ? 0 : session.pending.size();
    }

    /** Whether the user is logged in over a chat connection now. */
    public boolean online(String userId) {
        return sessions.containsKey(userId);
    }

    /** A system notice (action 0x04) to a user, as the HTTP API's actions send them. */
    public void notify(long userId, JsonObject notice) {
        push(String.valueOf(userId), SYSTEM, notice.toString());
    }

    private synchronized void push(String userId, byte action, String body) {
        FBuffer buf = new FBuffer(action, 1, 0);
        buf.setBody(body.getBytes(UTF8));
        Session session = sessions.get(userId);
        if (session == null) {
            Deque<FBuffer> queue = offline.get(userId);
            if (queue == null) {
                offline.put(userId, queue = new ArrayDeque<>());
            }
            queue.add(buf);
        } else {
            send(session, buf);
        }
    }

    private void send(Session session, FBuffer buf) {
        buf.setSeq(session.pushSeq.getAndIncrement());
        if (buf.getAction() != OTHER_LOGIN) {
            session.pending.put(FProtocol.newInstance(buf).getKey(), buf);
        }
        session.channel.writeAndFlush(buf);
    }

    private static FBuffer reply(FProtocol request, byte result, String body) {
        FBuffer buf = request.buildResponsBuffer(result);
        if (body != null && !body.isEmpty()) {
            buf.setBody(body.getBytes(UTF8));
        }
        return buf;
    }

    private synchronized FBuffer login(Channel channel, FProtocol request) {
        String id;
        try {
            JsonObject body = new JsonParser().parse(request.getBodyString()).getAsJsonObject();
            id = body.get("id").getAsString();
            if (!id.matches("\\d+") || !store.tokenOf(id, body.has("token") ? body.get("token").getAsString() : null)) {
                throw new IllegalArgumentException("unknown user or token");
            }
        } catch (RuntimeException e) {
            return reply(request, ILLEGAL, "{\"errMsg\":\"login refused\"}");
        }
        Session old = sessions.get(id);
        if (old != null && old.channel == channel) {
            return reply(request, OK, "{\"id\":\"" + id + "\"}");
        }
        Session current = byChannel.remove(channel);
        if (current != null) {
            logout(current);
        }
        if (old != null) {
            logout(old);
            FBuffer kick = new FBuffer(OTHER_LOGIN, 1, 0);
            kick.setBody(("{\"id\":\"" + id + "\"}").getBytes(UTF8));
            send(old, kick);
            old.channel.close();
        }
        Session session = new Session(id, channel);
        sessions.put(id, session);
        byChannel.put(channel, session);
        channel.writeAndFlush(reply(request, OK, "{\"id\":\"" + id + "\"}"));
        return null;
    }

    /** Takes what was kept for a user while offline, oldest first; the caller hands it over. */
    public synchronized List<FBuffer> takeOffline(String userId) {
        Deque<FBuffer> queue = offline.remove(userId);
        return queue == null ? new ArrayList<FBuffer>() : new ArrayList<>(queue);
    }

    /** Unacked pushes of a session that ends go back to the user's queue, ahead of newer ones. */
    private synchronized void logout(Session session) {
        byChannel.remove(session.channel);
        if (sessions.remove(session.userId, session) && !session.pending.isEmpty()) {
            Deque<FBuffer> queue = new ArrayDeque<>(session.pending.values());
            Deque<FBuffer> later = offline.get(session.userId);
            if (later != null) {
                queue.addAll(later);
            }
            offline.put(session.userId, queue);
        }
    }

    /** Routes one chat body to its receivers, the sender left out; false if a target is unknown. */
    private boolean route(byte action, String sender, JsonObject body) {
        Set<Long> to;
        switch (action) {
            case MESSAGE:
                to = new java.util.HashSet<>();
                to.add(body.get("to").getAsLong());
                // The receiver's app alerts (state 1) unless the receiver muted this friend.
                Map<Long, JsonObject> kept = store.friends.get(body.get("to").getAsLong());
                JsonObject friend = kept == null ? null : kept.get(Long.parseLong(sender));
                if (friend != null && (!friend.has("messagestate") || friend.get("messagestate").getAsInt() != 0)) {
                    body.addProperty("state", 1);
                }
                break;
            case GROUP:
                to = store.groupUsers(body.get("group").getAsLong(), Store.GROUP_USERS);
                break;
            case FAMILY_GROUP:
                to = store.groupUsers(body.get("group").getAsLong(), Store.GROUP_HOMES);
                break;
            case FAMILY_IN:
                to = store.homeMembers(body.get("tohome").getAsLong());
                break;
            case FAMILY_FRIEND:
                to = store.homeMembers(body.get("tohome").getAsLong());
                Set<Long> own = store.homeMembers(body.get("fromhome").getAsLong());
                if (to == null || own == null) {
                    return false;
                }
                to.addAll(own);
                break;
            default:
                return false;
        }
        if (to == null) {
            return false;
        }
        for (Long user : to) {
            if (!String.valueOf(user).equals(sender)) {
                push(String.valueOf(user), action, body.toString());
            }
        }
        return true;
    }

    private FBuffer handle(Channel channel, FProtocol request) {
        FBuffer buf = request.getFBuffer();
        Session session = byChannel.get(channel);
        if (buf.getAction() == USER) {
            switch (buf.getEvent()) {
                case 1:
                    return reply(request, OK, UUID.randomUUID().toString());
                case 2:
                    return login(channel, request);
                case 3:
                    if (session != null) {
                        synchronized (this) {
                            session.keepAlives++;
                        }
                    }
                    return reply(request, OK, null);
                case 4:
                    String id = request.getBodyString().trim();
                    return reply(request, OK, "{\"id\":\"" + id + "\",\"online\":" + sessions.containsKey(id) + "}");
                default:
                    return reply(request, ERROR, null);
            }
        }
        String echo = request.getBodyString();
        if (buf.getEvent() != 1) {
            return reply(request, ERROR, echo);
        }
        if (session == null) {
            return reply(request, ILLEGAL, echo);
        }
        try {
            JsonObject body = new JsonParser().parse(echo).getAsJsonObject();
            return reply(request, route(buf.getAction(), session.userId, body) ? OK : NOT_EXIST, echo);
        } catch (RuntimeException e) {
            return reply(request, ERROR, echo);
        }
    }

    private class Handler extends SimpleChannelInboundHandler<FBuffer> {
        @Override
        protected void messageReceived(ChannelHandlerContext ctx, FBuffer msg) {
            FProtocol protocol = FProtocol.newInstance(msg);
            if (!protocol.isRequest()) {
                Session session = byChannel.get(ctx.channel());
                if (session != null) {
                    synchronized (ChatServer.this) {
                        session.pending.remove(protocol.getKey());
                    }
                }
                return;
            }
            FBuffer reply = handle(ctx.channel(), protocol);
            if (reply != null) {
                ctx.writeAndFlush(reply);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            Session session = byChannel.get(ctx.channel());
            if (session != null) {
                logout(session);
            }
            super.channelInactive(ctx);
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof IdleStateEvent) {
                ctx.close();
            } else {
                super.userEventTriggered(ctx, evt);
            }
        }
    }
}
