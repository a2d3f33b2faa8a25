// Stand-in for the com.lzy.okhttputils library, written from the app's calls.
package com.lzy.okhttputils.request;

import okhttp3.RequestBody;

/** GET builder: no body. */
public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected RequestBody generateRequestBody() {
        return null;
    }
}
