/*
 * Exercises the BVPlayer wrapper on Robolectric against a local DashTestServer. It covers
 * preparing DASH and HLS sources, forwarding transport calls to the underlying ExoPlayer, and
 * driving BVPlayerView and BVPlayerControlView. setUp builds a fresh player from BVPlayerFactory
 * with a fixed BVPlayerConfig, and tearDown releases that player before closing the server. Tests
 * reach the ExoPlayer instance by casting to BVPlayerImpl, and they wait for asynchronous work
 * with await, which advances the main looper between checks.
 */
package com.normetor.ottfs.player

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.normetor.ottfs.DashTestServer
import com.normetor.ottfs.player.data.BVCue
import com.normetor.ottfs.player.data.BVLoadControl
import com.normetor.ottfs.player.data.BVPlayerConfig
import com.normetor.ottfs.player.data.BVPlayerSource
import com.normetor.ottfs.player.data.BVPlayerState
import com.normetor.ottfs.player.data.BVSurfaceType
import com.normetor.ottfs.player.ui.BVPlayerControlView
import com.normetor.ottfs.player.ui.BVPlayerView
import com.normetor.ottfs.player.ui.BVSpeedSettingDialog
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BVPlayerTest {
    private lateinit var server: DashTestServer
    private lateinit var player: BVPlayer

    @Before
    fun setUp() {
        server = DashTestServer()
        player = BVPlayerFactory.create()
        // The preferred text language "zh" and the tunnelling flag set here are what the first
        // test later reads back from the DefaultTrackSelector parameters.
        player.init(
            RuntimeEnvironment.getApplication(),
            BVPlayerConfig(null, "test-agent", BVLoadControl(1000, 4000, 500, 1000), false, false, false, false, 8000L,
                preferredTextLanguage = "zh", tunnelPlaybackEnabled = true)
        )
    }

    @After
    fun tearDown() {
        player.release()
        server.close()
    }

    /**
     * Checks the condition before each step, so a condition that already holds costs no time.
     * Otherwise each round advances the main looper by 10 ms and sleeps 5 ms, for up to 1000
     * rounds. The final assertTrue reports a timeout rather than letting the test continue with
     * unmet state.
     */
    private fun await(condition: () -> Boolean) {
        repeat(1000) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
        assertTrue("timed out", condition())
    }

    @Test
    fun preparesADashSourceAndTakesTheTransportCalls() {
        server.put("/dash/movie.mpd", DashTestServer.mpd(false))
        server.putSegments()
        player.prepareSrc(RuntimeEnvironment.getApplication(), BVPlayerSource(server.url("/dash/movie.mpd"), playWhenReady = false))
        // Waits for both the manifest and READY, so that the duration and track checks below see a
        // prepared player.
        await { player.currentManifest != null && player.playerState == BVPlayerState.READY }

        val exo = (player as BVPlayerImpl).player!!
        assertEquals(8000L, player.duration)
        assertEquals(3, player.currentManifest!!.getPeriod(0).adaptationSets.size)
        val parameters = (exo.trackSelector as DefaultTrackSelector).parameters
        assertEquals("zh", parameters.preferredTextLanguages.single())
        assertTrue(parameters.tunnelingEnabled)
        // Int.MAX_VALUE is ExoPlayer's default viewport width, meaning no viewport limit is set on
        // track selection.
        assertEquals(Int.MAX_VALUE, parameters.viewportWidth)
        // no decoder here for video and audio; the subtitle track of the preferred language is loaded
        assertTrue(server.requests.contains("/dash/subs/zh.vtt"))

        // Each setter is checked right after against ExoPlayer state, with no wait in between.
        // Speed goes to the playback parameters, the max height and audio language go to the track
        // selector, and repeat on becomes REPEAT_MODE_ONE.
        player.speed = 1.5f
        player.volume = 0.25f
        player.setMaxVideoHeight(240)
        player.setAudioTrack("en")
        player.enableRepeatMode(true)
        assertEquals(1.5f, exo.playbackParameters.speed)
        assertEquals(0.25f, exo.volume)
        assertEquals(240, (exo.trackSelector as DefaultTrackSelector).parameters.maxVideoHeight)
        assertEquals("en", (exo.trackSelector as DefaultTrackSelector).parameters.preferredAudioLanguages.single())
        assertEquals(Player.REPEAT_MODE_ONE, exo.repeatMode)

        player.seekTo(4000)
        // Read back at once, before any looper step, so the reported position must already equal
        // the seek target.
        assertEquals(4000L, player.currentPosition)
        player.play()
        assertTrue(exo.playWhenReady)
        player.pause()
        assertFalse(exo.playWhenReady)
        // IDLE is awaited rather than asserted right away, because the state is read through the
        // wrapper after the stop call.
        player.stop(true)
        await { player.playerState == BVPlayerState.IDLE }
    }

    @Test
    fun playerViewTakesThePlayerAndHandsOnItsSubtitleCues() {
        server.put("/dash/movie.mpd", DashTestServer.mpd(false))
        // One WebVTT cue from 0 to 4 s with the text Hello. It is served at the path of the zh
        // subtitle track that the first test sees requested.
        server.put("/dash/subs/zh.vtt", "WEBVTT\n\n00:00.000 --> 00:04.000\nHello\n")
        val view = BVPlayerView(RuntimeEnvironment.getApplication())
        val cues = ArrayList<List<BVCue>>()
        view.setCueListener { cues.add(it) }
        view.setSurfaceType(BVSurfaceType.SURFACE_TYPE_TEXTURE_VIEW)
        player.prepareSrc(RuntimeEnvironment.getApplication(), BVPlayerSource(server.url("/dash/movie.mpd"), playWhenReady = false))
        // The source was prepared with playWhenReady false, yet isPlaying is asserted after
        // setPlayer(player, true). Playback in this test therefore follows from the view taking
        // the player.
        view.setPlayer(player, true)
        // The listener may receive empty cue lists, so both the wait and the check look for the
        // first non-empty one.
        await { cues.any { it.isNotEmpty() } }

        assertTrue(player.isPlaying())
        assertEquals("Hello", cues.first { it.isNotEmpty() }.single().text.toString())
    }

    @Test
    fun controlViewShowsProgressAndSetsTheSpeedFromItsDialog() {
        server.put("/dash/movie.mpd", DashTestServer.mpd(false))
        player.prepareSrc(RuntimeEnvironment.getApplication(), BVPlayerSource(server.url("/dash/movie.mpd"), playWhenReady = false))
        await { player.playerState == BVPlayerState.READY }
        // The control view is placed in a set-up activity so that its settings dialog has a window
        // to show in.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val controls = BVPlayerControlView(activity)
        activity.setContentView(controls)
        controls.player = player
        player.seekTo(4000)
        // One second of looper time lets the control view refresh its labels after the seek. The
        // 4000 ms position shows as 00:04, and the 8000 ms duration as 00:08.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))

        assertEquals("00:04", controls.binding.currentTimeTextView.text.toString())
        assertEquals("00:08", controls.binding.durationTextView.text.toString())
        // The player is paused after prepare, so a single click on the play/pause button must turn
        // playWhenReady on.
        controls.binding.btnPlayPause.performClick()
        assertTrue((player as BVPlayerImpl).player!!.playWhenReady)

        controls.binding.btnSettings.performClick()
        val dialog = ShadowDialog.getLatestDialog() as BVSpeedSettingDialog
        // The dialog's speed items are found as touchable TextViews in its window and picked by
        // their label. Clicking one must close the dialog and apply the speed both on the wrapper
        // and on ExoPlayer.
        val items = dialog.window!!.decorView.touchables.filterIsInstance<TextView>()
        items.first { it.text == "1.5x" }.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(1.5f, player.speed)
        assertEquals(1.5f, (player as BVPlayerImpl).player!!.playbackParameters.speed)
    }

    @Test
    fun preparesAnHlsSource() {
        server.put(
            "/hls/movie.m3u8",
            "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-PLAYLIST-TYPE:VOD\n" +
                "#EXTINF:2.0,\nseg0.ts\n#EXTINF:2.0,\nseg1.ts\n#EXTINF:2.0,\nseg2.ts\n#EXT-X-ENDLIST\n"
        )
        player.prepareSrc(RuntimeEnvironment.getApplication(), BVPlayerSource(server.url("/hls/movie.m3u8"), playWhenReady = false))
        val exo = (player as BVPlayerImpl).player!!
        // Waits on ExoPlayer's own manifest, because the wrapper's currentManifest stays null for
        // HLS, as asserted below.
        await { exo.currentManifest != null }

        assertTrue(exo.currentManifest is HlsManifest)
        assertNull(player.currentManifest)
        // Three segments of 2.0 s give 6000 ms. With the ENDLIST tag and the VOD playlist type,
        // the window is not live.
        assertEquals(6000L, player.duration)
        assertFalse(player.isCurrentWindowLive())
    }
}
