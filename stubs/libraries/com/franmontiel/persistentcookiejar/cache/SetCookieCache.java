// Stand-in for the PersistentCookieJar library's cache: one cookie per name, domain and path.
// See README.md.
package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache {

    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public static String key(Cookie cookie) {
        // Unlike the library, the secure and host-only flags are not part of the key.
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }

    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            cookies.put(key(cookie), cookie);
        }
    }

    public void removeAll(Collection<Cookie> oldCookies) {
        for (Cookie cookie : oldCookies) {
            cookies.remove(key(cookie));
        }
    }

    public List<Cookie> values() {
        return new ArrayList<>(cookies.values());
    }

    public void clear() {
        cookies.clear();
    }
}
