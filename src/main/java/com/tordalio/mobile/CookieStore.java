/*
 * Persists cookies per host in the private "ut_cookies" preferences, one newline-separated entry
 * per cookie holding name=value, a separator and an expiry in epoch milliseconds, where 0 means no
 * expiry. saveCookies parses Set-Cookie strings, merges them by name into the stored entries for
 * the URI's host and rewrites that host's value. getCookieHeader loads the same host's entries and
 * joins the unexpired ones into a single "; "-separated header. Both public methods synchronize on
 * the instance, so a load-merge-store cycle never interleaves with another call on the same store.
 */
package com.tordalio.mobile;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class CookieStore {
    public final SharedPreferences prefs;

    public CookieStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("ut_cookies", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        this.prefs = sharedPreferences;
    }

    /**
     * Returns null when the URI has no host, nothing is stored for it, or every entry has expired;
     * an entry survives if its expiry is 0 or strictly after now.
     */
    public final synchronized String getCookieHeader(URI uri) {
        long now;
        now = System.currentTimeMillis();
        Iterable<CacheEntry> storedCookies = loadCookies(uri.getHost());
        ArrayList arrayList = new ArrayList();
        for (Object obj : storedCookies) {
            long j = ((CacheEntry) obj).expiresAt;
            if (j == 0 || j > now) {
                arrayList.add(obj);
            }
        }
        if (arrayList.isEmpty()) {
            return null;
        }
        // A negative limit means joinToString never truncates, so the "..." marker is not emitted.
        return CollectionsKt.joinToString(arrayList, "; ", "", "", -1, "...", new CacheEntryFormatter(0));
    }

    /**
     * Returns an empty list for a null host or a missing key. Lines that do not split into exactly
     * two parts, or whose first part has no '=' after position 0, are skipped silently. The name
     * is the text before the first '=' and the value everything after it, so "sid=a=b" gives name
     * sid and value a=b, while "=abc" is dropped.
     */
    public final List loadCookies(String str) {
        if (str == null) {
            return EmptyList.INSTANCE;
        }
        String string = this.prefs.getString(str, null);
        if (string == null) {
            return EmptyList.INSTANCE;
        }
        Iterable<String> lines = StringsKt.split(string, new char[]{'\n'}, false, 0);
        ArrayList arrayList = new ArrayList();
        for (String line : lines) {
            List parts = StringsKt.split(line, new char[]{CacheEntryFormatter.SEPARATOR}, false, 0);
            CacheEntry cacheEntry = null;
            if (parts.size() == 2) {
                int equalsIndex = StringsKt.indexOf((CharSequence) parts.get(0), '=', 0, false);
                if (equalsIndex > 0) {
                    String name = ((String) parts.get(0)).substring(0, equalsIndex);
                    Intrinsics.checkNotNullExpressionValue(name, "substring(...)");
                    String value = ((String) parts.get(0)).substring(equalsIndex + 1);
                    Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
                    String expiryText = (String) parts.get(1);
                    Long expiry = null;
                    int length = expiryText.length();
                    // Decimal parse accumulated as a negative number so that Long.MIN_VALUE fits; null on bad input or overflow
                    parse:
                    if (length != 0) {
                        char first = expiryText.charAt(0);
                        // Positive input accumulates down to -Long.MAX_VALUE; a leading '-'
                        // extends the bound to Long.MIN_VALUE.
                        long limit = -9223372036854775807L;
                        int start;
                        boolean negative;
                        if (first < '0') {
                            // A lone sign character has no digits and is rejected.
                            if (length == 1) {
                                break parse;
                            }
                            if (first == '+') {
                                negative = false;
                                start = 1;
                            } else if (first == '-') {
                                limit = Long.MIN_VALUE;
                                negative = true;
                                start = 1;
                            } else {
                                break parse;
                            }
                        } else {
                            negative = false;
                            start = 0;
                        }
                        // Coarse first bound on the accumulator; the first time it is crossed it
                        // is tightened once to limit / 10, and crossing that too fails.
                        long limitBeforeMul = -256204778801521550L;
                        long result = 0L;
                        for (int index = start; index < length; index++) {
                            int digit = Character.digit((int) expiryText.charAt(index), 10);
                            if (digit < 0) {
                                break parse;
                            }
                            // Checked before multiplying, so result * 10 cannot wrap around.
                            if (result < limitBeforeMul) {
                                if (limitBeforeMul != -256204778801521550L) {
                                    break parse;
                                }
                                limitBeforeMul = limit / 10;
                                if (result < limitBeforeMul) {
                                    break parse;
                                }
                            }
                            long scaled = result * 10;
                            // Example: "9223372036854775808" reaches scaled -9223372036854775800
                            // at the last digit, below limit + 8 = -9223372036854775799, so it
                            // fails; with a leading '-' the limit is Long.MIN_VALUE and the value
                            // parses to exactly Long.MIN_VALUE.
                            if (scaled < limit + digit) {
                                break parse;
                            }
                            result = scaled - digit;
                        }
                        // Positive input was built as a negative number, so it is negated back
                        // here.
                        expiry = negative ? result : -result;
                    }
                    // An empty or unparsable expiry becomes 0, which getCookieHeader treats as
                    // never expiring.
                    cacheEntry = new CacheEntry(name, value, expiry != null ? expiry.longValue() : 0L);
                }
            }
            if (cacheEntry != null) {
                arrayList.add(cacheEntry);
            }
        }
        return arrayList;
    }

    /**
     * Returns without writing when the header list is empty or the URI has no host.
     */
    public final synchronized void saveCookies(URI uri, List arrayList) {
        Object obj;
        if (arrayList.isEmpty()) {
            return;
        }
        String host = uri.getHost();
        if (host == null) {
            return;
        }
        Iterable storedCookies = loadCookies(host);
        // The map is keyed by cookie name, so a later cookie with the same name replaces the
        // earlier one in place; insertion order keeps the stored line order.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(storedCookies, 10));
        if (capacity < 16) {
            capacity = 16;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
        Iterator it = storedCookies.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            linkedHashMap.put(((CacheEntry) next).name, next);
        }
        LinkedHashMap linkedHashMap2 = new LinkedHashMap(linkedHashMap);
        long now = System.currentTimeMillis();
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            // A header that HttpCookie.parse rejects, or any other throwable raised while parsing,
            // contributes no cookies; the remaining headers are still processed.
            try {
                obj = HttpCookie.parse((String) it2.next());
            } catch (Throwable th) {
                obj = ResultKt.createFailure(th);
            }
            if (obj instanceof Result.Failure) {
                obj = EmptyList.INSTANCE;
            }
            Iterator it3 = ((List) obj).iterator();
            while (it3.hasNext()) {
                HttpCookie httpCookie = (HttpCookie) it3.next();
                // Max-Age 0 deletes the named cookie from the stored set.
                if (httpCookie.getMaxAge() == 0) {
                    linkedHashMap2.remove(httpCookie.getName());
                } else {
                    // A positive max-age in seconds becomes an absolute deadline, e.g. 60 at now =
                    // 1000 gives 61000; a negative max-age is stored as 0, meaning no expiry.
                    linkedHashMap2.put(httpCookie.getName(), new CacheEntry(httpCookie.getName(), httpCookie.getValue(), httpCookie.getMaxAge() > 0 ? (httpCookie.getMaxAge() * 1000) + now : 0L));
                }
            }
        }
        // Replaces the host's whole stored value, written asynchronously by apply(); if every
        // cookie was deleted an empty string is stored, which loadCookies reads back as no
        // entries. The mode-1 formatter must produce the line layout that loadCookies parses.
        this.prefs.edit().putString(host, CollectionsKt.joinToString(CollectionsKt.toList(linkedHashMap2.values()), "\n", "", "", -1, "...", new CacheEntryFormatter(1))).apply();
    }
}
