package com.brisalia.webshell

import android.app.Activity
import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val store get() = UrlStore(RuntimeEnvironment.getApplication())

    private fun save(activity: SettingsActivity, text: String) {
        activity.findViewById<EditText>(R.id.urlInput).setText(text)
        activity.findViewById<View>(R.id.btnSave).performClick()
    }

    @Test
    fun showsSavesAndResets() {
        store.setUrl("http://10.0.2.2:8080/app/")
        val activity = Robolectric.setupActivity(SettingsActivity::class.java)
        val input = activity.findViewById<EditText>(R.id.urlInput)
        assertEquals("http://10.0.2.2:8080/app/", input.text.toString())
        activity.findViewById<View>(R.id.btnReset).performClick()
        assertEquals(UrlStore.DEFAULT_H5_URL, input.text.toString())
        save(activity, "example.org")
        assertEquals("https://example.org/", store.getUrl())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        save(Robolectric.setupActivity(SettingsActivity::class.java), " ")
        assertEquals(UrlStore.DEFAULT_H5_URL, store.getUrl())
    }

    @Test
    fun urlStoreRules() {
        assertEquals("http://localhost:3000/", UrlStore.normalize("localhost:3000"))
        assertEquals("http://192.168.1.20/", UrlStore.normalize("192.168.1.20"))
        store.setUrl("http://old-host.example/")
        assertEquals(UrlStore.DEFAULT_H5_URL, store.getUrl())
    }
}
