/*
 * Plain mutable state for one frame. FDecoder fills it from the wire, FEncoder writes it back out,
 * and FProtocol wraps it to read the direction, the request key and the body text. The header is 1
 * + 4 + 4 = 9 bytes.
 */
package cn.pritelix.factorservice.codec;

/**
 * One protocol frame: a request (action 0x01..0x64) or a response (the result code 0x80..0x84 in
 * the action byte), its event, its sequence number and an optional UTF-8 body.
 */
public class FBuffer {
    /** Bytes after the length field when there is no body: action, event, seq. */
    public static final int HEADER_LENGTH = 9;

    private byte action;
    private int event;
    private int seq;
    /**
     * Null when the frame has no body. FEncoder then writes no body bytes, and FDecoder leaves it
     * null for a frame whose length is exactly 9.
     */
    private byte[] body;

    public FBuffer() {
    }

    /**
     * The body stays null until setBody is called.
     */
    public FBuffer(byte action, int event, int seq) {
        this.action = action;
        this.event = event;
        this.seq = seq;
    }

    public byte getAction() {
        return action;
    }

    public void setAction(byte action) {
        this.action = action;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /** The body is left out: a login body holds the password and the token. */
    @Override
    public String toString() {
        return "FBuffer{action=0x" + Integer.toHexString(action & 0xff) + ", event=" + event
                + ", seq=" + seq + ", bodyLength=" + (body == null ? 0 : body.length) + "}";
    }
}
