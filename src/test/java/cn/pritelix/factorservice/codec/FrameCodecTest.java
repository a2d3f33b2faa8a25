/*
 * Runs encoded frames through an EmbeddedChannel holding ChannelBoundHandler, FDecoder, FEncoder
 * and BufferReceivedHandler, so an outbound write comes back as raw bytes and inbound bytes come
 * out as FProtocol messages handed to the callback. encode makes a frame with the real encoder,
 * and each test feeds those bytes back in split, joined or corrupted form. The received list is
 * created fresh for each test instance, and it is the only place decoded messages land.
 */
package cn.pritelix.factorservice.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import cn.pritelix.factorservice.connection.BufferReceivedHandler;
import cn.pritelix.factorservice.connection.ChannelBoundHandler;
import cn.pritelix.factorservice.connection.FTChannelInitializer;
import cn.pritelix.factorservice.connection.IChannelCallback;
import cn.pritelix.factorservice.transaction.FProtocol;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Frames through the handlers that FTChannelInitializer puts in each channel, in its order. */
public class FrameCodecTest {
    /**
     * Filled only by the callback's onMessageReceived, so its size counts the messages the
     * pipeline delivered.
     */
    private final List<FProtocol> received = new ArrayList<>();
    private EmbeddedChannel channel;

    @Before
    public void setUp() {
        IChannelCallback callback = new IChannelCallback() {
            public void onConnected(ChannelHandlerContext ctx) { }
            public void onDisconnected(ChannelHandlerContext ctx) { }
            public void onMessageReceived(FProtocol msg) { received.add(msg); }
        };
        FTChannelInitializer initializer = new FTChannelInitializer(callback);
        // The same callback goes to ChannelBoundHandler and, through the initializer, to
        // BufferReceivedHandler. FEncoder sits on the outbound side, so writeOutbound turns an
        // FBuffer into bytes that readOutbound returns.
        channel = new EmbeddedChannel(new ChannelBoundHandler(callback), new FDecoder(), new FEncoder(),
                new BufferReceivedHandler(initializer));
    }

    private byte[] encode(byte action, int event, int seq, String body) {
        FBuffer buf = new FBuffer(action, event, seq);
        // A null body leaves the FBuffer without one, which gives the 13-byte, header-only frame
        // asserted in framesJoinedInOneReadEachComeOut.
        if (body != null) {
            buf.setBody(body.getBytes(Charset.forName("UTF-8")));
        }
        channel.writeOutbound(buf);
        ByteBuf out = channel.readOutbound();
        byte[] bytes = new byte[out.readableBytes()];
        out.readBytes(bytes);
        return bytes;
    }

    @Test
    public void frameSplitAcrossReadsComesBackWhole() {
        byte[] frame = encode((byte) 0x02, 1, 42, "{\"content\":\"你好\",\"key\":\"k1\"}");
        // The frame is split at 3 and at 13 bytes. The first read stops inside the 4-byte length
        // field and the second ends exactly at the end of the 13-byte header, so the decoder must
        // keep both pieces until the body arrives.
        channel.writeInbound(Unpooled.wrappedBuffer(frame, 0, 3));
        channel.writeInbound(Unpooled.wrappedBuffer(frame, 3, 10));
        assertEquals(0, received.size());
        channel.writeInbound(Unpooled.wrappedBuffer(frame, 13, frame.length - 13));

        assertEquals(1, received.size());
        FProtocol p = received.get(0);
        assertEquals(2, p.getFBuffer().getAction());
        assertEquals(1, p.getFBuffer().getEvent());
        assertEquals(42, p.getFBuffer().getSeq());
        assertEquals("{\"content\":\"你好\",\"key\":\"k1\"}", p.getBodyString());
        assertEquals(true, p.isRequest());
    }

    @Test
    public void framesJoinedInOneReadEachComeOut() {
        byte[] ack = encode((byte) 0x80, 1, 7, null);
        byte[] keepAlive = encode((byte) 0x01, 3, 8, "keepAliveServer");
        // Pins the layout: a 4-byte big-endian length of 9 that counts what follows it (the action
        // byte 0x80, then event 1 and seq 7 as 4-byte ints), with no body bytes.
        assertArrayEquals(new byte[]{0, 0, 0, 9, (byte) 0x80, 0, 0, 0, 1, 0, 0, 0, 7}, ack);

        // Both frames arrive in one buffer, so the decoder must emit two messages from a single
        // read.
        channel.writeInbound(Unpooled.wrappedBuffer(ack, keepAlive));

        assertEquals(2, received.size());
        FProtocol response = received.get(0);
        assertFalse(response.isRequest());
        assertEquals("", response.getBodyString());
        // The key is the event and the seq joined by a colon, which is the form
        // FTransactionManager matches a response on.
        assertEquals("1:7", response.getKey());
        assertEquals("keepAliveServer", received.get(1).getBodyString());
        assertEquals("3:8", received.get(1).getKey());
    }

    @Test
    public void badLengthClosesTheChannel() {
        try {
            // The length field declares 2, fewer than the 9 that even a frame without a body
            // declares, so the decoder treats the frame as corrupt.
            channel.writeInbound(Unpooled.wrappedBuffer(new byte[]{0, 0, 0, 2, 1, 1}));
        } catch (Exception expected) {
            // the decoder reports the corrupt frame
        }
        // Whether or not writeInbound threw, the channel ends closed, nothing was delivered and
        // nothing is left in the inbound queue.
        assertFalse(channel.isOpen());
        assertEquals(0, received.size());
        assertNull(channel.readInbound());
    }
}
