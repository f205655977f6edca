/*
 * Holds one playlist entry; group defaults to "Outros", while logo and tvgId are optional.
 */
package com.torrolia.vplay.model

data class Channel(
    val name: String,
    val url: String,
    val group: String = "Outros",
    val logo: String? = null,
    val tvgId: String? = null
)
