/*
 * Checks CookieStore against its Set-Cookie parsing, its per-host persistence in shared
 * preferences and the tab-separated line format it reads back, including lines it must skip.
 */
package com.tordalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CookieStoreTest {
    static final URI SITE = URI.create("https://brightwave.example/api");
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedCookiesMakeTheHeaderAndReadBackInANewStore() {
        CookieStore store = new CookieStore(context);
        // Of the four lines, "not a cookie" has no '=' and Max-Age=0 never stores gone, leaving a
        // and s; the header joins them in order with "; ".
        store.saveCookies(SITE, List.of("a=1; Max-Age=3600; Path=/", "s=2", "not a cookie", "gone=x; Max-Age=0"));
        assertEquals("a=1; s=2", store.getCookieHeader(SITE));
        // A second store built on the same context reads the saved lines back, so the cookies
        // outlive the object.
        assertEquals("a=1; s=2", new CookieStore(context).getCookieHeader(SITE));
        // Cookies are kept per exact host, so the api subdomain finds none and gets null rather
        // than an empty header.
        assertNull(store.getCookieHeader(URI.create("https://api.brightwave.example/")));

        // Max-Age=0 deletes; a new value replaces the old one in place.
        store.saveCookies(SITE, List.of("a=; Max-Age=0", "s=3"));
        assertEquals("s=3", store.getCookieHeader(SITE));
        store.saveCookies(SITE, List.of("s=; Max-Age=0"));
        assertNull(store.getCookieHeader(SITE));
    }

    @Test
    public void storedLinesLeaveOutExpiredAndMalformedCookies() {
        CookieStore store = new CookieStore(context);
        long later = System.currentTimeMillis() + 60000;
        // Lines are name=value, tab, expiry in milliseconds: old expired at 1000 and "no tab" and
        // the empty name "=4" are skipped, while session (0) and odd, whose expiry is not a
        // number, are still sent.
        store.prefs.edit().putString("brightwave.example", "old=1\t1000\nnew=2\t" + later + "\nsession=3\t0\nno tab\n=4\t0\nodd=5\tsoon").commit();
        assertEquals("new=2; session=3; odd=5", store.getCookieHeader(SITE));
    }
}
