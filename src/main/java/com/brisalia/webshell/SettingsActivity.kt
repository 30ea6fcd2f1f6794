/*
 * Lets the user edit the stored page URL: the field shows UrlStore.getUrl(), save stores the text
 * and returns RESULT_OK, and reset restores the default while staying open.
 */
package com.brisalia.webshell

import android.os.Bundle
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat

import com.google.android.material.button.MaterialButton

class SettingsActivity : AppCompatActivity() {
    private lateinit var urlStore: UrlStore
    private lateinit var urlInput: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content stays inside the system bars, and the status bar uses light icons for a dark
        // background.
        WindowCompat.setDecorFitsSystemWindows(window, true)
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = false
        setContentView(R.layout.activity_settings)

        urlStore = UrlStore(this)
        urlInput = findViewById(R.id.urlInput)
        urlInput.setText(urlStore.getUrl())

        findViewById<MaterialButton>(R.id.btnSave).setOnClickListener {
            // An empty field is stored as the default URL, because setUrl normalizes.
            urlStore.setUrl(urlInput.text?.toString().orEmpty())
            setResult(RESULT_OK)
            finish()
        }

        findViewById<MaterialButton>(R.id.btnReset).setOnClickListener {
            urlStore.reset()
            urlInput.setText(urlStore.getUrl())
        }
    }
}
