/*
 * Shows the activation screen with a persistent device code, the device model, the app version, a
 * QR code for the activation address, and the branding. Network work goes to one single-thread
 * executor, so the branding fetch, image loads and activation checks run one after another in
 * submission order. Their results come back through runOnUiThread. A tap on Check asks the API
 * whether the code is active and, if it is, replaces this screen with MainActivity. A long press
 * opens a PIN dialog that leads to AdminLocalActivity.
 */
package com.torrolia.vplay.ui

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.torrolia.vplay.BuildConfig
import com.torrolia.vplay.R
import com.torrolia.vplay.activation.ApiSettings
import com.torrolia.vplay.activation.VplayApiClient
import com.torrolia.vplay.branding.BrandingConfig
import com.torrolia.vplay.branding.BrandingUi
import java.util.concurrent.Executors

class SetupActivity : AppCompatActivity() {
    /** Runs the branding fetch, image loads and activation checks in order; shut down in onDestroy. */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Assigned in onCreate before any listener can fire, and read on the executor thread by
     * checkActivation.
     */
    private lateinit var deviceCode: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup)

        // Made once and kept, so the code the customer registered stays valid.
        val preferences = getSharedPreferences("vplay_prefs", MODE_PRIVATE)
        // newDeviceCode runs only when no code is saved. The in-memory preferences see the new
        // value at once, even though apply writes to disk later.
        deviceCode = preferences.getString("device_code", null) ?: newDeviceCode().also {
            preferences.edit().putString("device_code", it).apply()
        }
        val activationUrl = "${ApiSettings.baseUrl(this).trimEnd('/')}/activate?code=$deviceCode"

        findViewById<TextView>(R.id.textDeviceCode).text = deviceCode
        findViewById<TextView>(R.id.textDeviceModel).text = Build.MODEL
        findViewById<TextView>(R.id.textVersion).text = "Versão ${BuildConfig.VERSION_NAME}"
        // The QR bitmap is rendered synchronously here, on the UI thread, during onCreate.
        findViewById<ImageView>(R.id.imageActivationQr).setImageBitmap(QrCodeRenderer.render(activationUrl))
        findViewById<TextView>(R.id.textQrHint).text =
            "Escaneie o QR code ou acesse $activationUrl e informe o código"

        findViewById<Button>(R.id.buttonCheck).apply {
            setOnClickListener { checkActivation() }
            // Returning true consumes the long press, so the click listener does not also start an
            // activation check.
            setOnLongClickListener {
                askAdminPin()
                true
            }
        }

        // The defaults style the screen at once. The fetched config later overwrites them on the
        // UI thread.
        applyBranding(BrandingConfig())
        // The branding fetch is queued first, so a Check tap made early waits behind it on the
        // same thread.
        executor.execute {
            // Branding failures are ignored and the default look stays.
            runCatching { VplayApiClient.getBranding(this) }
                .onSuccess { config -> runOnUiThread { applyBranding(config) } }
        }
    }

    private fun newDeviceCode(): String {
        // 36 symbols drawn 8 times give 36^8 = 2,821,109,907,456 possible codes.
        val alphabet = ('A'..'Z') + ('0'..'9')
        return (1..8).map { alphabet.random() }.joinToString("")
    }

    /**
     * Runs once with the defaults and again with the fetched config. Each call queues two more
     * image loads on the executor, ahead of any later activation check.
     */
    private fun applyBranding(config: BrandingConfig) {
        BrandingUi.applyBackground(findViewById(R.id.setupRoot), config)
        findViewById<TextView>(R.id.textTagline).text = config.tagline
        findViewById<TextView>(R.id.textSplashMessage).text = config.splashMessage
        findViewById<TextView>(R.id.textSupport).text = config.supportText
        BrandingUi.loadImage(findViewById(R.id.logoImage), config.logoUrl, executor)
        BrandingUi.loadImage(findViewById(R.id.splashImage), config.splashUrl, executor)
    }

    /**
     * The bar shows before the task is queued and is hidden on the UI thread whatever the outcome.
     */
    private fun checkActivation() {
        val progress = findViewById<ProgressBar>(R.id.progressActivation)
        progress.visibility = View.VISIBLE
        executor.execute {
            // runCatching turns network, HTTP-status and JSON exceptions into a failure. The
            // failure is shown as a toast with its message, or "falha desconhecida" when the
            // message is null.
            val result = runCatching { VplayApiClient.checkActivation(this, deviceCode) }
            runOnUiThread {
                progress.visibility = View.GONE
                result.onSuccess { active ->
                    if (active) {
                        // CLEAR_TOP removes anything above an existing MainActivity in the task,
                        // and finish drops this screen, so Back does not return to setup.
                        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        finish()
                    } else {
                        toast("Dispositivo ainda não ativado")
                    }
                }.onFailure { error -> toast("Erro ao verificar: ${error.message ?: "falha desconhecida"}") }
            }
        }
    }

    /** The only way into AdminLocalActivity. */
    private fun askAdminPin() {
        val field = EditText(this).apply {
            // The password variation hides the typed characters.
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        AlertDialog.Builder(this)
            .setTitle("PIN do administrador")
            .setView(field)
            .setPositiveButton("Entrar") { _, _ ->
                if (field.text.toString() == BuildConfig.VPLAY_ADMIN_PIN) {
                    startActivity(Intent(this, AdminLocalActivity::class.java))
                } else {
                    toast("PIN inválido")
                }
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    private fun toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    override fun onDestroy() {
        // Drops queued tasks and interrupts the running one before the activity tears down.
        executor.shutdownNow()
        super.onDestroy()
    }
}
