/*
 * Exposes native Android services to JavaScript in a WebView: notifications, cookie clearing,
 * script injection, URL routing, site login and logout, HTTP fetches, logging and file saving.
 * Methods marked with @JavascriptInterface are called by page scripts, and anything touching views
 * or MainActivity is posted to the UI thread. Fetches and file saves run on a shared four-thread
 * pool. A fetch result goes back to the page through a global JavaScript callback, and a save
 * result is shown as a notification. Fetches to hosts in WebAuthBridge.ALLOWED_HOSTS read and
 * write the shared CookieStore.
 */
package com.tordalio.mobile

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.core.app.NotificationCompat
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

/** Bridge between bundled pages and trusted native capabilities. */
class NativeBridge(
    private val activity: Activity,
    private val webView: WebView,
    private val cookies: CookieStore,
) {
    /**
     * Both fetch and saveFile use this pool. Once four tasks are running, further tasks wait in
     * its queue.
     */
    private val pool = Executors.newFixedThreadPool(4)

    @JavascriptInterface
    fun notify(title: String?, text: String?) {
        // The channel is created on every call, but re-creating an existing channel id does not
        // add a second channel.
        val nm = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The system only shows notifications for a registered channel.
        nm.createNotificationChannel(NotificationChannel(CHANNEL_ID, activity.getString(R.string.notif_channel_name), NotificationManager.IMPORTANCE_HIGH))
        val n = NotificationCompat.Builder(activity, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.star_on)
            .setContentTitle(title ?: "AcmeApp")
            .setContentText(text ?: "")
            .setStyle(NotificationCompat.BigTextStyle().bigText(text ?: ""))
            .setAutoCancel(true)
            .build()
        // Each id comes from the shared counter, so a new notification never replaces an earlier
        // one. Failures to post are ignored.
        try { nm.notify(notifSeq.getAndIncrement(), n) } catch (_: Throwable) {}
    }

    @JavascriptInterface
    fun clearCookies() {
        synchronized(cookies) {
            // The clear is done while holding the cookie store's lock. apply() updates the
            // in-memory preferences at once and writes them to disk in the background.
            cookies.prefs.edit().clear().apply()
        }
    }

    @JavascriptInterface
    fun loadBundle(bundle: String?) {
        val b = bundle ?: return
        // Only names in ALLOWED_BUNDLES pass this check. For example, "main" injects "main.js",
        // and any other name does nothing.
        if (b !in ALLOWED_BUNDLES) return
        activity.runOnUiThread { (activity as? MainActivity)?.injectAsset("$b.js") }
    }

    @JavascriptInterface
    fun openUrl(url: String?) {
        // Only http and https URLs get past this check, so other schemes such as intent: or
        // javascript: are dropped.
        if (url == null || !(url.startsWith("https://") || url.startsWith("http://"))) return
        val uri = Uri.parse(url)
        // Site links stay in the app; everything else goes to an external viewer.
        if (uri.host in WebAuthBridge.ALLOWED_HOSTS && activity is MainActivity) {
            activity.runOnUiThread { (activity as MainActivity).openSiteUrl(url) }
            return
        }
        // Throwables are swallowed, for example when no installed app can handle the view intent.
        try { activity.startActivity(Intent(Intent.ACTION_VIEW, uri)) } catch (_: Throwable) {}
    }

    @JavascriptInterface
    fun requireSiteLogin() {
        activity.runOnUiThread {
            // Nothing happens unless the activity is a MainActivity and its app view exists. After
            // login succeeds, onSiteLogin receives that app view.
            val main = activity as? MainActivity ?: return@runOnUiThread
            val appView = main.webAppView ?: return@runOnUiThread
            main.siteAuth.ensureLoggedIn(main.siteView) { main.onSiteLogin(appView) }
        }
    }

    // Fire-and-forget fetch. The callback is invoked via
    // window.__utNativeFetchDone(id, json-or-"null") on the WebView.
    @JavascriptInterface
    fun fetch(id: String, optsJson: String) {
        pool.execute {
            // Any exception in doFetch, such as bad JSON, a non-https URL or an I/O error, becomes
            // a null result.
            val result = Result.runCatching { doFetch(optsJson) }.getOrNull()
            val payload = result?.toString() ?: "null"
            // JSONObject.quote turns both arguments into JavaScript string literals. The page
            // therefore gets the response as a JSON string to parse, or the string "null" when the
            // fetch failed.
            activity.runOnUiThread { webView.evaluateJavascript("window.__utNativeFetchDone(${JSONObject.quote(id)},${JSONObject.quote(payload)});", null) }
        }
    }

    private fun doFetch(optsJson: String): JSONObject {
        val opts = JSONObject(optsJson)
        val url = URL(opts.getString("url"))
        // This check throws for plain http URLs, and fetch reports that throw as a failure.
        require(url.protocol == "https") { "https only" }
        val target = url.toURI()
        val siteHost = url.host in WebAuthBridge.ALLOWED_HOSTS
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = opts.optString("method", "GET")
        // The connect timeout is 15 s and the read timeout is 20 s.
        conn.connectTimeout = 15000; conn.readTimeout = 20000
        conn.instanceFollowRedirects = true
        opts.optJSONObject("headers")?.let { h -> h.keys().forEach { k -> conn.setRequestProperty(k, h.getString(k)) } }
        // The stored cookies are attached only for hosts in the allowed site list.
        if (siteHost) cookies.getCookieHeader(target)?.let { conn.setRequestProperty("Cookie", it) }
        // isNull is true both for a missing "body" key and for JSON null, so either one sends no
        // body.
        val body = if (opts.isNull("body")) null else opts.optString("body", "")
        // A body is written only for methods other than GET.
        if (body != null && conn.requestMethod != "GET") { conn.doOutput = true; conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) } }
        val status = conn.responseCode
        // Header names are matched case-insensitively. The null key, which holds the status line,
        // is skipped.
        val setCookies = mutableListOf<String>(); conn.headerFields.forEach { (k, v) -> if (k != null && k.equals("Set-Cookie", true)) setCookies.addAll(v) }
        if (siteHost) cookies.saveCookies(target, setCookies)
        // Responses with status 400 or higher are read from the error stream. If that stream is
        // null, the body is empty.
        val inStream = if (status >= 400) conn.errorStream else conn.inputStream
        val bytes = ByteArrayOutputStream().use { out -> inStream?.use { it.copyTo(out) }; out.toByteArray() }
        val ct = conn.getHeaderField("Content-Type") ?: ""
        val b64 = opts.optBoolean("wantsBase64", false)
        return JSONObject().apply {
            put("status", status)
            put("contentType", ct)
            // For example, with wantsBase64 true the bytes "hi" are encoded as "aGk=". Otherwise
            // the bytes are decoded as UTF-8 text.
            put("body", if (b64) Base64.encodeToString(bytes, Base64.NO_WRAP) else String(bytes, Charsets.UTF_8))
        }
    }

    // Signs the user out and returns the site view to the login page of the current locale.
    // On a trusted site host the page itself drops its token and calls the logout endpoint
    // before navigating; otherwise the login page is loaded directly.
    @JavascriptInterface
    fun siteLogout() {
        activity.runOnUiThread {
            val main = activity as? MainActivity ?: return@runOnUiThread
            // The login request flag is cleared before logout() runs. Then the site view is
            // brought forward on the account tab.
            main.loginRequested = false
            main.logout()
            main.showSiteView()
            main.mode = PageMode.ACCOUNT
            main.nav.selectTab(main.mode)
            // For example, a lang of "en" gives "/en/login".
            val loginPath = "/${main.lang}/login"
            val siteView = main.siteView
            val h = siteView.url?.let { Uri.parse(it).host }
            if (h in WebAuthBridge.ALLOWED_HOSTS) {
                // In the injected script, go runs whether the logout request resolves or rejects,
                // so the page always navigates to the login path.
                siteView.evaluateJavascript(
                    "(function(p){try{localStorage.removeItem('fc_auth_token');}" +
                    "catch(e){}var go=function(){location.replace(p);};" +
                    "try{fetch('https://api.brightwave.example/api/auth/logout',{method:'POST',credentials:'include',keepalive:true})" +
                    ".then(go,go);}catch(e){go();}})(" + JSONObject.quote(loginPath) + ");",
                    null
                )
            } else {
                siteView.loadUrl("https://brightwave.example$loginPath")
            }
        }
    }

    @JavascriptInterface
    fun log(msg: String?) {
        // Messages are logged only when the app is built as debuggable.
        if (activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
            Log.i("AcmeApp", msg ?: "")
    }

    // MediaStore insertion into Downloads is an API 29+ provider contract; older versions
    // use this app's external files directory.
    @JavascriptInterface
    fun saveFile(fileName: String, content: String) {
        pool.execute {
            val ok = runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val resolver = activity.contentResolver
                    val values = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                        put(
                            MediaStore.MediaColumns.MIME_TYPE,
                            if (fileName.endsWith(".csv")) "text/csv" else "text/plain",
                        )
                        put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                    }
                    // error() throws, and runCatching below turns the throw into ok = false.
                    val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: error("insert failed")
                    resolver.openOutputStream(uri)?.use { it.write(content.toByteArray(Charsets.UTF_8)) } ?: error("stream failed")
                } else {
                    val base = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: error("no dir")
                    // The canonical parent has to be the Downloads folder itself. A name like
                    // "../x.txt" resolves elsewhere and is rejected.
                    val file = File(base, fileName).takeIf { it.canonicalFile.parentFile == base.canonicalFile } ?: error("not in downloads")
                    file.writeText(content, Charsets.UTF_8)
                }
                true
            }.getOrDefault(false)
            Log.i(TAG, "saveFile $fileName ok=$ok")
            // This call runs on the pool thread and reports success or failure with the file name.
            notify(
                if (ok) "AcmeApp" else "AcmeApp \u2014 error",
                (if (ok) "Saved to Downloads: " else "Could not save ") + fileName,
            )
        }
    }

    companion object {
        private const val TAG = "AcmeApp"; private const val CHANNEL_ID = "snipes"

        // Only these bundled scripts may be injected through loadBundle.
        private val ALLOWED_BUNDLES = setOf("main", "main2")

        /**
         * The counter lives in the companion object, so every bridge instance shares it. It starts
         * at 1 and goes up by one with each notify call.
         */
        private val notifSeq = AtomicInteger(1)
    }
}
