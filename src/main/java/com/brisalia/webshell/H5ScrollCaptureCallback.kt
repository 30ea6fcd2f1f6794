/*
 * Drives Android scroll capture for the WebView from page-reported metrics instead of the view's
 * own scroll range. Search offers the whole view only when the page is taller than its viewport.
 * Start records the scroll offset, each image request scrolls to and draws one band relative to
 * it, and end restores it.
 */
package com.brisalia.webshell

import android.graphics.Rect
import android.os.CancellationSignal
import android.view.ScrollCaptureCallback
import android.view.ScrollCaptureSession
import java.util.function.Consumer

/** 长截图：按 H5 上报的页面高度滚动 WebView 并绘制。 */
class H5ScrollCaptureCallback(
    private val webView: ShellWebView,
) : ScrollCaptureCallback {
    /**
     * Scroll offset at capture start; request rectangles are relative to it.
     */
    private var startY = 0

    private fun contentHeight(): Int? {
        val scroll = webView.h5Scroll ?: return null
        if (scroll.viewportHeight <= 0 || scroll.contentHeight <= scroll.viewportHeight) return null
        // Scales page units to view pixels: content 3000, viewport 800 and view height 1600 give
        // 6000.
        return scroll.contentHeight * webView.height / scroll.viewportHeight
    }

    override fun onScrollCaptureSearch(signal: CancellationSignal, onReady: Consumer<Rect>) {
        onReady.accept(if (contentHeight() != null) Rect(0, 0, webView.width, webView.height) else Rect())
    }

    override fun onScrollCaptureStart(session: ScrollCaptureSession, signal: CancellationSignal, onReady: Runnable) {
        startY = webView.scrollY
        onReady.run()
    }

    override fun onScrollCaptureImageRequest(
        session: ScrollCaptureSession,
        signal: CancellationSignal,
        captureArea: Rect,
        onComplete: Consumer<Rect>,
    ) {
        val height = contentHeight()
        val area = Rect(captureArea)
        // Clamps the band to the content, from -startY to height - startY; with startY 1000 and
        // height 6000 that is -1000 to 5000. An empty rect marks no content left.
        if (height == null || !area.intersect(0, -startY, webView.width, height - startY)) return onComplete.accept(Rect())
        webView.scrollTo(0, startY + area.top)
        val canvas = session.surface.lockCanvas(null)
        // Shifts the canvas so content at the current scroll offset lands at the top of the
        // surface.
        canvas.translate(0f, -webView.scrollY.toFloat())
        webView.draw(canvas)
        session.surface.unlockCanvasAndPost(canvas)
        onComplete.accept(area)
    }

    override fun onScrollCaptureEnd(onReady: Runnable) {
        webView.scrollTo(0, startY)
        onReady.run()
    }
}
