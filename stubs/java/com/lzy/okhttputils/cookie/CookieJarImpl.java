// Stand-in for the com.lzy.okhttputils library, written from the app's calls.
package com.lzy.okhttputils.cookie;

import com.lzy.okhttputils.cookie.store.CookieStore;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/** okhttp CookieJar backed by a CookieStore; with no store set it keeps no cookies. */
public class CookieJarImpl implements CookieJar {

    private volatile CookieStore cookieStore;

    public CookieJarImpl(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public void setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public CookieStore getCookieStore() {
        return cookieStore;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        CookieStore store = cookieStore;
        if (store != null) {
            store.saveCookies(url, cookies);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        CookieStore store = cookieStore;
        return store == null ? Collections.<Cookie>emptyList() : store.loadCookies(url);
    }
}
