/*
 * Tracks pending transactions in two concurrent maps keyed alike: one holds the transaction, the
 * other its timeout Runnable posted on the Handler. The response path calls removeTransaction,
 * which cancels the timer. The timer path removes the transaction itself and reports a timeout.
 * Both end in a remove on the transactions map, so only one side gets each transaction.
 */
package cn.pritelix.factorservice.transaction;

import android.os.Handler;

import cn.pritelix.factorservice.connection.FTConnection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the requests that wait for a response, by key, and fails each one that gets none within
 * the timeout. Whoever removes a transaction first (response, write failure, timeout) handles it.
 */
public class FTransactionManager {
    /**
     * Milliseconds, so a request with no response within 10 s is failed.
     */
    public static final long DEFAULT_TIMEOUT = 10000;

    private final Handler handler;
    private final FTConnection.onTimeoutInterface listener;
    private final Map<String, FTransaction> transactions = new ConcurrentHashMap<>();
    private final Map<String, Runnable> timeouts = new ConcurrentHashMap<>();

    public FTransactionManager(Handler handler, FTConnection.onTimeoutInterface listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public FTransaction createTransaction(FProtocol protocol, boolean incoming) {
        return new FTransaction(protocol);
    }

    public void addTransaction(final FTransaction trans) {
        final String key = trans.getKey();
        Runnable onTimeout = new Runnable() {
            @Override
            public void run() {
                // remove(key, this) removes only this Runnable, never a newer timer registered
                // under the same key.
                timeouts.remove(key, this);
                // Removes only if this same transaction is still stored; if a response already
                // took it, nothing happens. A timeout also makes the listener log in again.
                if (transactions.remove(key, trans)) {
                    trans.requestFailed(true);
                    if (listener != null) {
                        listener.onLoginAgain();
                    }
                }
            }
        };
        transactions.put(key, trans);
        // A second transaction under the same key replaces the first. The first one's timer is
        // cancelled, so it is never failed or called back.
        Runnable old = timeouts.put(key, onTimeout);
        if (old != null) {
            handler.removeCallbacks(old);
        }
        handler.postDelayed(onTimeout, DEFAULT_TIMEOUT);
    }

    public FTransaction removeTransaction(String key) {
        // A null key returns null at once, since ConcurrentHashMap rejects null keys.
        if (key == null) {
            return null;
        }
        // The timer is cancelled before the transaction is removed. A timer that is already
        // running finds the transaction gone and does nothing.
        Runnable onTimeout = timeouts.remove(key);
        if (onTimeout != null) {
            handler.removeCallbacks(onTimeout);
        }
        return transactions.remove(key);
    }

    /** Drops every pending transaction without a callback; the manager stays usable. */
    public void close() {
        for (Runnable onTimeout : timeouts.values()) {
            handler.removeCallbacks(onTimeout);
        }
        timeouts.clear();
        transactions.clear();
    }
}
