package com.tordalio.mobile;

import android.webkit.WebView;

import kotlin.jvm.functions.Function0;

/**
 * The activity's back handler: back goes back in the history of the view that is shown. It
 * answers false, leaving the press to the activity, when that view has no history left.
 */
public final class BackHandler implements Function0<Boolean> {
    public final MainActivity activity;

    public BackHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Boolean invoke() {
        // Only WEBAPP mode uses webAppView; every other mode goes back in siteView. The chosen
        // view must not be null.
        WebView view = this.activity.mode == PageMode.WEBAPP ? this.activity.webAppView : this.activity.siteView;
        if (!view.canGoBack()) {
            return false;
        }
        view.goBack();
        return true;
    }
}
