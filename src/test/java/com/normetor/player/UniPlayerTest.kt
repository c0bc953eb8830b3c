package com.normetor.player

import android.content.Context
import com.normetor.ottfs.player.BVPlayerImpl
import com.normetor.player.PlayerTestSupport.FLAGS
import com.normetor.player.PlayerTestSupport.dashItem
import com.normetor.player.PlayerTestSupport.file
import com.normetor.player.PlayerTestSupport.server
import com.normetor.player.PlayerTestSupport.url
import com.normetor.player.PlayerTestSupport.waitUntil
import com.normetor.player.playback.data.model.InternalErrorType
import com.normetor.player.playback.data.model.ServerResponseErrorType
import com.normetor.player.playback.domain.delegate.ModelCallback
import com.normetor.player.playback.domain.model.Content
import com.normetor.player.playback.presentation.UniPlayer
import com.normetor.player.playback.presentation.error.UniErrorEvent
import com.normetor.player.playback.presentation.model.MediaConfig
import com.normetor.player.playback.presentation.model.OfflineMediaConfig
import com.normetor.player.playback.presentation.model.PlayerConfig
import com.normetor.player.playback.presentation.presenter.UniPlayerImpl
import com.google.android.exoplayer2.Player
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UniPlayerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val players = mutableListOf<UniPlayerImpl>()
    private val contents = mutableListOf<Content>()
    private val errors = mutableListOf<UniErrorEvent>()

    private fun build(config: PlayerConfig): UniPlayerImpl {
        server // the services' base URL is set before the first player
        return UniPlayer.Builder(context, config).build().also {
            players.add(it)
            it.modelCallback = object : ModelCallback {
                override fun onContentLoaded(content: Content) { contents.add(content) }
                override fun onError(error: UniErrorEvent) { errors.add(error) }
            }
        }
    }

    @After
    fun tearDown() = players.forEach { it.release() }

    private fun licenceRequests() = server.requests.count { it.startsWith("POST /license/") }

    @Test
    fun onlineDashIsRefusedByTheLicenceServerAndNothingPlays() {
        file("player/flags.json", FLAGS)
        val mpd = dashItem("dash-refused")
        val player = build(PlayerConfig(licenseKey = "any-key", isRepeat = true))
        val before = licenceRequests()
        player.setMediaConfigs(listOf(MediaConfig(MediaConfig.Source(mpd, MediaConfig.Protocol.DASH), title = "Movie")))
        player.loadCurrentMedia()
        player.play()

        waitUntil { errors.isNotEmpty() }
        val type = (errors.single() as UniErrorEvent.ServerResponseError).type as ServerResponseErrorType.HTTP_ERROR
        assertEquals(403, type.code)
        assertTrue(server.requests.contains("GET /player/flags"))
        assertEquals(before + 1, licenceRequests())
        // neither the manifest nor the media is fetched, and the player core gets no source
        assertFalse(server.requests.any { it.contains("dash-refused") })
        assertNull(player.playbackManager.playback)
        assertNull(player.capability)
        // the player was built from the config: repeat mode on the core player
        assertEquals(Player.REPEAT_MODE_ONE, (player.playerModel.player as BVPlayerImpl).player!!.repeatMode)
    }

    @Test
    fun anEmptyLicenceKeyFailsLocally() {
        file("player/flags.json", FLAGS)
        val player = build(PlayerConfig(licenseKey = "", serviceConfig = PlayerConfig.ServiceConfig(PlayerConfig.ServiceConfig.LicenseVersion.V2)))
        val before = licenceRequests()
        player.setMediaConfigs(listOf(MediaConfig(MediaConfig.Source(dashItem("dash-nokey"), MediaConfig.Protocol.DASH))))
        player.loadCurrentMedia()

        waitUntil { errors.isNotEmpty() }
        assertEquals(UniErrorEvent.InternalError(InternalErrorType.LICENSE_INVALID), errors.single())
        assertEquals(before, licenceRequests())
    }

    private fun hlsItem(folder: String, endList: Boolean): String {
        file("$folder/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720\nv720/index.m3u8\n" +
            "#EXT-X-STREAM-INF:BANDWIDTH=300000,RESOLUTION=640x360\nv360/index.m3u8\n")
        val media = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2.0,\nseg0.ts\n#EXTINF:2.0,\nseg1.ts\n" +
            if (endList) "#EXT-X-ENDLIST\n" else ""
        file("$folder/v720/index.m3u8", media)
        file("$folder/v360/index.m3u8", media)
        return url("$folder/master.m3u8")
    }

    @Test
    fun onlineHlsIsParsedAndHandedToThePlayerWithoutALicence() {
        val master = hlsItem("hls-vod", endList = true)
        val player = build(PlayerConfig(licenseKey = "any-key"))
        val before = licenceRequests()
        player.setMediaConfigs(listOf(MediaConfig(MediaConfig.Source(master, MediaConfig.Protocol.HLS), title = "Song")))
        player.loadCurrentMedia()
        player.play()

        waitUntil { player.playbackManager.playback != null }
        assertEquals(listOf(360, 720), player.playbackManager.playback!!.contentParameter.qualities)
        assertTrue(contents.single() is Content.Video)
        assertEquals(before, licenceRequests())
        // the player core loads the playlist itself once it has the source
        waitUntil { server.requests.count { it == "GET /hls-vod/master.m3u8" } >= 2 }
        assertTrue(player.playWhenReady)
    }

    @Test
    fun anHlsPlaylistWithoutEndTagIsLive() {
        val master = hlsItem("hls-live", endList = false)
        val player = build(PlayerConfig(licenseKey = "any-key"))
        player.setMediaConfigs(listOf(MediaConfig(MediaConfig.Source(master, MediaConfig.Protocol.HLS))))
        player.loadCurrentMedia()

        waitUntil { contents.isNotEmpty() }
        assertTrue(contents.single() is Content.Live)
    }

    @Test
    fun anHlsPlaylistThatCannotBeReadIsAParseError() {
        val player = build(PlayerConfig(licenseKey = "any-key"))
        player.setMediaConfigs(listOf(MediaConfig(MediaConfig.Source(url("hls-missing/master.m3u8"), MediaConfig.Protocol.HLS))))
        player.loadCurrentMedia()

        waitUntil { errors.isNotEmpty() }
        assertTrue((errors.single() as UniErrorEvent.ServerResponseError).type is ServerResponseErrorType.PARSE_ERROR)
    }

    @Test
    fun anItemThatWasNotDownloadedCannotPlayOffline() {
        PlayerTestSupport.resetDownloads()
        val player = build(PlayerConfig(licenseKey = "any-key"))
        player.setOfflineMediaConfig(OfflineMediaConfig("Movie", url("never-downloaded/item.mpd")))
        player.loadCurrentMedia()

        waitUntil { errors.isNotEmpty() }
        assertEquals(UniErrorEvent.InternalError(InternalErrorType.CONTENT_NOT_DOWNLOADED), errors.single())
        assertNull(player.playbackManager.playback)
    }
}
