/*
 * Gives the Robolectric tests a loopback HTTP server, access to the app's preferences, and a way
 * to wait for background results. LocalServer is a JUnit rule: it starts at construction, points
 * ApiSettings at itself before each test and stops afterwards. waitUntil drains the main looper
 * between polls, so work posted there through runOnUiThread gets to run.
 */
package com.torrolia.vplay

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.torrolia.vplay.activation.ApiSettings
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** The test's own local HTTP server, the app's API address: a path in routes answers its body, others 404. */
class LocalServer : ExternalResource() {
    val routes = mutableMapOf<String, String>()
    val requests = mutableListOf<String>()
    /**
     * Port 0 lets the OS pick a free port. start runs in the initializer, so url is ready as soon
     * as the field exists.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestURI.toString()
            // Routes match the path only, so "/activation" answers "/activation?code=X", while
            // requests keeps the full URI with its query.
            val body = routes[exchange.requestURI.path]?.toByteArray()
            // A length of -1 sends no body with the 404.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> body?.let(out::write) }
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"

    override fun before() = ApiSettings.save(RuntimeEnvironment.getApplication(), url)

    override fun after() = server.stop(0)
}

fun prefs(): SharedPreferences =
    RuntimeEnvironment.getApplication().getSharedPreferences("vplay_prefs", Context.MODE_PRIVATE)

/** Idles the main looper until what background threads post there meets the condition. */
fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // Gives up after 10 s with an IllegalStateException.
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
