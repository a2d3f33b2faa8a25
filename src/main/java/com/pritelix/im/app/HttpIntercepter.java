/*
 * OkHttp interceptor whose intercept returns null without calling chain.proceed.
 */
package com.pritelix.im.app;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class HttpIntercepter implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return null;
    }
}
