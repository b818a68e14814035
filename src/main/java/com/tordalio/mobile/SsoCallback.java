/*
 * Three callbacks share one class and are chosen by kind; together they drive a checkAuth
 * handshake for the web app view. Kind 0 takes an AuthResult. A missing token logs out and shows
 * login. Otherwise it sets lastLoginTime and calls checkAuth with a kind 1 callback, at most once
 * per 60 seconds, and shows a session error toast when held back. Kind 1 takes the integer result:
 * 201 tells the page its session is ready, and any other code shows the toast. Kind 2 creates and
 * sets up the web app view if none exists, then runs the done action.
 */
package com.tordalio.mobile;

import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SsoCallback implements Function1 {
    /**
     * Selects the branch in invoke; any value other than 0 or 1 runs the cold-start branch.
     */
    public final int kind;
    public final MainActivity activity;

    // the web app view (kinds 0 and 1) or the action to run when done (kind 2)
    public final Object target;

    @Override
    public final Object invoke(Object it) {
        switch (this.kind) {
        case 0:
              {
                  AuthResult r = (AuthResult) it;
                  WebAuthBridge webAuthBridge = null;
                  // Kinds 0 and 1 ignore a result whose view is no longer the activity's web app
                  // view.
                  if (Intrinsics.areEqual(this.activity.webAppView, this.target)) {
                      String tokenForBridge = r.token;
                      if (tokenForBridge == null) {
                          this.activity.logout();
                          this.activity.showLogin();
                      } else {
                          MainActivity mainActivity = this.activity;
                          mainActivity.lastLoginTime = System.currentTimeMillis();
                          long sinceForBridge = System.currentTimeMillis();
                          // If the previous attempt was 30 s ago (30000 < 60000), the toast shows
                          // and lastSiteTime is left as it is, so the window still counts from
                          // that earlier attempt.
                          if (sinceForBridge - this.activity.lastSiteTime < 60000) {
                              Toast.makeText(this.activity, LocalizedStrings.stringsFor(this.activity.lang).sessionError, Toast.LENGTH_LONG).show();
                          } else {
                              this.activity.lastSiteTime = sinceForBridge;
                              MainActivity owner = this.activity;
                              WebAuthBridge siteAuth = owner.siteAuth;
                              if (siteAuth != null) {
                                  webAuthBridge = siteAuth;
                              } else {
                                  Intrinsics.throwUninitializedPropertyAccessException("siteAuth");
                              }
                              WebView view = (WebView) this.target;
                              webAuthBridge.checkAuth(tokenForBridge, new SsoCallback(owner, view, 1));
                          }
                      }
                  }
                  return Unit.INSTANCE;
              }
        case 1:
              {
                  int js = ((Integer) it).intValue();
                  if (this.activity.isDebugBuild()) {
                      Log.i("TordaLio", "ext-sso (bridge) -> " + js);
                  }
                  if (Intrinsics.areEqual(this.activity.webAppView, this.target)) {
                      if (js == 201) {
                          // Uses the page's __utShellSessionReady hook when one is defined, and
                          // otherwise falls back to a window message.
                          this.activity.webAppView.evaluateJavascript("if(window.__utShellSessionReady){window.__utShellSessionReady();}else{window.postMessage({type:'retreiveTk'},'*');}", null);
                      } else {
                          Toast.makeText(this.activity, LocalizedStrings.stringsFor(this.activity.lang).sessionError, Toast.LENGTH_LONG).show();
                      }
                  }
                  return Unit.INSTANCE;
              }
        default:
              {
                  int js = ((Integer) it).intValue();
                  if (this.activity.isDebugBuild()) {
                      Log.i("TordaLio", "ext-sso (cold) -> " + js);
                  }
                  // A view is created only when none exists; the done action runs in both cases.
                  if (this.activity.webAppView == null) {
                      MainActivity owner = this.activity;
                      WebView webView = new WebView(this.activity);
                      owner.webAppView = webView;
                      ViewGroup viewGroup = this.activity.contentFrame;
                      if (viewGroup == null) {
                          Intrinsics.throwUninitializedPropertyAccessException("content");
                          viewGroup = null;
                      }
                      // Index 0 places the web view beneath the content frame's other children.
                      viewGroup.addView(webView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                      WebSettings settings = webView.getSettings();
                      settings.setJavaScriptEnabled(true);
                      settings.setDomStorageEnabled(true);
                      settings.setDatabaseEnabled(true);
                      settings.setMediaPlaybackRequiresUserGesture(true);
                      CookieManager.getInstance().setAcceptCookie(true);
                      // Third-party cookies are refused for this view, while cookies in general
                      // are accepted.
                      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false);
                      if (owner.cookies == null) {
                          Intrinsics.throwUninitializedPropertyAccessException("cookies");
                      }
                      // The interface must be added before loadUrl so that the first page already
                      // sees window.UTNative.
                      webView.addJavascriptInterface(new NativeBridge(owner, webView, owner.cookies), "UTNative");
                      webView.setWebViewClient(new WebAppViewClient(this.activity));
                      webView.loadUrl("https://www.ea.com/ea-sports-fc/ultimate-team/web-app/");
                  }
                  ((Function0) this.target).invoke();
                  return Unit.INSTANCE;
              }
        }
    }

    /**
     * target is compared with webAppView in kinds 0 and 1 and cast to Function0 in the other kind,
     * so for that kind it must be the done action.
     */
    public SsoCallback(MainActivity mainActivity, Object target, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.target = target;
    }

}
