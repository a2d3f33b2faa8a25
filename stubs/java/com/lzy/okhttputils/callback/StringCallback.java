// Stand-in for the com.lzy.okhttputils library, written from the app's calls.
package com.lzy.okhttputils.callback;

import okhttp3.Response;

/** Delivers the response body as a string. */
public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
