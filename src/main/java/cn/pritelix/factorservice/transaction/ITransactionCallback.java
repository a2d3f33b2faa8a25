/*
 * Receives the single outcome FTransaction reports: either a response, or a failure flagged as a
 * timeout or not.
 */
package cn.pritelix.factorservice.transaction;

public interface ITransactionCallback {
    void onResponseReceived(FTransaction trans, FProtocol protocol);

    void onTransactionFailed(FTransaction trans, boolean isTimeout);
}
