/*
 * Exposes JavaScript interface methods to page script: scroll metrics go to the onScroll callback,
 * toasts are shown, and one login string is kept in private preferences under one key shared by
 * the save, load and clear methods.
 */
package com.brisalia.webshell

import android.app.Activity
import android.content.SharedPreferences
import android.webkit.JavascriptInterface
import android.widget.Toast

class DexinShellBridge(
    private val activity: Activity,
    private val onScroll: (H5ScrollMetrics?) -> Unit,
) {
    @JavascriptInterface
    fun postScrollCaptureInfo(json: String?) {
        // Missing or malformed JSON reaches onScroll as null; the call runs on the bridge thread,
        // not the UI thread.
        onScroll(H5ScrollMetrics.parse(json))
    }

    @JavascriptInterface
    fun toast(message: String?) {
        // Interface calls arrive off the UI thread, so the toast is posted to it.
        activity.runOnUiThread {
            Toast.makeText(activity, message.orEmpty(), Toast.LENGTH_SHORT).show()
        }
    }

    @JavascriptInterface
    fun saveLogin(json: String?) {
        prefs().edit().putString(LOGIN_KEY, json.orEmpty()).apply()
    }

    @JavascriptInterface
    fun loadLogin(): String = prefs().getString(LOGIN_KEY, "").orEmpty()

    @JavascriptInterface
    fun clearLogin() {
        prefs().edit().remove(LOGIN_KEY).apply()
    }

    private fun prefs(): SharedPreferences =
        activity.getSharedPreferences("quantx_login", Activity.MODE_PRIVATE)

    companion object {
        private const val LOGIN_KEY = "session"
    }
}
