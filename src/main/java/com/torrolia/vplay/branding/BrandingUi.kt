/*
 * Applies branding to Android views by parsing color strings with a fallback and fetching images
 * on a caller-supplied executor, then setting them on the view's thread.
 */
package com.torrolia.vplay.branding

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import java.net.URL
import java.util.concurrent.ExecutorService

object BrandingUi {
    /**
     * A malformed or empty color string returns the fallback instead of throwing.
     */
    fun parseColor(value: String, fallback: Int): Int = runCatching {
        Color.parseColor(value)
    }.getOrDefault(fallback)

    fun applyBackground(view: View, config: BrandingConfig) {
        // The fallback rgb(11, 16, 32) matches the default backgroundColor #0B1020.
        view.setBackgroundColor(parseColor(config.backgroundColor, Color.rgb(11, 16, 32)))
    }

    fun loadImage(imageView: ImageView, url: String?, executor: ExecutorService) {
        if (url.isNullOrBlank()) {
            imageView.visibility = View.GONE
            return
        }
        // Download off the UI thread, then apply the result on the view's thread.
        executor.execute {
            // Network and decode errors become null, so the view is hidden instead of the worker
            // task failing.
            val bitmap: Bitmap? = runCatching {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            }.getOrNull()
            imageView.post {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap)
                    imageView.visibility = View.VISIBLE
                } else {
                    imageView.visibility = View.GONE
                }
            }
        }
    }
}
