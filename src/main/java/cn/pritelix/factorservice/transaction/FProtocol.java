/*
 * Wraps a FBuffer without copying it, so changes made through getFBuffer show in every view of
 * that frame. Decides the direction, builds the event:seq key used to pair a request with its
 * reply, and builds empty reply frames.
 */
package cn.pritelix.factorservice.transaction;

import cn.pritelix.factorservice.codec.FBuffer;

import java.nio.charset.Charset;

/**
 * A parsed view of one FBuffer. A frame is a response when bit 7 of its action byte is set; a
 * request and its response share the key event:seq.
 */
public class FProtocol {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final FBuffer buffer;

    private FProtocol(FBuffer buffer) {
        this.buffer = buffer;
    }

    public static FProtocol newInstance(FBuffer buffer) {
        return new FProtocol(buffer);
    }

    public FBuffer getFBuffer() {
        return buffer;
    }

    public boolean isRequest() {
        // Example: 0x81 & 0x80 = 0x80, so 0x81 is a response; 0x01 & 0x80 = 0, so 0x01 is a
        // request.
        return (buffer.getAction() & 0x80) == 0;
    }

    public String getKey() {
        // Event 3 and seq 7 give "3:7". A response built by buildResponsBuffer keeps the event and
        // seq, so it produces the same key.
        return buffer.getEvent() + ":" + buffer.getSeq();
    }

    /** The body as UTF-8 text, "" when there is none. */
    public String getBodyString() {
        byte[] body = buffer.getBody();
        // Decodes as UTF-8 whatever the platform default charset is.
        return body == null ? "" : new String(body, UTF8);
    }

    /** A response to this frame: the result in the action byte, the same event and seq, no body. */
    public FBuffer buildResponsBuffer(byte result) {
        return new FBuffer(result, buffer.getEvent(), buffer.getSeq());
    }
}
