/*
 * Robolectric tests of MainActivity against LocalServer: the first-start redirect, group and
 * channel lists, load errors, branding from the API, changing the list, and handing a channel to
 * PlayerActivity. Each test seeds m3u_url and then builds the activity. The playlist loads in the
 * background, so tests wait on textStatus or another view with waitUntil.
 */
package com.torrolia.vplay.ui

import android.graphics.Color
import android.net.Uri
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.torrolia.vplay.LocalServer
import com.torrolia.vplay.R
import com.torrolia.vplay.activation.VplayApiClient
import com.torrolia.vplay.branding.BrandingConfig
import com.torrolia.vplay.prefs
import com.torrolia.vplay.waitUntil
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val server = LocalServer()

    private fun start(playlistUrl: String): MainActivity {
        prefs().edit().putString("m3u_url", playlistUrl).apply()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Three entries in three different groups, with absolute stream URLs on the test server. The
     * helper returns only after the status reports all three loaded.
     */
    private fun loaded(): MainActivity {
        server.routes["/list.m3u"] = """
            #EXTM3U
            #EXTINF:-1 group-title="Notícias",News One
            ${server.url}/live/news.ts
            #EXTINF:-1 group-title="Filmes HD",Movie A
            ${server.url}/live/movie.mp4
            #EXTINF:-1 group-title="Esportes",Sport
            ${server.url}/live/sport.ts
        """.trimIndent()
        return start(server.url + "/list.m3u").also { activity -> waitUntil { activity.text(R.id.textStatus) == "3 itens carregados" } }
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads each adapter item through toString, so the helper checks the text the rows are built
     * from.
     */
    private fun MainActivity.items(id: Int) = findViewById<ListView>(id).adapter.let { adapter ->
        (0 until adapter.count).map { adapter.getItem(it).toString() }
    }

    /**
     * Builds a row with getView and passes it, with its position and id 0, to performItemClick,
     * which calls the list's item click listener.
     */
    private fun ListView.click(position: Int) = performItemClick(adapter.getView(position, null, this), position, 0)

    @Test
    fun firstStartOpensSetup() {
        // No m3u_url is saved here, so the activity redirects to setup and finishes.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(SetupActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun showsGroupsAndChannelsOfTheSavedList() {
        val activity = loaded()
        assertEquals(listOf("Todos", "Esportes", "Filmes HD", "Notícias"), activity.items(R.id.groupList))
        assertEquals(listOf("News One", "Movie A", "Sport"), activity.items(R.id.channelList))
        assertEquals("CATÁLOGO · TODOS OS CONTEÚDOS", activity.text(R.id.textCatalogMode))
    }

    @Test
    fun showsHttpErrorUnreachableServerAndEmptyList() {
        server.routes["/empty.m3u"] = "#EXTM3U\n"
        // The cases are a 404 from the server, a refused connection on loopback port 1 (checked by
        // prefix only, since that message varies), and a list with a header but no entries.
        val cases = mapOf(
            server.url + "/missing.m3u" to "Erro ao carregar: Servidor retornou HTTP 404",
            "http://127.0.0.1:1/list.m3u" to "Erro ao carregar: ",
            server.url + "/empty.m3u" to "Nenhum canal encontrado nessa lista."
        )
        for ((url, message) in cases) {
            // Each pass builds a new activity after overwriting m3u_url.
            val activity = start(url)
            waitUntil { activity.text(R.id.textStatus).startsWith(message) }
        }
    }

    @Test
    fun pickingGroupListsItsChannels() {
        val activity = loaded()
        activity.findViewById<ListView>(R.id.groupList).click(2)
        assertEquals(listOf("Movie A"), activity.items(R.id.channelList))
        assertEquals("CATÁLOGO · FILMES", activity.text(R.id.textCatalogMode))
    }

    @Test
    fun appliesBrandingFromApiAndKeepsDefaultsForAbsentKeys() {
        // tagline is an explicit null and the other keys are absent, so all of them keep their
        // defaults. No /list.m3u route exists, which shows that branding does not depend on the
        // playlist loading.
        server.routes["/branding"] = """{"appName":"Canal Teste","primaryColor":"#FF0000","tagline":null}"""
        val activity = start(server.url + "/list.m3u")
        waitUntil { activity.text(R.id.textAppName) == "Canal Teste" }
        // "#FF0000" parses to the same value as Color.RED.
        assertEquals(Color.RED, activity.findViewById<TextView>(R.id.textAppName).currentTextColor)
        // Calls the client directly on the test thread and compares the result by data-class
        // equality.
        assertEquals(BrandingConfig(appName = "Canal Teste", primaryColor = "#FF0000"), VplayApiClient.getBranding(activity))
    }

    @Test
    fun changeListClearsAccountAndOpensSetup() {
        // Seeds the account keys so the button can be seen clearing all three along with m3u_url.
        prefs().edit().putString("customer_name", "Cliente").putString("expires_at", "2030-01-01").apply()
        val activity = start(server.url + "/list.m3u")
        activity.findViewById<Button>(R.id.buttonChangeList).performClick()
        assertFalse(listOf("m3u_url", "customer_name", "expires_at").any(prefs()::contains))
        assertEquals(SetupActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pickingChannelPlaysItFullScreen() {
        val activity = loaded()
        // Position 2 is "Sport". Its intent is then used to build PlayerActivity.
        activity.findViewById<ListView>(R.id.channelList).click(2)
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val playerView = controller.get().findViewById<PlayerView>(R.id.playerView)
        val player = playerView.player!!
        assertEquals("Sport", controller.get().findViewById<TextView>(R.id.channelTitle).text.toString())
        assertEquals(Uri.parse(server.url + "/live/sport.ts"), player.currentMediaItem?.localConfiguration?.uri)
        assertTrue(player.playWhenReady)
        // Checked right after setup, while the media item is still loading.
        assertEquals(Player.STATE_BUFFERING, player.playbackState)
        // stop drives PlayerActivity through onStop, which detaches the player from the view and
        // leaves it idle.
        controller.stop()
        assertNull(playerView.player)
        assertEquals(Player.STATE_IDLE, player.playbackState)
    }
}
