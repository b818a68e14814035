package com.tordalio.mobile

import android.webkit.ValueCallback
import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONTokener

class SiteAuthCallback(
    val activity: MainActivity,
    val expectedUsername: String?,
    successAction: OpenDoneAction,
    val webToken: String,
    val webView: WebView,
) : ValueCallback<String> {

    val successCallback: () -> Unit = successAction

    override fun onReceiveValue(value: String) {
        // The page reports [authenticated, username] as a JSON array encoded in a JSON string.
        runCatching { JSONArray(JSONTokener(value).nextValue() as String) }.getOrNull().run {
            // Unparsable input leaves the array null, so isAuthed is false and checkAuth runs.
            val isAuthed = this?.let { !it.isNull(0) && it.optString(0) == "true" } ?: false
            val returnedUsername = this?.let {
                if (it.isNull(1)) {
                    null
                } else {
                    // The username entry is itself JSON-encoded; if it can't be parsed it becomes
                    // null, which fails the check when expectedUsername is set.
                    runCatching { JSONTokener(it.optString(1)).nextValue() as? String }.getOrNull()
                }
            }
            val sameUser = expectedUsername == null ||
                    returnedUsername.equals(expectedUsername, ignoreCase = true)
            if (isAuthed && sameUser) {
                successCallback()
            } else {
                // Both flags go to the SSO callback, so it can tell not-authenticated from
                // another user.
                activity.siteAuth.checkAuth(
                    webToken,
                    SsoResultCallback(
                        activity,
                        isAuthed,
                        sameUser,
                        webView,
                        successCallback as OpenDoneAction,
                    ),
                )
            }
        }
    }
}
