package com.tordalio.mobile;

/**
 * One stored cookie. expiresAt is in epoch milliseconds; 0 means no expiry (a session cookie).
 */
public final class CacheEntry {
    public final String name;
    public final String value;
    /**
     * Epoch milliseconds. A value of 1000 is long past, so that entry is dropped on load.
     */
    public final long expiresAt;

    public CacheEntry(String name, String value, long expiresAt) {
        this.name = name;
        this.value = value;
        this.expiresAt = expiresAt;
    }
}
