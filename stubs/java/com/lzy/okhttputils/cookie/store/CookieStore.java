// Stand-in for the com.lzy.okhttputils library, written from the app's calls.
package com.lzy.okhttputils.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Where the cookie jar keeps its cookies. */
public interface CookieStore {

    void saveCookies(HttpUrl url, List<Cookie> cookies);

    /** The unexpired cookies that apply to the url. */
    List<Cookie> loadCookies(HttpUrl url);
}
