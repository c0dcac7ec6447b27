package com.pelnotia.gamebox.base.http;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Cookies are held only in this map, keyed by url.host().
 */
public class MemoryCookieJar implements CookieJar {

    private HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Replaces, rather than merges, any earlier list stored under the same key.
        cookieStore.put(url.host(), cookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = cookieStore.get(url.host());
        // Unknown keys get a fresh empty list, never null.
        return cookies == null ? new ArrayList<Cookie>() : cookies;
    }
}
