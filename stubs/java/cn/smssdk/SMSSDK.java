/*
 * Stand-in for the SMSSDK library (cn.smssdk), written from the app's calls. Not the library's
 * code.
 */
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * SMS verification without a network or SMS: getVerificationCode issues a random 4-digit code
 * per country and phone, kept in memory and logged (tag "SMSSDK") since nothing is sent;
 * submitVerificationCode checks a code against the one issued, which is then used up. Results
 * reach the registered handlers on a background thread.
 */
public class SMSSDK {

    public static final String TAG = "SMSSDK";

    /** Event of getVerificationCode. On success data is the phone number the code went to. */
    public static final int EVENT_GET_VERIFICATION_CODE = 1;
    /**
     * Event of submitVerificationCode. On success data is a HashMap with "country" and "phone".
     */
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 2;

    public static final int RESULT_COMPLETE = 1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<EventHandler>();
    private static final Map<String, String> ISSUED_CODES = new HashMap<String, String>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SMSSDK");
            thread.setDaemon(true);
            return thread;
        }
    });

    private SMSSDK() {
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !HANDLERS.contains(handler)) {
            HANDLERS.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        HANDLERS.remove(handler);
    }

    /** Issues a new code for the phone, replacing any earlier one. */
    public static void getVerificationCode(final String country, final String phone) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                if (isBlank(country) || isBlank(phone)) {
                    dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR,
                            new IllegalArgumentException("country and phone are required"));
                    return;
                }
                // The code is made and kept on the device and only written to the log below, while
                // the SMSSDK library has it sent to the phone by SMS and checks submitted codes
                // with its own server.
                String code = String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000));
                synchronized (ISSUED_CODES) {
                    ISSUED_CODES.put(key(country, phone), code);
                }
                Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
                dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, phone);
            }
        });
    }

    /** Checks the code against the one issued for the phone; a correct code is used up. */
    public static void submitVerificationCode(final String country, final String phone, final String code) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                String issued;
                synchronized (ISSUED_CODES) {
                    issued = ISSUED_CODES.get(key(country, phone));
                    if (issued != null && issued.equals(code)) {
                        ISSUED_CODES.remove(key(country, phone));
                    }
                }
                if (issued == null) {
                    dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                            new IllegalStateException("no verification code was issued for " + phone));
                } else if (!issued.equals(code)) {
                    dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                            new IllegalArgumentException("wrong verification code"));
                } else {
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("country", country);
                    data.put("phone", phone);
                    dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
                }
            }
        });
    }

    private static void dispatch(int event, int result, Object data) {
        for (EventHandler handler : HANDLERS) {
            try {
                handler.afterEvent(event, result, data);
            } catch (RuntimeException e) {
                Log.e(TAG, "event handler failed", e);
            }
        }
    }

    private static String key(String country, String phone) {
        return country + ":" + phone;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
