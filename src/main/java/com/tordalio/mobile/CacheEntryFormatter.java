package com.tordalio.mobile;

import kotlin.jvm.functions.Function1;

/**
 * Kind 0 gives name=value for the Cookie header. Kind 1 gives the stored line that
 * CookieStore.loadCookies reads back: name=value, SEPARATOR, expiresAt.
 */
public final class CacheEntryFormatter implements Function1 {
    // A tab cannot occur in a cookie's name or value.
    public static final char SEPARATOR = '\t';

    public final int kind;

    public CacheEntryFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object it) {
        CacheEntry entry = (CacheEntry) it;
        String pair = entry.name + "=" + entry.value;
        // Any kind but 0 gives the stored line. A session cookie s=2 is stored as s=2, a tab, then
        // 0.
        return this.kind == 0 ? pair : pair + SEPARATOR + entry.expiresAt;
    }
}
