/*
 * Robolectric tests for AdminLocalActivity's buttons, driven through its views. They check results
 * in toasts, in vplay_prefs and in the next started intent. Each test gets a fresh application and
 * therefore empty preferences. The checks cover saving the API address, using a manual M3U list,
 * building an Xtream list URL, and clearing local data.
 */
package com.torrolia.vplay.ui

import android.widget.Button
import android.widget.EditText
import com.torrolia.vplay.BuildConfig
import com.torrolia.vplay.R
import com.torrolia.vplay.activation.ApiSettings
import com.torrolia.vplay.prefs
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdminLocalActivityTest {
    /**
     * setup drives the activity to resumed. A second call builds a new instance over the same
     * preferences, which shows what was persisted.
     */
    private fun start() = Robolectric.buildActivity(AdminLocalActivity::class.java).setup().get()

    private fun AdminLocalActivity.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    private fun AdminLocalActivity.click(id: Int) = findViewById<Button>(id).performClick()

    /**
     * nextStartedActivity takes the oldest recorded intent. The helper checks both the target
     * class and that the admin screen finished itself.
     */
    private fun assertOpened(admin: AdminLocalActivity, screen: Class<*>) {
        assertEquals(screen.name, shadowOf(admin).nextStartedActivity.component?.className)
        assertTrue(admin.isFinishing)
    }

    @Test
    fun savesOnlyHttpApiServerAndShowsItAgain() {
        val admin = start()
        // An ftp address is refused with a toast, and the base address stays at the BuildConfig
        // default.
        admin.type(R.id.editApiUrl, "ftp://api.local")
        admin.click(R.id.buttonSaveApi)
        assertEquals("Informe uma URL http:// ou https://", ShadowToast.getTextOfLatestToast())
        assertEquals(BuildConfig.VPLAY_API_BASE_URL, ApiSettings.baseUrl(admin))
        // The surrounding spaces are trimmed before saving, as the value shown by a fresh instance
        // proves.
        admin.type(R.id.editApiUrl, " http://api.local:8080 ")
        admin.click(R.id.buttonSaveApi)
        assertEquals("Servidor salvo", ShadowToast.getTextOfLatestToast())
        assertEquals("http://api.local:8080", start().findViewById<EditText>(R.id.editApiUrl).text.toString())
    }

    @Test
    fun usesOnlyHttpM3uUrl() {
        val admin = start()
        // A value without an http(s) scheme is refused, and m3u_url stays unset.
        admin.type(R.id.editM3uUrl, "lista.m3u")
        admin.click(R.id.buttonUseM3u)
        assertEquals("Informe uma URL M3U/M3U8 válida", ShadowToast.getTextOfLatestToast())
        assertNull(prefs().getString("m3u_url", null))
        admin.type(R.id.editM3uUrl, "https://tv.local/lista.m3u")
        admin.click(R.id.buttonUseM3u)
        assertEquals("https://tv.local/lista.m3u", prefs().getString("m3u_url", null))
        // A manual list also marks the account as "Modo administrador".
        assertEquals("Modo administrador", prefs().getString("customer_name", null))
        assertOpened(admin, MainActivity::class.java)
    }

    @Test
    fun xtreamLoginNeedsEveryFieldAndEncodesCredentials() {
        val admin = start()
        admin.type(R.id.editXtreamHost, "http://tv.local:8080/")
        admin.type(R.id.editXtreamUser, "ana&co")
        // The first click lacks the password, so nothing is saved.
        admin.click(R.id.buttonUseXtream)
        assertEquals("Preencha servidor, usuário e senha Xtream", ShadowToast.getTextOfLatestToast())
        assertNull(prefs().getString("m3u_url", null))
        admin.type(R.id.editXtreamPass, "p=1 2")
        admin.click(R.id.buttonUseXtream)
        // URLEncoder form encoding turns & into %26, = into %3D and a space into +. The host's
        // trailing slash is not doubled before get.php.
        assertEquals(
            "http://tv.local:8080/get.php?username=ana%26co&password=p%3D1+2&type=m3u_plus&output=ts",
            prefs().getString("m3u_url", null)
        )
        assertOpened(admin, MainActivity::class.java)
    }

    @Test
    fun clearsLocalListKeepsApiAndGoesBackToActivation() {
        val keys = listOf("m3u_url", "customer_name", "expires_at")
        // One editor writes "x" under all three account keys, so the test can see each one
        // removed.
        keys.fold(prefs().edit()) { editor, key -> editor.putString(key, "x") }.apply()
        val admin = start()
        // Saved into the same vplay_prefs file, to show that clearing the local list spares
        // api_base_url.
        ApiSettings.save(admin, "http://api.local")
        admin.click(R.id.buttonClearLocal)
        assertEquals("Lista local removida", ShadowToast.getTextOfLatestToast())
        assertFalse(keys.any(prefs()::contains))
        assertEquals("http://api.local", ApiSettings.baseUrl(admin))
        // Put back so the test can show that going back to activation clears m3u_url as well.
        prefs().edit().putString("m3u_url", "x").apply()
        admin.click(R.id.buttonBackActivation)
        assertFalse(prefs().contains("m3u_url"))
        assertOpened(admin, SetupActivity::class.java)
    }
}
