/*
 * Stand-in for the SMSSDK library's EventHandler (cn.smssdk), written from the app's calls.
 * Not the library's code.
 */
package cn.smssdk;

/**
 * Receives SMSSDK results once registered with {@link SMSSDK#registerEventHandler}. Subclasses
 * override afterEvent. It is called on a background thread.
 */
public class EventHandler {

    /**
     * @param event  {@link SMSSDK#EVENT_GET_VERIFICATION_CODE} or
     *               {@link SMSSDK#EVENT_SUBMIT_VERIFICATION_CODE}
     * @param result {@link SMSSDK#RESULT_COMPLETE} or {@link SMSSDK#RESULT_ERROR}
     * @param data   on error a Throwable saying why; on success see the event constants
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
