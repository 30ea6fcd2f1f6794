/*
 * Hosts a WebView that loads the address kept by UrlStore and connects it to the rest of the
 * shell. onCreate configures the view and registers the DexinShell bridge, whose callback writes
 * webView.h5Scroll. It also installs clients that show progress, rerun WebShellCompat.install
 * after each page, show the error panel for main-frame failures and hand non-web links to other
 * apps. Two activity-result launchers carry state across screens: one reloads after the settings
 * screen returns RESULT_OK, and the other delivers picked files to the pending fileCallback set by
 * the chrome client.
 */
package com.brisalia.webshell

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    private lateinit var webView: ShellWebView
    private lateinit var progress: View
    private lateinit var errorPanel: View
    /**
     * Set just before the picker launches and cleared once answered, so a later result finds null
     * and calls nothing.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Reloads only on RESULT_OK; a cancelled settings screen leaves the current page as it is.
     */
    private val settings = registerForActivityResult(StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) load()
    }

    private val filePicker = registerForActivityResult(StartActivityForResult()) { result ->
        val data = result.data?.takeIf { result.resultCode == RESULT_OK }
        val clip = data?.clipData
        fileCallback?.onReceiveValue(
            if (clip != null) Array(clip.itemCount) { clip.getItemAt(it).uri } else data?.data?.let { arrayOf(it) },
        )
        fileCallback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        webView = findViewById(R.id.webView)
        progress = findViewById(R.id.progress)
        errorPanel = findViewById(R.id.errorPanel)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        WebShellCompat.attachFocus(webView)
        webView.addJavascriptInterface(DexinShellBridge(this) { webView.h5Scroll = it }, "DexinShell")
        // setScrollCaptureCallback exists only from API 31, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) webView.setScrollCaptureCallback(H5ScrollCaptureCallback(webView))
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                progress.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                progress.visibility = View.GONE
                // Runs after every finished page, because script evaluated into the previous
                // document does not carry over to the next one.
                WebShellCompat.install(view)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Subresource failures are ignored, so only a failure of the page itself shows the
                // error panel.
                if (!request.isForMainFrame) return
                findViewById<TextView>(R.id.errorText).setText(R.string.load_error)
                errorPanel.visibility = View.VISIBLE
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Web schemes stay in the WebView. Any other scheme, such as tel:123, goes to an
                // ACTION_VIEW intent, and true is returned even when no app handles it, so the
                // WebView never tries to load that scheme itself.
                if (request.url.scheme == "http" || request.url.scheme == "https") return false
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, request.url))
                } catch (_: ActivityNotFoundException) {
                    toast(R.string.open_link_failed)
                }
                return true
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(view: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
                // Stored before launching so that filePicker's result can reach it.
                fileCallback = callback
                try {
                    filePicker.launch(Intent.createChooser(params.createIntent(), getString(R.string.choose_file)))
                } catch (_: ActivityNotFoundException) {
                    // On failure the callback is answered at once with null, so the page is not
                    // left waiting for a selection.
                    fileCallback = null
                    callback.onReceiveValue(null)
                    toast(R.string.file_chooser_unavailable)
                }
                return true
            }
        }

        findViewById<View>(R.id.btnRetry).setOnClickListener { load() }
        findViewById<View>(R.id.btnOpenSettings).setOnClickListener { openSettings() }
        load()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // String resource ids double as item ids, and onOptionsItemSelected matches them again.
        menu.add(0, R.string.menu_settings, 0, R.string.menu_settings)
        menu.add(0, R.string.menu_reload, 0, R.string.menu_reload)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.string.menu_settings -> openSettings()
            R.string.menu_reload -> webView.reload()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun load() {
        errorPanel.visibility = View.GONE
        // Reads UrlStore on every call, so an address saved in settings takes effect on the next
        // load.
        webView.loadUrl(UrlStore(this).getUrl())
    }

    private fun openSettings() = settings.launch(Intent(this, SettingsActivity::class.java))

    private fun toast(text: Int) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
