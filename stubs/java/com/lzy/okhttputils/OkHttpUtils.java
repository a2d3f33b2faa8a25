// Stand-in for the com.lzy.okhttputils library, written from the app's calls.
package com.lzy.okhttputils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okhttputils.cookie.CookieJarImpl;
import com.lzy.okhttputils.cookie.store.CookieStore;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Entry point: holds the shared OkHttpClient, the cookie jar and the main-thread handler,
 * and creates GET/POST request builders.
 */
public class OkHttpUtils {

    /**
     * Cookie headers set by the caller travel under this name until the network interceptor
     * merges them with the jar's cookies (okhttp would otherwise replace them with the jar's).
     */
    public static final String EXPLICIT_COOKIE_HEADER = "X-OkHttpUtils-Cookie";

    private static Application context;
    private static volatile OkHttpUtils instance;

    private final Handler delivery = new Handler(Looper.getMainLooper());
    private final CookieJarImpl cookieJar = new CookieJarImpl(null);
    private final OkHttpClient client;
    private volatile String debugTag;

    private OkHttpUtils() {
        client = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return logged(chain);
                    }
                })
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(mergeCookies(chain.request()));
                    }
                })
                .build();
    }

    public static void init(Application app) {
        context = app;
    }

    public static Context getContext() {
        return context;
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils();
                }
            }
        }
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /** Logs each request and its outcome with android.util.Log under the given tag. */
    public OkHttpUtils debug(String tag) {
        debugTag = tag;
        return this;
    }

    public OkHttpUtils setCookieStore(CookieStore cookieStore) {
        cookieJar.setCookieStore(cookieStore);
        return this;
    }

    public CookieJarImpl getCookieJar() {
        return cookieJar;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public Handler getDelivery() {
        return delivery;
    }

    /** Runs the task on the main thread: at once if already there, otherwise posted. */
    public void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            delivery.post(task);
        }
    }

    /** Cancels every queued or running call whose request carries this tag. */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private Response logged(Interceptor.Chain chain) throws IOException {
        String tag = debugTag;
        Request request = chain.request();
        if (tag == null) {
            return chain.proceed(request);
        }
        Log.d(tag, "--> " + request.method() + " " + request.url());
        try {
            Response response = chain.proceed(request);
            Log.d(tag, "<-- " + response.code() + " " + request.url());
            return response;
        } catch (IOException e) {
            Log.d(tag, "<-- failed " + request.url() + ": " + e);
            throw e;
        }
    }

    private static Request mergeCookies(Request request) {
        String explicit = request.header(EXPLICIT_COOKIE_HEADER);
        if (explicit == null) {
            return request;
        }
        StringBuilder value = new StringBuilder();
        for (String cookie : request.headers(EXPLICIT_COOKIE_HEADER)) {
            if (value.length() > 0) value.append("; ");
            value.append(cookie);
        }
        String fromJar = request.header("Cookie");
        if (fromJar != null && fromJar.length() > 0) {
            value.append("; ").append(fromJar);
        }
        return request.newBuilder()
                .removeHeader(EXPLICIT_COOKIE_HEADER)
                .header("Cookie", value.toString())
                .build();
    }
}
