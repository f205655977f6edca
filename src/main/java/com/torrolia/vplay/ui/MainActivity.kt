/*
 * Shows a two-pane browser: a list of groups on one side and the channels of the chosen group on
 * the other, filled from a playlist URL saved in shared preferences. onCreate wires the views and
 * click handlers, then queues the branding and playlist jobs on one background thread, and their
 * results come back through runOnUiThread. allChannels holds the full parsed list, while
 * visibleChannels mirrors the rows on screen. Without a saved URL, or after "change list", control
 * moves to SetupActivity and this screen finishes.
 */
package com.torrolia.vplay.ui

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.torrolia.vplay.R
import com.torrolia.vplay.activation.VplayApiClient
import com.torrolia.vplay.branding.BrandingConfig
import com.torrolia.vplay.branding.BrandingUi
import com.torrolia.vplay.model.Channel
import com.torrolia.vplay.parser.M3uParser
import java.util.concurrent.Executors

class MainActivity : AppCompatActivity() {
    /**
     * One worker thread runs every background job in submission order, so the branding request
     * ends before the playlist download starts.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private lateinit var groupList: ListView
    private lateinit var channelList: ListView
    private lateinit var progress: ProgressBar
    private lateinit var status: TextView
    private lateinit var catalogMode: TextView
    private var allChannels: List<Channel> = emptyList()
    /**
     * Always the exact list given to the channel adapter, so index i here is row i on screen.
     */
    private var visibleChannels: List<Channel> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        groupList = findViewById(R.id.groupList)
        channelList = findViewById(R.id.channelList)
        progress = findViewById(R.id.progress)
        status = findViewById(R.id.textStatus)
        catalogMode = findViewById(R.id.textCatalogMode)

        // Removing m3u_url is what makes loadPlaylist send the next launch to setup.
        findViewById<Button>(R.id.buttonChangeList).setOnClickListener {
            getSharedPreferences("vplay_prefs", MODE_PRIVATE)
                .edit()
                .remove("m3u_url")
                .remove("customer_name")
                .remove("expires_at")
                .apply()
            startActivity(Intent(this, SetupActivity::class.java))
            finish()
        }

        // Reads from visibleChannels, not allChannels, because a group filter may have narrowed
        // the rows.
        channelList.setOnItemClickListener { _, _, position, _ ->
            val channel = visibleChannels[position]
            startActivity(Intent(this, PlayerActivity::class.java).apply {
                putExtra(PlayerActivity.EXTRA_NAME, channel.name)
                putExtra(PlayerActivity.EXTRA_URL, channel.url)
            })
        }

        loadBranding()
        loadPlaylist()
    }

    private fun loadBranding() {
        executor.execute {
            // Failures are swallowed, because only success touches the UI, so the screen keeps its
            // layout defaults.
            runCatching { VplayApiClient.getBranding(this) }
                .onSuccess { config -> runOnUiThread { applyBranding(config) } }
        }
    }

    private fun applyBranding(config: BrandingConfig) {
        BrandingUi.applyBackground(findViewById(R.id.mainRoot), config)
        findViewById<TextView>(R.id.textAppName).apply {
            text = config.appName
            setTextColor(BrandingUi.parseColor(config.primaryColor, Color.rgb(108, 99, 255)))
        }
        status.setTextColor(BrandingUi.parseColor(config.textColor, Color.WHITE))
        findViewById<Button>(R.id.buttonChangeList).backgroundTintList =
            ColorStateList.valueOf(BrandingUi.parseColor(config.secondaryColor, Color.rgb(41, 121, 255)))
        BrandingUi.loadImage(findViewById(R.id.logoSmall), config.logoUrl, executor)
    }

    private fun loadPlaylist() {
        val prefs = getSharedPreferences("vplay_prefs", MODE_PRIVATE)
        val url = prefs.getString("m3u_url", null)

        // With no saved list there is nothing to load, so the user goes to setup and this activity
        // closes.
        if (url.isNullOrBlank()) {
            startActivity(Intent(this, SetupActivity::class.java))
            finish()
            return
        }

        progress.visibility = View.VISIBLE
        status.text = "Carregando lista..."

        executor.execute {
            try {
                // Download and parsing run on the worker thread, and any exception lands in the
                // catch below; views are touched only inside runOnUiThread.
                val channels = M3uParser.downloadAndParse(url)
                runOnUiThread {
                    progress.visibility = View.GONE
                    // An empty result leaves the earlier lists and adapters as they were and only
                    // reports it.
                    if (channels.isEmpty()) {
                        status.text = "Nenhum canal encontrado nessa lista."
                        return@runOnUiThread
                    }
                    allChannels = channels
                    status.text = "${channels.size} itens carregados"
                    showGroups()
                }
            } catch (error: Exception) {
                runOnUiThread {
                    progress.visibility = View.GONE
                    status.text = "Erro ao carregar: ${error.message ?: "falha desconhecida"}"
                }
            }
        }
    }

    private fun showGroups() {
        val groups = listOf("Todos") + allChannels.map { it.group }.distinct().sorted()
        groupList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_activated_1, groups)
        groupList.choiceMode = ListView.CHOICE_MODE_SINGLE
        groupList.setItemChecked(0, true)
        groupList.requestFocus()
        groupList.setOnItemClickListener { _, _, position, _ ->
            val selected = groups[position]
            catalogMode.text = catalogLabel(selected)
            showChannels(
                allChannels
                    .filter { selected == "Todos" || it.group == selected },
            )
        }
        catalogMode.text = catalogLabel("Todos")
        showChannels(allChannels)
    }

    private fun catalogLabel(group: String): String {
        val normalized = group.lowercase()
        // Checks run top to bottom on the lowercased name and the first match wins: "Filmes e
        // Séries" gets the films label, and "Esportes" falls through to the live TV label with its
        // original spelling.
        return when {
            normalized.contains("filme") || normalized.contains("movie") || normalized.contains("vod") ->
                "CATÁLOGO · FILMES"
            normalized.contains("série") || normalized.contains("serie") || normalized.contains("series") ->
                "CATÁLOGO · SÉRIES"
            normalized.contains("catch") || normalized.contains("replay") || normalized.contains("arquivo") ->
                "CATÁLOGO · CATCH-UP"
            normalized == "todos" -> "CATÁLOGO · TODOS OS CONTEÚDOS"
            else -> "CATÁLOGO · TV AO VIVO · $group"
        }
    }

    private fun showChannels(channels: List<Channel>) {
        visibleChannels = channels
        channelList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, channels.map { it.name })
    }

    override fun onDestroy() {
        // shutdownNow interrupts the running task and drops queued ones, such as a pending logo
        // load.
        executor.shutdownNow()
        super.onDestroy()
    }
}
