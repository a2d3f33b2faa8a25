/*
 * Connects a Netty client to a local port and uses FDecoder and FEncoder for frames. It sorts each
 * incoming FBuffer into one of two queues by the 0x80 bit of its action: frames with the bit clear
 * go to pushes, and frames with it set go to replies. request sends a frame and blocks on the
 * replies queue, so it takes whichever reply arrives first rather than matching sequence numbers.
 * connect must run before request, and close shuts down the single-thread event loop.
 */
package stub.server;

import cn.pritelix.factorservice.codec.FBuffer;
import cn.pritelix.factorservice.codec.FDecoder;
import cn.pritelix.factorservice.codec.FEncoder;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** A second user for tests: a scripted chat client over the app's codec; it acks every push. */
public class ChatPeer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Filled on the event loop thread and drained by test threads through timed polls.
     */
    public final BlockingQueue<FBuffer> pushes = new LinkedBlockingQueue<>();
    public final BlockingQueue<FBuffer> replies = new LinkedBlockingQueue<>();
    /**
     * Starts at 1 and increments once per request, so the first request carries seq 1 and the
     * second carries seq 2.
     */
    private final AtomicInteger seq = new AtomicInteger(1);
    private final NioEventLoopGroup group = new NioEventLoopGroup(1);
    private Channel channel;

    public ChatPeer connect(int port) throws InterruptedException {
        // sync blocks until the TCP connect completes and rethrows if it fails, so channel is set
        // once this returns.
        channel = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new FDecoder(), new FEncoder(), new SimpleChannelInboundHandler<FBuffer>() {
                            @Override
                            protected void messageReceived(ChannelHandlerContext ctx, FBuffer msg) {
                                if ((msg.getAction() & 0x80) == 0) {
                                    pushes.add(msg);
                                    // Every push except one with action 0x64 is answered with an
                                    // action 0x80 frame that echoes its event and seq.
                                    if (msg.getAction() != 0x64) {
                                        ctx.writeAndFlush(new FBuffer((byte) 0x80, msg.getEvent(), msg.getSeq()));
                                    }
                                } else {
                                    replies.add(msg);
                                }
                            }
                        });
                    }
                }).connect("127.0.0.1", port).sync().channel();
        return this;
    }

    /** Sends a request and waits for its reply. */
    public FBuffer request(int action, int event, String body) throws InterruptedException {
        FBuffer buf = new FBuffer((byte) action, event, seq.getAndIncrement());
        buf.setBody(body.getBytes(UTF8));
        channel.writeAndFlush(buf);
        // Returns null if no reply arrives within five seconds.
        return replies.poll(5, TimeUnit.SECONDS);
    }

    public FBuffer nextPush() throws InterruptedException {
        return pushes.poll(5, TimeUnit.SECONDS);
    }

    public void close() {
        group.shutdownGracefully();
    }

    public static String text(FBuffer buf) {
        // A frame with no body yields an empty string rather than null.
        return buf.getBody() == null ? "" : new String(buf.getBody(), UTF8);
    }

    /** POSTs a JSON body to the stand-in's HTTP API; returns the reply and the Set-Cookie token. */
    public static String[] post(int port, String path, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        http.getOutputStream().write(json.getBytes(UTF8));
        String reply = new String(HttpApi.read(http.getInputStream()), UTF8);
        String cookie = http.getHeaderField("Set-Cookie");
        // Keeps the text between the first '=' and the first ';', so "t=abc; Path=/" gives "abc".
        // A missing header gives null.
        return new String[]{reply, cookie == null ? null : cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';'))};
    }
}
