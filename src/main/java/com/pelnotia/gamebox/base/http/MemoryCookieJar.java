package com.pelnotia.gamebox.base.http;

import g.m;
import g.o;
import g.w;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Cookies are held only in this map, keyed by url.h().
 */
public class MemoryCookieJar implements o {

    private HashMap<String, List<m>> cookieStore = new HashMap<>();

    @Override
    public void a(w url, List<m> cookies) {
        // Replaces, rather than merges, any earlier list stored under the same key.
        cookieStore.put(url.h(), cookies);
    }

    @Override
    public List<m> b(w url) {
        List<m> cookies = cookieStore.get(url.h());
        // Unknown keys get a fresh empty list, never null.
        return cookies == null ? new ArrayList<m>() : cookies;
    }
}
