package com.normetor.player

import android.os.Looper
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.normetor.player.download.domain.util.DownloadUtil
import com.normetor.player.network.data.remote.RetrofitFactory
import com.normetor.stub.PlayerServicesServer
import java.io.File
import java.time.Duration
import java.nio.file.Files
import org.robolectric.Shadows.shadowOf

/**
 * The player services replacement, one per test JVM: the SDK builds its service clients once, on
 * the base URL set here.
 */
object PlayerTestSupport {
    val server: PlayerServicesServer by lazy {
        PlayerServicesServer(Files.createTempDirectory("player-services").toFile()).start()
            .also { RetrofitFactory.baseUrl = it.baseUrl }
    }

    fun file(path: String, text: String): File =
        File(server.root, path).apply { parentFile?.mkdirs(); writeText(text) }

    fun url(path: String) = server.baseUrl + path

    /**
     * Runs the main looper until the condition holds (network and player threads run meanwhile).
     */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /**
     * Robolectric gives each test a new application, while the SDK keeps one download manager and
     * cache for the app's life: a test that downloads starts from none.
     */
    fun resetDownloads() {
        for (name in listOf("downloadManager", "downloadTracker", "downloadCache", "databaseProvider")) {
            val field = DownloadUtil::class.java.getDeclaredField(name).apply { isAccessible = true }
            when (val value = field.get(null)) {
                is DownloadManager -> value.release()
                is SimpleCache -> value.release()
            }
            field.set(null, null)
        }
    }

    const val FLAGS = """{"flags":{"flag":{"setting":{"value":"tenant-v1"}},"extra":{"setting":{"value":"tenant-v2"}}}}"""

    /**
     * A 4 s static DASH item: one video representation of 360p and one audio representation, each in
     * two segments addressed by a SegmentTemplate.
     */
    fun mpd(): String = """<?xml version="1.0" encoding="UTF-8"?>
<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT4S" minBufferTime="PT2S" profiles="urn:mpeg:dash:profile:isoff-live:2011">
  <Period id="0" duration="PT4S">
    <AdaptationSet mimeType="video/mp4" maxWidth="640" maxHeight="360" segmentAlignment="true">
      <SegmentTemplate timescale="1000" duration="2000" startNumber="1" initialization="${'$'}RepresentationID${'$'}/init.mp4" media="${'$'}RepresentationID${'$'}/seg-${'$'}Number${'$'}.m4s"/>
      <Representation id="v360" bandwidth="200000" width="640" height="360" codecs="avc1.42c01e"/>
    </AdaptationSet>
    <AdaptationSet mimeType="audio/mp4" lang="en" segmentAlignment="true">
      <SegmentTemplate timescale="1000" duration="2000" startNumber="1" initialization="${'$'}RepresentationID${'$'}/init.mp4" media="${'$'}RepresentationID${'$'}/seg-${'$'}Number${'$'}.m4s"/>
      <Representation id="a1" bandwidth="64000" codecs="mp4a.40.2" audioSamplingRate="44100"/>
    </AdaptationSet>
  </Period>
</MPD>
"""

    /**
     * Serves the DASH item under folder, its segments holding their own paths as bytes.
     */
    fun dashItem(folder: String): String {
        file("$folder/item.mpd", mpd())
        for (rep in listOf("v360", "a1")) {
            for (name in listOf("init.mp4", "seg-1.m4s", "seg-2.m4s")) file("$folder/$rep/$name", "$folder/$rep/$name")
        }
        return url("$folder/item.mpd")
    }
}
