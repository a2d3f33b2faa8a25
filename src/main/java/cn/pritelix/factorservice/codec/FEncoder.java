/*
 * A Netty outbound encoder that writes one FBuffer as exactly the frame layout FDecoder reads.
 */
package cn.pritelix.factorservice.codec;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Writes an FBuffer as one frame: int32 length (the bytes after it), action, int32 event,
 * int32 seq, body.
 */
public class FEncoder extends MessageToByteEncoder<FBuffer> {

    @Override
    protected void encode(ChannelHandlerContext ctx, FBuffer msg, ByteBuf out) throws Exception {
        byte[] body = msg.getBody();
        int bodyLength = body == null ? 0 : body.length;
        // The length counts everything after itself. A 5-byte body gives 9 + 5 = 14, so 18 bytes
        // in all. A null or empty body gives the same 13-byte frame.
        out.writeInt(FBuffer.HEADER_LENGTH + bodyLength);
        out.writeByte(msg.getAction());
        out.writeInt(msg.getEvent());
        out.writeInt(msg.getSeq());
        if (bodyLength > 0) {
            out.writeBytes(body);
        }
    }
}
