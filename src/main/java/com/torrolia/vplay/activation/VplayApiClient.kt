/*
 * Fetches branding and activation status from the Vplay API as JSON over blocking
 * HttpURLConnection calls. Both public calls go through get: it joins the saved base address to a
 * path, requires a 2xx status and parses the body as one JSONObject. A non-2xx status throws
 * IllegalStateException, and network or JSON errors reach the caller unchanged. getBranding maps
 * keys onto BrandingConfig fields. checkActivation writes account keys to vplay_prefs only for an
 * active device.
 */
package com.torrolia.vplay.activation

import android.content.Context
import com.torrolia.vplay.branding.BrandingConfig
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Calls the Vplay API at ApiSettings.baseUrl; each call blocks, so it runs off the UI thread. */
object VplayApiClient {
    /** GET <base>/branding, keyed by BrandingConfig's names; an absent or null key keeps the default. */
    fun getBranding(context: Context): BrandingConfig {
        val json = get(context, "/branding")
        // A default instance supplies the fallback for each key, so a body of {} yields the
        // default value in every field.
        val defaults = BrandingConfig()
        return BrandingConfig(
            appName = json.text("appName") ?: defaults.appName,
            tagline = json.text("tagline") ?: defaults.tagline,
            splashMessage = json.text("splashMessage") ?: defaults.splashMessage,
            supportText = json.text("supportText") ?: defaults.supportText,
            supportUrl = json.text("supportUrl") ?: defaults.supportUrl,
            primaryColor = json.text("primaryColor") ?: defaults.primaryColor,
            secondaryColor = json.text("secondaryColor") ?: defaults.secondaryColor,
            backgroundColor = json.text("backgroundColor") ?: defaults.backgroundColor,
            textColor = json.text("textColor") ?: defaults.textColor,
            logoUrl = json.text("logoUrl") ?: defaults.logoUrl,
            iconUrl = json.text("iconUrl") ?: defaults.iconUrl,
            splashUrl = json.text("splashUrl") ?: defaults.splashUrl,
            bannerUrl = json.text("bannerUrl") ?: defaults.bannerUrl
        )
    }

    /** GET <base>/activation?code=<code>; when active, saves the playlist and account in vplay_prefs. */
    fun checkActivation(context: Context, deviceCode: String): Boolean {
        val json = get(context, "/activation?code=${URLEncoder.encode(deviceCode, "UTF-8")}")
        // optBoolean gives false when "active" is missing or can't be read as a boolean, so such a
        // reply counts as not activated and nothing is written.
        if (!json.optBoolean("active")) return false
        // m3u_url is read with getString, so an active reply without it throws before apply and
        // none of the three keys is saved. A null customer_name or expires_at passed to putString
        // removes that key.
        context.getSharedPreferences("vplay_prefs", Context.MODE_PRIVATE).edit()
            .putString("m3u_url", json.getString("m3u_url"))
            .putString("customer_name", json.text("customer_name"))
            .putString("expires_at", json.text("expires_at"))
            .apply()
        return true
    }

    /**
     * isNull is true both for a missing key and for an explicit JSON null, so either maps to null.
     * getString turns numbers and booleans into their text.
     */
    private fun JSONObject.text(key: String): String? = if (isNull(key)) null else getString(key)

    private fun get(context: Context, path: String): JSONObject {
        val url = ApiSettings.baseUrl(context).trimEnd('/') + path
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            // Values are milliseconds: 15 s to connect and 25 s between reads. Exceeding either
            // throws a SocketTimeoutException out of responseCode or the read.
            connectTimeout = 15_000
            readTimeout = 25_000
            setRequestProperty("User-Agent", "Vplay/1.0 Android")
            setRequestProperty("Accept", "application/json")
        }
        try {
            // Reading responseCode sends the request. The message carries the status, for example
            // "Servidor retornou HTTP 404".
            if (connection.responseCode !in 200..299) {
                throw IllegalStateException("Servidor retornou HTTP ${connection.responseCode}")
            }
            // The whole body is read as UTF-8. JSONObject throws JSONException if the text is not
            // a JSON object, for example an array.
            return JSONObject(connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
        } finally {
            // Runs after a successful return and after any throw.
            connection.disconnect()
        }
    }
}
