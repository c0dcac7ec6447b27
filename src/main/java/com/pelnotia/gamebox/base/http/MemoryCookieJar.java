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
        // Merged into the earlier list stored under the same key: a new cookie replaces the one of its name.
        List<Cookie> merged = new ArrayList<>(cookies);
        for (Cookie old : loadForRequest(url)) {
            boolean replaced = false;
            for (Cookie cookie : cookies) replaced |= cookie.name().equals(old.name());
            if (!replaced) merged.add(old);
        }
        cookieStore.put(url.host(), merged);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = cookieStore.get(url.host());
        // Unknown keys get a fresh empty list, never null.
        return cookies == null ? new ArrayList<Cookie>() : cookies;
    }
}
