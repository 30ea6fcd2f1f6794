/*
 * Robolectric tests that drive MainActivity, SettingsActivity, UrlStore, the DexinShell bridge and
 * H5ScrollCaptureCallback through the entry points the framework itself calls. Each test gets a
 * freshly set-up activity whose onCreate has already loaded the start address. The tests reach the
 * WebView's clients and the bridge through its shadow. Activity results are fed back with
 * receiveResult, so the activity's registered launchers run as they would after a real screen
 * returns. Two helpers build a WebResourceRequest and FileChooserParams by hand, so the client
 * callbacks can be invoked directly.
 */
package com.brisalia.webshell

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.media.ImageReader
import android.net.Uri
import android.os.CancellationSignal
import android.view.ScrollCaptureSession
import android.view.View
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.widget.TextView
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

@RunWith(RobolectricTestRunner::class)
class WebShellTest {
    /**
     * setupActivity runs through onCreate, so load() has already called loadUrl before any test
     * body starts.
     */
    private val activity = Robolectric.setupActivity(MainActivity::class.java)
    private val webView = activity.findViewById<ShellWebView>(R.id.webView)
    private val shadow = shadowOf(webView)
    private val client get() = shadow.webViewClient
    private val store get() = UrlStore(activity)
    /**
     * Getters re-read the shadow on each access; the cast works because onCreate registered a
     * DexinShellBridge under this name.
     */
    private val bridge get() = shadow.getJavascriptInterface("DexinShell") as DexinShellBridge

    /**
     * The proxy answers getUrl with the parsed address and every other call with true, so
     * isForMainFrame reads as true.
     */
    private fun request(url: String) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
            if (method.name == "getUrl") Uri.parse(url) else true
        } as WebResourceRequest

    /**
     * Each value the page's callback receives is appended to answers, which lets a test check both
     * picked files and a null cancellation.
     */
    private fun chooseFile(answers: MutableList<Array<Uri>?>) =
        shadow.webChromeClient!!.onShowFileChooser(webView, { answers += it }, object : FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
        })

    @Test
    fun startLoadsTheAddressAndInstallsTheFixes() {
        assertEquals(UrlStore.DEFAULT_H5_URL, shadow.lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        client.onPageFinished(webView, UrlStore.DEFAULT_H5_URL)
        // The marker string shows that onPageFinished made WebShellCompat.install evaluate its
        // script.
        assertTrue(shadow.lastEvaluatedJavascript.contains("__quantxShellFix"))
    }

    @Test
    fun settingsFromTheMenuSaveAndLoadTheNewAddress() {
        store.setUrl("10.0.2.2:8080")
        val menu = RoboMenu(activity).also { activity.onCreateOptionsMenu(it) }
        activity.onOptionsItemSelected(menu.findItem(R.string.menu_settings))
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, started).setup().get()
        val input = settings.findViewById<TextView>(R.id.urlInput)
        assertEquals("http://10.0.2.2:8080/", input.text.toString())
        settings.findViewById<View>(R.id.btnReset).performClick()
        assertEquals(UrlStore.DEFAULT_H5_URL, input.text.toString())
        // A bare domain without a port is normalized to https, as the assertion on example.org
        // below shows.
        input.text = "example.org"
        settings.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(RESULT_OK, shadowOf(settings).resultCode)
        // Feeding RESULT_OK to the pending request runs the settings launcher, which calls load()
        // and picks up the saved address.
        shadowOf(activity).receiveResult(started, RESULT_OK, null)
        assertEquals("https://example.org/", shadow.lastLoadedUrl)
    }

    @Test
    fun urlStoreRules() {
        assertEquals("http://localhost:3000/", UrlStore.normalize("localhost:3000"))
        // Blank input falls back to the default address.
        assertEquals(UrlStore.DEFAULT_H5_URL, UrlStore.normalize(" "))
        // This stored address reads back as the default, not as itself.
        store.setUrl("http://old-host.example/")
        assertEquals(UrlStore.DEFAULT_H5_URL, store.getUrl())
    }

    @Test
    fun bridgeKeepsTheLoginAndToasts() {
        bridge.saveLogin("{}")
        assertEquals("{}", bridge.loadLogin())
        bridge.clearLogin()
        // After clearLogin, loadLogin returns an empty string, not null.
        assertEquals("", bridge.loadLogin())
        bridge.toast("hello")
        assertEquals("hello", getTextOfLatestToast())
    }

    @Test
    fun mainFrameErrorShowsThePanelAndRetryHidesIt() {
        client.onReceivedError(webView, request(UrlStore.DEFAULT_H5_URL), object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = ""
        })
        val panel = activity.findViewById<View>(R.id.errorPanel)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(activity.getString(R.string.load_error), activity.findViewById<TextView>(R.id.errorText).text)
        // Retry calls load(), and load() hides the panel before loading.
        activity.findViewById<View>(R.id.btnRetry).performClick()
        assertEquals(View.GONE, panel.visibility)
    }

    @Test
    fun linksAndFilesGoToOtherAppsOrToast() {
        client.shouldOverrideUrlLoading(webView, request("tel:123"))
        assertEquals(Uri.parse("tel:123"), shadowOf(activity).nextStartedActivity.data)
        val answers = mutableListOf<Array<Uri>?>()
        chooseFile(answers)
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(activity.getString(R.string.choose_file), chooser.getStringExtra(Intent.EXTRA_TITLE))
        val picked = Uri.parse("content://f/1")
        shadowOf(activity).receiveResult(chooser, RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(picked), answers.single()?.toList())

        // From here on, startActivity throws ActivityNotFoundException, which drives both failure
        // branches.
        shadowOf(activity.application).checkActivities(true)
        client.shouldOverrideUrlLoading(webView, request("tel:123"))
        assertEquals(activity.getString(R.string.open_link_failed), getTextOfLatestToast())
        chooseFile(answers)
        // The failed chooser answered immediately with null, so no result is needed.
        assertEquals(null, answers.last())
        assertEquals(activity.getString(R.string.file_chooser_unavailable), getTextOfLatestToast())
    }

    @Test
    fun scrollCaptureClampsToTheReportedPage() {
        // Gives the view a 300 by 400 size, so the capture search has an area to report.
        webView.right = 300
        webView.bottom = 400
        val targets = mutableListOf<H5ScrollCaptureCallback>()
        webView.dispatchScrollCaptureSearch(Rect(0, 0, 300, 400), Point()) { targets += it.callback as H5ScrollCaptureCallback }
        val callback = targets.single()
        val signal = CancellationSignal()
        val rects = mutableListOf<Rect>()
        // Before the page posts its size, the search reports an empty Rect.
        callback.onScrollCaptureSearch(signal, rects::add)
        // Content of 1500 over a viewport of 500 is three viewports; on the 400-pixel view that is
        // 1200, the bottom the request below is clamped to.
        bridge.postScrollCaptureInfo("""{"contentHeight":1500,"viewportHeight":500}""")
        callback.onScrollCaptureSearch(signal, rects::add)
        val surface = ImageReader.newInstance(300, 400, PixelFormat.RGBA_8888, 2).surface
        val session = ScrollCaptureSession(surface, Rect(0, 0, 300, 400), Point())
        callback.onScrollCaptureStart(session, signal) {}
        // The requested 1000 to 1400 band extends past the page, so only 1000 to 1200 is returned.
        callback.onScrollCaptureImageRequest(session, signal, Rect(0, 1000, 300, 1400), rects::add)
        assertEquals(listOf(Rect(), Rect(0, 0, 300, 400), Rect(0, 1000, 300, 1200)), rects)
    }
}
