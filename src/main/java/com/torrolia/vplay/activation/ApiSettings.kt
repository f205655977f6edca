package com.torrolia.vplay.activation

import android.content.Context
import com.torrolia.vplay.BuildConfig

/**
 * The Vplay API base address, kept in vplay_prefs. BuildConfig.VPLAY_API_BASE_URL until one is
 * saved on the admin screen.
 */
object ApiSettings {
    private const val KEY = "api_base_url"

    fun baseUrl(context: Context): String = prefs(context).getString(KEY, null) ?: BuildConfig.VPLAY_API_BASE_URL

    fun save(context: Context, value: String) {
        prefs(context).edit().putString(KEY, value).apply()
    }

    private fun prefs(context: Context) = context.getSharedPreferences("vplay_prefs", Context.MODE_PRIVATE)
}
