/*
 * Holds scroll numbers the page sends as JSON and parses them leniently.
 */
package com.brisalia.webshell

import org.json.JSONObject

data class H5ScrollMetrics(
    val scrollY: Int = 0,
    val contentHeight: Int = 0,
    val viewportHeight: Int = 0,
) {
    companion object {
        fun parse(raw: String?): H5ScrollMetrics? {
            // A literal "null" string, bad JSON or any parse error gives null; absent fields
            // default to 0, and optInt truncates fractional values.
            if (raw == null || raw == "null") return null
            return try {
                val json = JSONObject(raw)
                H5ScrollMetrics(
                    scrollY = json.optInt("scrollY", 0),
                    contentHeight = json.optInt("contentHeight", 0),
                    viewportHeight = json.optInt("viewportHeight", 0),
                )
            } catch (_: Exception) {
                null
            }
        }
    }
}
