/*
 * Drives FTransactionManager on Robolectric's main looper. send creates a transaction for a
 * message frame, sets the shared callback and adds it, which starts its timeout, and
 * removeTransaction matches a response by its event:seq key. The callbacks and the timeout hook
 * only append to calls, so each test checks everything that happened, in order, as one string.
 * Time moves only when ShadowLooper advances the main looper, so timeouts fire exactly where a
 * test moves the clock.
 */
package cn.pritelix.factorservice.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import cn.pritelix.factorservice.codec.FBuffer;
import cn.pritelix.factorservice.connection.FTConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The transaction rules FTConnection rests on: matching by key, timeouts and close(). */
@RunWith(RobolectricTestRunner.class)
public class FTransactionManagerTest {
    /**
     * Records the callback and onLoginAgain events in order, e.g. "ok 1:6" followed by "failed 1:5
     * timeout=true".
     */
    private final List<String> calls = new ArrayList<>();
    private FTransactionManager manager;
    private final ITransactionCallback callback = new ITransactionCallback() {
        public void onResponseReceived(FTransaction trans, FProtocol protocol) {
            calls.add("ok " + trans.getKey());
        }

        public void onTransactionFailed(FTransaction trans, boolean isTimeout) {
            calls.add("failed " + trans.getKey() + " timeout=" + isTimeout);
        }
    };

    @Before
    public void setUp() {
        // The manager's timeouts run on a Handler for the main looper. The onTimeoutInterface hook
        // logs "loginAgain", and the tests show this entry follows every timeout failure.
        manager = new FTransactionManager(new Handler(Looper.getMainLooper()), new FTConnection.onTimeoutInterface() {
            public void onLoginAgain() {
                calls.add("loginAgain");
            }
        });
    }

    private FTransaction send(int event, int seq, String body) {
        FBuffer buf = new FBuffer(FTConnection.ACTION_MESSAGE, event, seq);
        buf.setBody(body.getBytes());
        FTransaction trans = manager.createTransaction(FProtocol.newInstance(buf), false);
        trans.setCallback(callback);
        manager.addTransaction(trans);
        return trans;
    }

    @Test
    public void responseIsMatchedToItsRequestByKey() {
        FTransaction first = send(1, 5, "{\"key\":\"a\"}");
        FTransaction second = send(1, 6, "{\"key\":\"b\"}");
        // The response is built from the second request with RESP_OK, so it carries key 1:6 and
        // must find the second transaction, not the one sent first.
        FProtocol response = FProtocol.newInstance(second.request().buildResponsBuffer(FTConnection.RESP_OK));

        FTransaction matched = manager.removeTransaction(response.getKey());
        assertSame(second, matched);
        matched.responseReceived(response);
        assertSame(response, second.response());
        // Removal takes the transaction out of the manager, so a second lookup by the same key
        // gets null, and its timeout never adds a failure to calls.
        assertNull(manager.removeTransaction(response.getKey()));

        // Advancing by one DEFAULT_TIMEOUT fires only the first transaction's timeout. It fails
        // with timeout=true, onLoginAgain runs after it, and its response is set to a RESP_ERROR
        // frame.
        ShadowLooper.idleMainLooper(FTransactionManager.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        assertEquals("[ok 1:6, failed 1:5 timeout=true, loginAgain]", calls.toString());
        assertEquals(FTConnection.RESP_ERROR, first.response().getFBuffer().getAction());
    }

    @Test
    public void timeoutFailsWithAResponseThatCarriesTheRequestBody() {
        FTransaction trans = send(1, 9, "{\"key\":\"k9\",\"time\":1}");
        // One millisecond short of DEFAULT_TIMEOUT nothing fires, and the next millisecond fires
        // it, so the timeout counts from addTransaction.
        ShadowLooper.idleMainLooper(FTransactionManager.DEFAULT_TIMEOUT - 1, TimeUnit.MILLISECONDS);
        assertTrue(calls.isEmpty());

        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals("[failed 1:9 timeout=true, loginAgain]", calls.toString());
        // The timeout response reuses the request body, and the timed-out transaction is already
        // gone from the manager.
        assertEquals("{\"key\":\"k9\",\"time\":1}", trans.response().getBodyString());
        assertNull(manager.removeTransaction(trans.getKey()));
    }

    @Test
    public void closeDropsWhatIsPendingAndTheManagerStaysUsable() {
        send(1, 1, "{\"key\":\"old\"}");
        // close drops the pending timeout as well as the entry: twice the timeout passes with no
        // callback at all.
        manager.close();
        ShadowLooper.idleMainLooper(FTransactionManager.DEFAULT_TIMEOUT * 2, TimeUnit.MILLISECONDS);
        assertTrue(calls.isEmpty());
        assertNull(manager.removeTransaction("1:1"));

        // A transaction added after close still times out normally, so close leaves the manager
        // usable.
        send(1, 2, "{\"key\":\"new\"}");
        ShadowLooper.idleMainLooper(FTransactionManager.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        assertEquals("[failed 1:2 timeout=true, loginAgain]", calls.toString());
    }
}
