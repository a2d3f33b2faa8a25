// Stand-in for the com.lzy.okhttputils library, written from the app's calls.
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheEntity;
import com.lzy.okhttputils.cache.CacheManager;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.AbsCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Common part of the request builders. R is the concrete builder type, so chained calls keep
 * returning PostRequest / GetRequest.
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {

    protected final String url;
    protected Object tag;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, List<File>> fileParams = new LinkedHashMap<>();
    protected String cacheKey;
    protected CacheMode cacheMode;
    protected long connectTimeout;
    protected long readTimeout;

    protected BaseRequest(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    /** Connect timeout for this request only, in milliseconds. */
    public R connTimeOut(long millis) {
        this.connectTimeout = millis;
        return (R) this;
    }

    /** Read timeout for this request only, in milliseconds. */
    public R readTimeOut(long millis) {
        this.readTimeout = millis;
        return (R) this;
    }

    /** The key the response is cached under: the one set with cacheKey(..), else the URL. */
    public String getCacheKey() {
        return cacheKey != null ? cacheKey : url;
    }

    public List<File> getFileParam(String key) {
        return fileParams.get(key);
    }

    /** The body to send, or null for a GET. */
    protected abstract RequestBody generateRequestBody();

    /**
     * The one place that decides where a request goes. With the system property im.api set
     * (e.g. http://127.0.0.1:8080) the scheme, host and port are taken from it and the URL's
     * path and query are kept; a relative URL is resolved against it. Unset, the URL is used
     * as written.
     */
    static HttpUrl resolveUrl(String url) {
        // The library sends the URL exactly as given. Rewriting it from the im.api system property
        // happens only in this stub.
        String api = System.getProperty("im.api");
        HttpUrl original = url == null ? null : HttpUrl.parse(url.trim());
        HttpUrl server = api == null || api.trim().isEmpty() ? null : HttpUrl.parse(api.trim());
        if (server == null) {
            if (original == null) throw new IllegalArgumentException("unexpected url: " + url);
            return original;
        }
        if (original == null) {
            HttpUrl relative = url == null ? null : server.resolve(url.trim());
            if (relative == null) throw new IllegalArgumentException("unexpected url: " + url);
            return relative;
        }
        return original.newBuilder()
                .scheme(server.scheme())
                .host(server.host())
                .port(server.port())
                .build();
    }

    private Request buildRequest(AbsCallback<?> callback) {
        Request.Builder builder = new Request.Builder().url(resolveUrl(url));
        if (tag != null) {
            builder.tag(tag);
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // The library sends every header under the name it was given. This stub moves a Cookie
            // header, in any letter case, to OkHttpUtils.EXPLICIT_COOKIE_HEADER instead.
            if ("cookie".equalsIgnoreCase(header.getKey())) {
                builder.addHeader(OkHttpUtils.EXPLICIT_COOKIE_HEADER, header.getValue());
            } else {
                builder.header(header.getKey(), header.getValue());
            }
        }
        RequestBody body = generateRequestBody();
        if (body == null) {
            builder.get();
        } else {
            builder.post(callback == null ? body : new ProgressRequestBody(body, callback));
        }
        return builder.build();
    }

    private OkHttpClient client() {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (connectTimeout <= 0 && readTimeout <= 0) {
            return client;
        }
        OkHttpClient.Builder builder = client.newBuilder();
        if (connectTimeout > 0) builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        if (readTimeout > 0) builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    /**
     * Sends the request asynchronously. onBefore, onResponse and onError reach the callback on
     * the main thread; with FIRST_CACHE_THEN_REQUEST a cached result is delivered first
     * (isFromCache = true), then the network one.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        final Request request;
        try {
            request = buildRequest(callback);
        } catch (final Exception e) {
            if (callback != null) {
                utils.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(false, null, null, e);
                    }
                });
            }
            return;
        }
        if (callback != null) {
            utils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onBefore(BaseRequest.this);
                }
            });
        }

        if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST && callback != null) {
            CacheEntity<Object> cached = CacheManager.INSTANCE.get(getCacheKey());
            if (cached != null && cached.getData() != null) {
                final T data = (T) cached.getData();
                utils.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(true, data, request, null);
                    }
                });
            }
        }

        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    deliverError(callback, call, response,
                            new IOException("HTTP " + response.code() + " " + response.message()));
                    return;
                }
                if (callback == null) {
                    response.close();
                    return;
                }
                final T data;
                try {
                    data = callback.parseNetworkResponse(response);
                } catch (Exception e) {
                    deliverError(callback, call, response, e);
                    return;
                } finally {
                    response.close();
                }
                if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST && data != null) {
                    CacheManager.INSTANCE.put(getCacheKey(), new CacheEntity<Object>(data));
                }
                utils.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!call.isCanceled()) {
                            callback.onResponse(false, data, request, response);
                        }
                    }
                });
            }
        });
    }

    private static void deliverError(final AbsCallback<?> callback, final Call call,
                                     final Response response, final Exception e) {
        if (callback == null || call.isCanceled()) {
            return;
        }
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callback.onError(false, call, response, e);
                }
            }
        });
    }

    /** Files added with params(key, file) / addFileParams(key, files), kept in order. */
    protected void addFiles(String key, List<File> files) {
        List<File> list = fileParams.get(key);
        if (list == null) {
            list = new ArrayList<>();
            fileParams.put(key, list);
        }
        list.addAll(files);
    }
}
