/*
 * A Netty inbound decoder that turns the byte stream into FBuffer messages for the next handler.
 * It loops over the accumulated buffer until less than a whole frame remains.
 */
package cn.pritelix.factorservice.codec;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

/**
 * Reads the frames that FEncoder writes, one FBuffer per whole frame; a frame split across reads
 * waits for its remaining bytes, and several frames in one read each come out.
 */
public class FDecoder extends ByteToMessageDecoder {
    /**
     * Caps the length field at 1 MiB, so a damaged header cannot make the decoder wait for, or
     * allocate, an enormous body.
     */
    public static final int MAX_FRAME_LENGTH = 1024 * 1024;

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        while (in.readableBytes() >= 4) {
            // getInt peeks without moving the reader index, so an incomplete frame leaves the
            // buffer untouched for the next call.
            int length = in.getInt(in.readerIndex());
            // A length below 9 cannot hold action, event and seq. The stream cannot be realigned
            // after a bad length, so all input is dropped, the channel is closed and the exception
            // is thrown.
            if (length < FBuffer.HEADER_LENGTH || length > MAX_FRAME_LENGTH) {
                in.skipBytes(in.readableBytes());
                ctx.close();
                throw new CorruptedFrameException("bad frame length " + length);
            }
            // Example: length 14 needs 18 readable bytes, which are 4 for the length, 9 for the
            // header and 5 for the body.
            if (in.readableBytes() < 4 + length) {
                return;
            }
            in.skipBytes(4);
            FBuffer buf = new FBuffer(in.readByte(), in.readInt(), in.readInt());
            int bodyLength = length - FBuffer.HEADER_LENGTH;
            if (bodyLength > 0) {
                byte[] body = new byte[bodyLength];
                in.readBytes(body);
                buf.setBody(body);
            }
            out.add(buf);
        }
    }
}
