/*
 * Holds the branding texts, colors and optional image URLs that BrandingUi turns into view
 * backgrounds and downloaded images.
 */
package com.torrolia.vplay.branding

/**
 * Colors stay hex strings until parsed; a null image URL makes loadImage hide its view.
 */
data class BrandingConfig(
    val appName: String = "Vplay",
    val tagline: String = "Sua TV, do seu jeito",
    val splashMessage: String = "Ative este dispositivo",
    val supportText: String = "Suporte Exemplo Sistemas",
    val supportUrl: String? = null,
    val primaryColor: String = "#6C63FF",
    val secondaryColor: String = "#2979FF",
    val backgroundColor: String = "#0B1020",
    val textColor: String = "#FFFFFF",
    val logoUrl: String? = null,
    val iconUrl: String? = null,
    val splashUrl: String? = null,
    val bannerUrl: String? = null
)
