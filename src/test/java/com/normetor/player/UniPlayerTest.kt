/*
 * Tests UniPlayer's loading path against the player services replacement. A DASH item needs a
 * licence, which the replacement refuses; HLS is parsed and played without one; and offline items
 * must have been downloaded first. build registers a model callback that collects every loaded
 * Content and every UniErrorEvent, and it keeps each player so tearDown can release it. The server
 * lives for the whole JVM, so request counts are taken before each load and compared as
 * differences. One test calls PrepareContentBundleUseCase directly to check the qualities read
 * from a DASH manifest.
 */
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
import com.normetor.player.common.domain.model.playback.Capability
import com.normetor.player.common.domain.repository.dcsl.DCSLNetworkRepository
import com.normetor.player.playback.domain.manager.PlaybackManagerImpl
import com.normetor.player.playback.domain.model.Content
import com.normetor.player.playback.domain.model.MediaBundle
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase
import com.normetor.player.playback.domain.usecase.online_playback.PrepareContentBundleUseCase
import com.normetor.player.playback.domain.usecase.pse.PSEConfigHelper
import com.normetor.player.playback.presentation.UniPlayer
import com.normetor.player.playback.presentation.error.UniErrorEvent
import com.normetor.player.playback.presentation.model.MediaConfig
import com.normetor.player.playback.presentation.model.OfflineMediaConfig
import com.normetor.player.playback.presentation.model.PlayerConfig
import com.normetor.player.playback.presentation.presenter.UniPlayerImpl
import com.google.android.exoplayer2.Player
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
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
    /**
     * Every player built here is kept in this list, so tearDown releases it even when an assertion
     * fails first.
     */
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

    /**
     * Counts licence posts over the server's whole request log. Tests compare against a count
     * taken before loading, because earlier tests in the same JVM add to the same log.
     */
    private fun licenceRequests() = server.requests.count { it.startsWith("POST /license/") }

    @Test
    fun onlineDashIsRefusedByTheLicenceServerAndNothingPlays() {
        file("player/flags.json", FLAGS)
        val mpd = dashItem("dash-refused")
        // isRepeat is checked at the end, on the core player's repeat mode, after the load has
        // failed.
        val player = build(PlayerConfig(licenseKey = "any-key", isRepeat = true))
        val before = licenceRequests()
        player.setMediaConfigs(listOf(MediaConfig(MediaConfig.Source(mpd, MediaConfig.Protocol.DASH), title = "Movie")))
        player.loadCurrentMedia()
        player.play()

        waitUntil { errors.isNotEmpty() }
        // The casts double as checks, since a different error type fails with ClassCastException.
        // The refusal must be HTTP 403.
        val type = (errors.single() as UniErrorEvent.ServerResponseError).type as ServerResponseErrorType.HTTP_ERROR
        assertEquals(403, type.code)
        assertTrue(server.requests.contains("GET /player/flags"))
        // Exactly one licence post is made for this load.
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
        // The key is empty, so the load must stop with LICENSE_INVALID and leave the licence count
        // unchanged.
        val player = build(PlayerConfig(licenseKey = "", serviceConfig = PlayerConfig.ServiceConfig(PlayerConfig.ServiceConfig.LicenseVersion.V2)))
        val before = licenceRequests()
        player.setMediaConfigs(listOf(MediaConfig(MediaConfig.Source(dashItem("dash-nokey"), MediaConfig.Protocol.DASH))))
        player.loadCurrentMedia()

        waitUntil { errors.isNotEmpty() }
        assertEquals(UniErrorEvent.InternalError(InternalErrorType.LICENSE_INVALID), errors.single())
        assertEquals(before, licenceRequests())
    }

    /**
     * The step after a granted licence (the licence replacement grants none): the qualities are the
     * heights of the first set declaring both bounds, once each and ascending, plus PSE when the
     * manifest is protected and the licence allows it.
     */
    @Test
    fun aDashManifestGivesItsVideoHeightsAsQualities() {
        // Worked case: the audio set declares no maxWidth or maxHeight, so it is passed over. The
        // video set declares both, and its heights 720, 360, 720 and 1080 become 360, 720, 1080.
        // The manifest also holds a ContentProtection element and the capability enables PSE,
        // which the test expects as the trailing -720.
        val mpd = """<?xml version="1.0"?><MPD><Period duration="PT4S">
<AdaptationSet mimeType="audio/mp4"><Role schemeIdUri="urn:mpeg:dash:role:2011" value="main"/><Representation id="a" bandwidth="64000"/></AdaptationSet>
<AdaptationSet mimeType="video/mp4" maxWidth="1920" maxHeight="1080"><SegmentTemplate timescale="1000" duration="2000" media="m" initialization="i"/>
<Representation id="v1" bandwidth="3" width="1280" height="720"><ContentProtection schemeIdUri="urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed"><cenc:pssh>AAAA</cenc:pssh></ContentProtection></Representation>
<Representation id="v2" bandwidth="1" width="640" height="360"><SegmentTemplate timescale="1000"><SegmentTimeline><S t="0" d="2000" r="1"/></SegmentTimeline></SegmentTemplate></Representation>
<Representation id="v3" bandwidth="2" width="1280" height="720"/>
<Representation id="v4" bandwidth="5" width="1920" height="1080"><SegmentList timescale="1000" duration="2000"><SegmentURL media="s1"/></SegmentList></Representation>
</AdaptationSet></Period></MPD>"""
        // The manifest text is passed to the use case directly; nothing is stored at this URL in
        // this test.
        val playbackManager = PlaybackManagerImpl().apply { mediaConfigs.add(MediaConfig(MediaConfig.Source(url("dash-bundle/item.mpd")))) }
        // The DCSL check is replaced with one whose flow emits nothing.
        val dcsl = object : DCSLNetworkRepository { override fun checkDcsl(url: String, uuid: java.util.UUID) = emptyFlow<Result<String>>() }
        val result = runBlocking {
            PrepareContentBundleUseCase(playbackManager, dcsl, PSEConfigHelper())(mpd, Capability(isPseEnabled = true), Content.Video.create("id", "VOD", emptyList(), "Movie", emptyList(), false))
        } as FlowBaseUseCase.Result.Success
        val manifest = (result.data as MediaBundle.OnlineMediaBundle).manifest
        assertEquals(listOf(360, 720, 1080, -720), manifest.quality)
        assertTrue(manifest.isAvailableDASH)
    }

    /**
     * Writes a master playlist that lists 720p before 360p, and one media playlist of two 2 s
     * segments shared by both variants. endList decides whether ENDLIST closes that playlist,
     * which the live test depends on.
     */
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
        // The qualities come out ascending, 360 then 720, even though the master lists 720 first.
        assertEquals(listOf(360, 720), player.playbackManager.playback!!.contentParameter.qualities)
        assertTrue(contents.single() is Content.Video)
        // An HLS load makes no licence post.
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
        // Without ENDLIST, the loaded content is Content.Live instead of Content.Video.
        assertTrue(contents.single() is Content.Live)
    }

    @Test
    fun anHlsPlaylistThatCannotBeReadIsAParseError() {
        val player = build(PlayerConfig(licenseKey = "any-key"))
        // Nothing is stored at this path, and the failed read must be reported as PARSE_ERROR.
        player.setMediaConfigs(listOf(MediaConfig(MediaConfig.Source(url("hls-missing/master.m3u8"), MediaConfig.Protocol.HLS))))
        player.loadCurrentMedia()

        waitUntil { errors.isNotEmpty() }
        assertTrue((errors.single() as UniErrorEvent.ServerResponseError).type is ServerResponseErrorType.PARSE_ERROR)
    }

    @Test
    fun anItemThatWasNotDownloadedCannotPlayOffline() {
        // Clears download state that earlier tests in the JVM may have left, so the item cannot be
        // found in any cache.
        PlayerTestSupport.resetDownloads()
        val player = build(PlayerConfig(licenseKey = "any-key"))
        player.setOfflineMediaConfig(OfflineMediaConfig("Movie", url("never-downloaded/item.mpd")))
        player.loadCurrentMedia()

        waitUntil { errors.isNotEmpty() }
        assertEquals(UniErrorEvent.InternalError(InternalErrorType.CONTENT_NOT_DOWNLOADED), errors.single())
        // The failure comes before any playback is created.
        assertNull(player.playbackManager.playback)
    }
}
