/*
 * WebView carrying the latest page-reported scroll metrics for H5ScrollCaptureCallback; null until
 * reported.
 */
package com.brisalia.webshell

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class ShellWebView
    /**
     * Provides the constructors layout inflation needs.
     */
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : WebView(context, attrs, defStyleAttr) {
        /** H5 上报的滚动信息。 */
        var h5Scroll: H5ScrollMetrics? = null
    }
