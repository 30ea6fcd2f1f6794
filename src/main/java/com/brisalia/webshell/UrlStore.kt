/*
 * Persists the page URL in private preferences, normalizing on write and on read. getUrl falls
 * back to the default when nothing is saved or a listed legacy value is stored.
 */
package com.brisalia.webshell

import android.content.Context
import android.content.SharedPreferences

/** 内置 H5 混合壳：支持在应用内保存统一网页地址。 */
class UrlStore(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun getUrl(): String {
        val saved = prefs.getString(KEY_URL, null)?.trim().orEmpty()
        val value =
            if (saved.isEmpty() || isLegacyDefault(saved)) {
                DEFAULT_H5_URL
            } else {
                saved
            }
        return normalize(value)
    }

    fun setUrl(url: String) {
        prefs.edit().putString(KEY_URL, normalize(url)).apply()
    }

    fun reset() {
        // Stores the default as is; getUrl normalizes it on read.
        prefs.edit().putString(KEY_URL, DEFAULT_H5_URL).apply()
    }

    companion object {
        const val DEFAULT_H5_URL = "http://h5-app.example/"
        private const val PREFS = "webshell_prefs"
        private const val KEY_URL = "h5_url"

        private val LEGACY_DEFAULTS = arrayOf(
            "https://h5-app.example",
            "http://127.0.0.1",
            "https://127.0.0.1",
            "http://203.0.113.10",
            "https://203.0.113.10",
            "http://old-host.example",
            "https://old-host.example",
            "http://www.old-host.example",
            "https://www.old-host.example",
        )

        private fun isLegacyDefault(raw: String): Boolean {
            // Trailing slashes are dropped before an exact comparison, so entries match with or
            // without one; scheme and case must match.
            val value = raw.trim().trimEnd('/')
            return LEGACY_DEFAULTS.any { it == value }
        }

        fun normalize(raw: String): String {
            var value = raw.trim()
            if (value.isEmpty()) return DEFAULT_H5_URL
            if (!value.startsWith("http://") && !value.startsWith("https://")) {
                val host = value.substringBefore('/').substringBefore(':')
                val isLocal = host == "localhost" || host == "127.0.0.1" || host == "10.0.2.2"
                val isIp = Regex("""\d{1,3}(\.\d{1,3}){3}""").matches(host)
                value = if (isLocal || isIp) "http://$value" else "https://$value"
            }
            if (!value.endsWith("/") && !Regex("""[?#]|/[^/]*\.[^/]*$""").containsMatchIn(value.substringAfter("://"))) value += "/"
            return value
        }
    }
}
