/*
 * Runs JavaScript delivered by broadcast in the activity's web view and logs the result. The
 * script comes from the "js" extra or, if that is absent, from the Base64 "js64" extra decoded as
 * UTF-8. Missing extras or a failed decode drop the broadcast.
 */
package com.tordalio.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

public final class EvalReceiver extends BroadcastReceiver {
    final MainActivity activity;

    public EvalReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String js = intent == null ? null : intent.getStringExtra("js");

        if (js == null && intent != null) {
            String str = intent.getStringExtra("js64");
            if (str != null) {
                try {
                    // Base64.decode throws IllegalArgumentException on malformed input, which the
                    // catch turns into a dropped broadcast.
                    byte[] route = Base64.decode(str, Base64.DEFAULT);
                    js = new String(route, StandardCharsets.UTF_8);
                } catch (Throwable th) {
                    js = null;
                }
            }
        }

        if (js == null) return;
        final String code = js;
        // WebView calls must run on the UI thread, so evaluation is posted there.
        activity.runOnUiThread(() -> {
            // The web app view is read when the block runs, so the site view is used only while no
            // web app view exists.
            WebView target = activity.webAppView;
            if (target == null) {
                target = activity.siteView;
            }
            target.evaluateJavascript(code, result -> Log.i("TordaLio", "eval=".concat(result == null ? "null" : result)));
        });
    }
}
