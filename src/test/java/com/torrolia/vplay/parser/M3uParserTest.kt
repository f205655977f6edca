/*
 * Fixes how M3uParser.parse turns playlist lines into Channel values, through one mixed playlist
 * checked against the exact expected list.
 */
package com.torrolia.vplay.parser

import com.torrolia.vplay.model.Channel
import org.junit.Assert.*
import org.junit.Test

class M3uParserTest {
    @Test
    fun readsAttributesFallsBackAndDropsUrlsWithoutExtinf() {
        // The input covers: a URL before any #EXTINF, which is dropped; other # lines, which are
        // skipped; an #EXTINF replaced by the next one; tvg-name taking over the title; an empty
        // title becoming "Canal"; and an empty group-title.
        val channels = M3uParser.parse(
            listOf(
                "#EXTM3U",
                "http://tv.local/orphan",
                "#EXTINF:-1 tvg-id=\"n1\" tvg-logo=\"http://tv.local/n1.png\" group-title=\"News\",News One",
                "#EXTVLCOPT:http-user-agent=x",
                "http://tv.local/1",
                "#EXTINF:-1,Replaced",
                "#EXTINF:-1 tvg-name=\"Named\" group-title=\"\",Title",
                "http://tv.local/2",
                "#EXTINF:-1,",
                "http://tv.local/3",
                "http://tv.local/used-twice",
                "#EXTINF:-1 group-title=\"A, B\",Title",
                "http://tv.local/4"
            )
        )
        // "used-twice" is missing because entry 3 already consumed its #EXTINF. The comma inside
        // the quoted group "A, B" does not end the attributes.
        assertEquals(
            listOf(
                Channel("News One", "http://tv.local/1", "News", "http://tv.local/n1.png", "n1"),
                Channel("Named", "http://tv.local/2"),
                Channel("Canal", "http://tv.local/3"),
                Channel("Title", "http://tv.local/4", "A, B")
            ),
            channels
        )
    }
}
