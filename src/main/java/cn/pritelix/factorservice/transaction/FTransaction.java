/*
 * Holds one exchange: the request, the response once there is one, and the callback to notify. Its
 * owner calls either responseReceived or requestFailed. Both store the response before invoking
 * the callback, so the callback can read response().
 */
package cn.pritelix.factorservice.transaction;

/**
 * One request and its response. A failed transaction gets an error response that carries the
 * request body, so its callback reads it as it reads a server error.
 */
public class FTransaction {
    /**
     * Result code for a locally built error response. Bit 7 is set, so FProtocol.isRequest reports
     * it as a response.
     */
    private static final byte RESP_ERROR = (byte) 0x81;

    private final FProtocol request;
    /**
     * Volatile so a response stored on one thread is seen by reads on another.
     */
    private volatile FProtocol response;
    private volatile boolean sent;
    /**
     * When null, outcomes are still recorded but nobody is notified.
     */
    private ITransactionCallback callback;

    FTransaction(FProtocol request) {
        this.request = request;
    }

    public String getKey() {
        return request.getKey();
    }

    public FProtocol request() {
        return request;
    }

    public FProtocol response() {
        return response;
    }

    public void setCallback(ITransactionCallback callback) {
        this.callback = callback;
    }

    public void requestSent() {
        sent = true;
    }

    public void requestFailed(boolean isTimeout) {
        // A response that already arrived is kept. Only when there is none is an error response
        // built, and it shares the request's body array rather than a copy.
        if (response == null) {
            response = FProtocol.newInstance(request.buildResponsBuffer(RESP_ERROR));
            response.getFBuffer().setBody(request.getFBuffer().getBody());
        }
        if (callback != null) {
            callback.onTransactionFailed(this, isTimeout);
        }
    }

    public void responseReceived(FProtocol protocol) {
        response = protocol;
        if (callback != null) {
            callback.onResponseReceived(this, protocol);
        }
    }
}
