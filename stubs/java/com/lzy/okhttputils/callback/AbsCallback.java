// Stand-in for the com.lzy.okhttputils library, written from the app's calls.
package com.lzy.okhttputils.callback;

import com.lzy.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Result callback of a request. parseNetworkResponse runs on the network thread; every other
 * method is called on the Android main thread.
 */
public abstract class AbsCallback<T> {

    /** Before the request is sent. */
    public void onBefore(BaseRequest request) {
    }

    /** Turns a successful response into the result; runs on the network thread. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /** The result, from the cache (response is null then) or from the network. */
    public abstract void onResponse(boolean isFromCache, T t, Request request, Response response);

    /**
     * The request failed: no connection (response null), a non-2xx status, or a parse error.
     * call is null when the request could not even be built (e.g. a malformed URL).
     */
    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
    }

    /** Upload progress of the request body; progress is 0..1, networkSpeed in bytes/s. */
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
