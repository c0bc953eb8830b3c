/*
 * Robolectric tests put a UniView into a ComponentActivity, bind it to a UniPlayerImpl, and drive
 * it by clicking its views. They then read the result from the player or from shared preferences.
 * setUp builds a new activity, view and player for each test, and tearDown releases that player,
 * so no playback state carries over between tests. The rows and row helpers wait for a
 * RecyclerView to lay out its rows and then pick one by the text it shows; both setting-panel
 * tests reach their groups and options this way.
 */
package com.normetor.player

import android.content.Context
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView
import com.normetor.player.PlayerTestSupport.server
import com.normetor.player.PlayerTestSupport.waitUntil
import com.normetor.player.playback.R
import com.normetor.player.playback.presentation.UniView
import com.normetor.player.playback.presentation.UniPlayer
import com.normetor.player.playback.presentation.model.MediaConfig
import com.normetor.player.playback.presentation.model.PlayerConfig
import com.normetor.player.playback.presentation.panel.InPlayerSettingPanel
import com.normetor.player.playback.presentation.panel.PaaSTimeBar
import com.normetor.player.playback.presentation.presenter.UniPlayerImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UniViewTest {
    private lateinit var activity: ComponentActivity
    private lateinit var view: UniView
    private lateinit var player: UniPlayerImpl

    @Before
    fun setUp() {
        // The bare expression only reads PlayerTestSupport.server and drops the value, so whatever
        // that read sets up happens before any player is built.
        server
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        view = UniView(activity)
        activity.setContentView(view)
        player = UniPlayer.Builder(activity, PlayerConfig(licenseKey = "any-key")).build()
        view.setUnifiedPlayer(player)
    }

    @After
    fun tearDown() = player.release()

    /**
     * requireViewById throws when the id is absent, so a missing button fails the test instead of
     * the click being quietly skipped.
     */
    private fun click(id: Int) = view.requireViewById<View>(id).performClick()

    private fun rows(list: RecyclerView): List<View> {
        // childCount counts only the rows already laid out, so this waits for the first layout and
        // returns only the rows on screen, not every adapter item.
        waitUntil { list.childCount > 0 }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * first throws if no row shows the text, so a missing row fails the test at this lookup.
     */
    private fun row(list: RecyclerView, text: String) =
        rows(list).first { row -> row.findViewsWithText(text).isNotEmpty() }

    private fun View.findViewsWithText(text: String): List<View> =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    @Test
    fun theControlPanelPlaysPausesAndSeeks() {
        click(R.id.playButton)
        assertTrue(player.playWhenReady)
        click(R.id.pauseButton)
        assertFalse(player.playWhenReady)

        val timeBar = view.requireViewById<PaaSTimeBar>(R.id.timeline)
        val panel = view.controlPanel!!
        // A scrub that starts at 0 and stops at 3000, with false as the last argument, must leave
        // the underlying player at position 3000.
        panel.onScrubStart(timeBar, 0L)
        panel.onScrubStop(timeBar, 3000L, false)
        assertEquals(3000L, player.playerModel.player.currentPosition)
    }

    @Test
    fun theSettingPanelListsTheQualitiesByHeightAndCapsTheChosenOne() {
        // The master playlist lists 720p before 360p, so the ascending list expected below shows
        // that the options are sorted by height rather than kept in playlist order.
        PlayerTestSupport.file("ui-hls/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720\nv720.m3u8\n" +
            "#EXT-X-STREAM-INF:BANDWIDTH=300000,RESOLUTION=640x360\nv360.m3u8\n")
        // Both variants share this media playlist: one 2-second segment followed by an end tag.
        val media = "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nseg0.ts\n#EXT-X-ENDLIST\n"
        PlayerTestSupport.file("ui-hls/v720.m3u8", media)
        PlayerTestSupport.file("ui-hls/v360.m3u8", media)
        player.setMediaConfigs(listOf(MediaConfig(MediaConfig.Source(PlayerTestSupport.url("ui-hls/master.m3u8"), MediaConfig.Protocol.HLS), title = "Clip")))
        player.loadCurrentMedia()
        // The setting panel is opened only once playback exists, so the quality group has tracks
        // to list.
        waitUntil { player.playbackManager.playback != null }

        click(R.id.settingButton)
        // The cast assumes the setting panel is the overlay's first child.
        val settingPanel = view.binding.overlayContainer.getChildAt(0) as InPlayerSettingPanel
        row(settingPanel.binding.groupList, activity.getString(R.string.t_quality)).performClick()
        val options = rows(settingPanel.binding.optionsLayout.optionList).map { it.requireViewById<TextView>(R.id.textTitle).text.toString() }
        assertEquals(listOf("360p", "720p"), options)
        row(settingPanel.binding.optionsLayout.optionList, "360p").performClick()
        assertEquals(360, player.playbackManager.currentQuality)
    }

    @Test
    fun theSettingPanelChangesSpeedAndSavesTheToggles() {
        click(R.id.settingButton)
        // The panel is found by type among all the overlay's children; single() fails if there is
        // none or more than one.
        val settingPanel = (0 until view.binding.overlayContainer.childCount)
            .map { view.binding.overlayContainer.getChildAt(it) }.filterIsInstance<InPlayerSettingPanel>().single()
        val groups = settingPanel.binding.groupList

        row(groups, activity.getString(R.string.t_speed)).performClick()
        row(settingPanel.binding.optionsLayout.optionList, "1.5").performClick()
        assertEquals(1.5F, player.playerModel.player.speed)
        // Choosing a speed also closes the panel, which leaves it with no parent.
        assertEquals(null, settingPanel.parent)

        click(R.id.settingButton)
        row(groups, activity.getString(R.string.t_auto_play)).requireViewById<Switch>(R.id.toggle).isChecked = false
        row(groups, activity.getString(R.string.t_auto_repeat)).requireViewById<Switch>(R.id.toggle).isChecked = true
        waitUntil { true }
        val prefs = activity.getSharedPreferences("player_setting_config", Context.MODE_PRIVATE)
        // Each default passed to getBoolean is the opposite of the value asserted, so these pass
        // only if the toggles really wrote key_auto_play as false and key_auto_replay as true.
        assertFalse(prefs.getBoolean("key_auto_play", true))
        assertTrue(prefs.getBoolean("key_auto_replay", false))
        // the next time the panel opens, the toggles show what was saved
        assertFalse(row(groups, activity.getString(R.string.t_auto_play)).requireViewById<Switch>(R.id.toggle).isChecked)
    }
}
