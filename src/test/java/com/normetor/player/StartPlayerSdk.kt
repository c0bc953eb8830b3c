/*
 * Walks through SDK start-up once and prints the results instead of asserting them. The only
 * checks are the waits, which fail on timeout.
 */
package com.normetor.player

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.normetor.player.PlayerTestSupport.FLAGS
import com.normetor.player.PlayerTestSupport.dashItem
import com.normetor.player.PlayerTestSupport.file
import com.normetor.player.PlayerTestSupport.server
import com.normetor.player.PlayerTestSupport.url
import com.normetor.player.PlayerTestSupport.waitUntil
import com.normetor.player.playback.R
import com.normetor.player.playback.presentation.UniPlayer
import com.normetor.player.playback.presentation.UniView
import com.normetor.player.playback.presentation.model.MediaConfig
import com.normetor.player.playback.presentation.model.PlayerConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Start of the player SDK as a host app uses it: the player services replacement on loopback, a
 * UniView in an activity, a player from UniPlayer.Builder; it plays an HLS item, then tries a DASH
 * item, which the licence server refuses. Prints what the user would see.
 */
@RunWith(RobolectricTestRunner::class)
class StartPlayerSdk {
    @Test
    fun start() {
        println("player services on ${server.baseUrl}")
        // Serves the flags document the player fetches, then a one-variant HLS master whose 720p
        // media playlist holds a single 2 s segment and ends with ENDLIST.
        file("player/flags.json", FLAGS)
        file("start/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720\nv720.m3u8\n")
        file("start/v720.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nseg0.ts\n#EXT-X-ENDLIST\n")

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = UniView(activity)
        activity.setContentView(view)
        val player = UniPlayer.Builder(activity, PlayerConfig(licenseKey = "start-key")).build()
        view.setUnifiedPlayer(player)

        player.setMediaConfigs(listOf(MediaConfig(MediaConfig.Source(url("start/master.m3u8"), MediaConfig.Protocol.HLS), title = "HLS clip", content = "HLS clip")))
        player.loadCurrentMedia()
        player.play()
        // playback is set once the HLS item has been loaded, so the qualities printed next are
        // read from it.
        waitUntil { player.playbackManager.playback != null }
        println("HLS: qualities ${player.playbackManager.playback!!.contentParameter.qualities}, playing ${player.playWhenReady}")
        printViews(view, "")

        // The DASH item is served like the HLS one, but the licence server refuses it. The wait is
        // therefore on lastError rather than on playback.
        player.setMediaConfigs(listOf(MediaConfig(MediaConfig.Source(dashItem("start-dash"), MediaConfig.Protocol.DASH), title = "DASH movie")))
        player.loadCurrentMedia()
        waitUntil { player.lastError != null }
        println("DASH: ${player.lastError}")
        // findViewById may find no error text view, in which case the line prints null.
        println("error panel: " + view.binding.overlayContainer.findViewById<TextView>(R.id.errorText)?.text)
        player.release()
    }

    /**
     * Prints the visible view tree depth first, indenting two spaces per level. Each line gives
     * the class name, the resource entry name when the view has an id, and a TextView's text when
     * that text is not empty. A view that is not VISIBLE is skipped together with all of its
     * children.
     */
    private fun printViews(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        val id = if (view.id != View.NO_ID) " #" + view.resources.getResourceEntryName(view.id) else ""
        println("$indent${view.javaClass.simpleName}$id$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
    }
}
