/*
 * Runs one Robolectric test from a plain main method. JUnit runs the test, which builds the
 * activity and drains the main looper before reading any state. It then prints the loaded site
 * URL, the selected tab, the bar's labels, each view's last script and any deep-link script still
 * queued, and renders the decor view to a PNG.
 */
package com.tordalio.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Android's part, played by Robolectric. It launches MainActivity as the launcher would,
 * or with -Duri=... as the launching intent's data, prints what the app shows and saves the window
 * as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * The exit code is 0 only when the test passed, so a calling script can check it; each
     * failure's stack trace goes to standard error first.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Without -Duri the empty default picks the launcher intent; any non-empty value becomes
        // the data of an ACTION_VIEW intent, as a tapped link would.
        String uri = System.getProperty("uri", "");
        Intent intent = uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        MainActivity app = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Drains work the activity posted to the main looper during setup, so the printed state
        // includes it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("site view loaded: " + shadowOf(app.siteView).getLastLoadedUrl());
        System.out.println("selected tab: " + app.nav.selectedTab);
        System.out.println("bottom bar: " + app.nav.websiteTab.label.getText() + " | " + app.nav.webAppLabel.getText() + " | " + app.nav.accountTab.label.getText());
        // webAppView can be null, as it is when the web app was never opened, hence the null
        // check; only views that ran a script are printed.
        for (WebView view : new WebView[]{app.siteView, app.webAppView}) {
            if (view != null && shadowOf(view).getLastEvaluatedJavascript() != null) {
                System.out.println((view == app.siteView ? "site" : "web app") + " view ran: " + shadowOf(view).getLastEvaluatedJavascript());
            }
        }
        if (app.pendingDiscordJs != null) {
            System.out.println("waiting for the web app: " + app.pendingDiscordJs);
        }
        View window = app.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode on the
        // class makes draw render real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist there or
        // the stream fails to open and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved: target/start.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
