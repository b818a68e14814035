/*
 * Picks what the shell shows: site pages, the web app, or account pages.
 */
package com.tordalio.mobile;

public enum PageMode {
    WEBSITE,
    WEBAPP,
    ACCOUNT
}
