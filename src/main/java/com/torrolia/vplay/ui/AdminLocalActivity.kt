/*
 * Admin screen that edits the API server address and the local playlist source, both kept in the
 * "vplay_prefs" preferences. The API URL is read and saved through ApiSettings. A playlist is
 * either typed directly or built from an Xtream server, user and password into a get.php URL.
 * Choosing a playlist stores m3u_url with customer_name "Modo administrador" and moves to
 * MainActivity. Clearing removes m3u_url, customer_name and expires_at; the back button removes
 * the same keys and then returns to SetupActivity.
 */
package com.torrolia.vplay.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.torrolia.vplay.BuildConfig
import com.torrolia.vplay.R
import com.torrolia.vplay.activation.ApiSettings
import java.net.URLEncoder

class AdminLocalActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_local)

        val preferences = getSharedPreferences("vplay_prefs", MODE_PRIVATE)
        val apiField = findViewById<EditText>(R.id.editApiUrl)
        val m3uField = findViewById<EditText>(R.id.editM3uUrl)
        val xtreamServer = findViewById<EditText>(R.id.editXtreamHost)
        val xtreamUser = findViewById<EditText>(R.id.editXtreamUser)
        val xtreamPass = findViewById<EditText>(R.id.editXtreamPass)

        apiField.setText(ApiSettings.baseUrl(this))
        // The field is empty when no playlist has been saved yet.
        m3uField.setText(preferences.getString("m3u_url", ""))
        findViewById<TextView>(R.id.textAdminVersion).text = "Vplay ${BuildConfig.VERSION_NAME}"

        findViewById<Button>(R.id.buttonSaveApi).setOnClickListener {
            val value = apiField.text.toString().trim()
            if (!value.startsWith("http://") && !value.startsWith("https://")) {
                toast("Informe uma URL http:// ou https://")
                return@setOnClickListener
            }
            ApiSettings.save(this, value)
            toast("Servidor salvo")
        }

        findViewById<Button>(R.id.buttonUseM3u).setOnClickListener {
            val value = m3uField.text.toString().trim()
            if (!value.validPlaylist()) {
                toast("Informe uma URL M3U/M3U8 válida")
                return@setOnClickListener
            }
            usePlaylist(value)
        }

        findViewById<Button>(R.id.buttonUseXtream).setOnClickListener {
            val server = xtreamServer.text.toString().trim().trimEnd('/')
            val user = xtreamUser.text.toString().trim()
            val pass = xtreamPass.text.toString().trim()
            if ((!server.startsWith("http://") && !server.startsWith("https://")) || user.isBlank() || pass.isBlank()) {
                toast("Preencha servidor, usuário e senha Xtream")
                return@setOnClickListener
            }
            // User and password are URL-encoded, so "a b&c" is sent as "a+b%26c", while the server
            // part is used exactly as typed.
            val generated = "$server/get.php?username=${URLEncoder.encode(user, "UTF-8")}" +
                "&password=${URLEncoder.encode(pass, "UTF-8")}&type=m3u_plus&output=ts"
            // The generated URL is also placed in the M3U field, and usePlaylist then saves it as
            // m3u_url.
            m3uField.setText(generated)
            usePlaylist(generated)
        }

        findViewById<Button>(R.id.buttonClearLocal).setOnClickListener {
            // Removes the same three keys as the back button below, but stays on this screen.
            preferences.edit().remove("m3u_url").remove("customer_name").remove("expires_at").apply()
            toast("Lista local removida")
        }

        findViewById<Button>(R.id.buttonBackActivation).setOnClickListener {
            preferences.edit().remove("m3u_url").remove("customer_name").remove("expires_at").apply()
            // CLEAR_TOP closes activities above an existing SetupActivity in the task instead of
            // stacking a new one on top.
            startActivity(Intent(this, SetupActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            finish()
        }
    }

    /**
     * Uses the same scheme-only check as the API field, so file paths and content URIs are
     * rejected.
     */
    private fun String.validPlaylist(): Boolean = startsWith("http://") || startsWith("https://")

    /**
     * apply writes to disk asynchronously, but the in-memory preferences update at once, so a
     * reader in the same process sees the new m3u_url immediately.
     */
    private fun usePlaylist(value: String) {
        getSharedPreferences("vplay_prefs", MODE_PRIVATE).edit()
            .putString("m3u_url", value)
            .putString("customer_name", "Modo administrador")
            .apply()
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }

    private fun toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
