/*
 * Turns an M3U playlist into Channel objects, either from lines passed in directly or by first
 * fetching a URL over HTTP. downloadAndParse opens the connection and rejects status codes outside
 * 2xx. It reads the whole body as UTF-8 lines, hands them to parse, and disconnects whether or not
 * that succeeds. parse walks the lines once, keeping the latest #EXTINF line and pairing it with
 * the next line that does not start with # as the stream URL.
 */
package com.torrolia.vplay.parser

import com.torrolia.vplay.model.Channel
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object M3uParser {
    /**
     * Captures key="value" pairs such as tvg-logo="a.png". Keys may contain letters, digits,
     * underscores and hyphens, and values may be any text without a double quote.
     */
    private val attrRegex = Regex("([\\w-]+)=\"([^\"]*)\"")

    fun downloadAndParse(url: String): List<Channel> {
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 25_000
            instanceFollowRedirects = true
            setRequestProperty("User-Agent", "Vplay/1.0 Android")
            setRequestProperty("Accept", "*/*")
        }
        try {
            // Reading responseCode sends the request, so a 404 becomes an exception here rather
            // than an empty channel list.
            if (connection.responseCode !in 200..299) {
                throw IllegalStateException("Servidor retornou HTTP ${connection.responseCode}")
            }
            // useLines closes the reader even though the return leaves the lambda early, and
            // toList reads the full body before parsing starts.
            BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8)).useLines { lines ->
                return parse(lines.toList())
            }
        } finally {
            connection.disconnect()
        }
    }

    fun parse(lines: List<String>): List<Channel> {
        val result = mutableListOf<Channel>()
        // The #EXTINF line waiting for its URL. A later #EXTINF replaces it, so an info line with
        // no URL after it is dropped.
        var pendingInfo: String? = null

        for (rawLine in lines) {
            val line = rawLine.trim()
            if (line.isEmpty()) continue

            if (line.startsWith("#EXTINF", ignoreCase = true)) {
                pendingInfo = line
                continue
            }

            val info = pendingInfo
            // Other # lines such as #EXTM3U are skipped without clearing pendingInfo. A URL line
            // with no #EXTINF before it is ignored.
            if (!line.startsWith("#") && info != null) {
                val attributes = attrRegex.findAll(info).associate { it.groupValues[1] to it.groupValues[2] }
                // The title is the text after the first comma outside quotes: '#EXTINF:-1
                // tvg-id="x",News' gives "News". No comma, or a trailing one, gives "Canal".
                var quoted = false
                val titleStart = info.indexOfFirst { c -> if (c == '"') quoted = !quoted; c == ',' && !quoted }
                val fallbackName = if (titleStart >= 0 && titleStart < info.lastIndex) {
                    info.substring(titleStart + 1).trim()
                } else {
                    "Canal"
                }
                // tvg-name takes priority over the title text, and group-title over "Outros", but
                // only when present and not blank. Logo and tvgId are kept as found, so logo=""
                // stays an empty string.
                result.add(
                    Channel(
                        name = attributes["tvg-name"]?.takeIf { it.isNotBlank() } ?: fallbackName,
                        url = line,
                        group = attributes["group-title"]?.takeIf { it.isNotBlank() } ?: "Outros",
                        logo = attributes["tvg-logo"],
                        tvgId = attributes["tvg-id"]
                    )
                )
                // Cleared so each #EXTINF yields at most one channel; a second URL line after it
                // is ignored.
                pendingInfo = null
            }
        }
        return result
    }
}
