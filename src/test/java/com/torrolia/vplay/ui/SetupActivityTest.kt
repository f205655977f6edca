/*
 * Robolectric tests of SetupActivity against LocalServer. They cover what the screen shows on
 * start, the result of a negative activation check, and the admin PIN gate. Results arrive from
 * the activity's executor, so tests wait with waitUntil or idle the main looper themselves.
 */
package com.torrolia.vplay.ui

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.torrolia.vplay.BuildConfig
import com.torrolia.vplay.LocalServer
import com.torrolia.vplay.R
import com.torrolia.vplay.waitUntil
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SetupActivityTest {
    @get:Rule
    val server = LocalServer()

    private fun start() = Robolectric.buildActivity(SetupActivity::class.java).setup().get()

    private fun SetupActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsCodeModelQrVersionAndBranding() {
        // Only two keys are served, so the other branding fields stay at their defaults.
        server.routes["/branding"] = """{"tagline":"Tagline servida","supportText":"Suporte servido"}"""
        val activity = start()
        val code = activity.text(R.id.textDeviceCode)
        // Eight characters from A–Z and 0–9.
        assertTrue(code.matches(Regex("[A-Z0-9]{8}")))
        assertEquals(Build.MODEL, activity.text(R.id.textDeviceModel))
        assertTrue(activity.text(R.id.textVersion).contains(BuildConfig.VERSION_NAME))
        val qr = (activity.findViewById<ImageView>(R.id.imageActivationQr).drawable as BitmapDrawable).bitmap
        // Copies the QR bitmap's pixels so ZXing can decode it. This proves the QR carries the
        // address built from the base the rule saved, plus the code.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val decoded = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels))))
        assertEquals("${server.url}/activate?code=$code", decoded.text)
        // Branding is applied asynchronously after the fetch, so the test waits for it.
        waitUntil { activity.text(R.id.textTagline) == "Tagline servida" }
        assertEquals("Suporte servido", activity.text(R.id.textSupport))
        // A second instance reads the saved code back instead of making a new one.
        assertEquals(code, start().text(R.id.textDeviceCode))
    }

    @Test
    fun checkNotActiveShowsMessageAndStays() {
        // The route matches on path only, so the query carrying the device code is ignored when
        // choosing the reply.
        server.routes["/activation"] = """{"active":false}"""
        val activity = start()
        activity.findViewById<Button>(R.id.buttonCheck).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Dispositivo ainda não ativado" }
        // requests keeps the full URI, which shows the code was sent as the query value.
        assertTrue("/activation?code=${activity.text(R.id.textDeviceCode)}" in server.requests)
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun adminPinOpensAdminScreenOnlyWhenRight() {
        val activity = start()
        // A long press opens the dialog, whose set view is the PIN field. Idling the main looper
        // lets the button's posted work and toast settle.
        fun enterPin(pin: String) {
            activity.findViewById<Button>(R.id.buttonCheck).performLongClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            (shadowOf(dialog).view as EditText).setText(pin)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        enterPin("")
        assertEquals("PIN inválido", ShadowToast.getTextOfLatestToast())
        // A wrong PIN starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
        enterPin(BuildConfig.VPLAY_ADMIN_PIN)
        // The right PIN starts AdminLocalActivity.
        assertEquals(AdminLocalActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
