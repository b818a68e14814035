/*
 * Passes every WebView download to the activity's openExternal as a parsed URI instead of
 * downloading it in the app; the user agent, disposition, MIME type and length are ignored.
 */
package com.tordalio.mobile;

import android.net.Uri;
import android.webkit.DownloadListener;

public final class DownloadHandler implements DownloadListener {
    public final MainActivity activity;

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        this.activity.openExternal(Uri.parse(url));
    }

    public DownloadHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
