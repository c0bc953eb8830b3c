/*
 * Checks AnalyticsManager against the player services replacement. Events land as lines of
 * analytics/events.jsonl under the server root, and while the analytics/maintenance file exists, a
 * send fails with ServerErrorException. Each test makes one send fail through that file, removes
 * the file, and waits for the manager's resend loop to post the kept event.
 */
package com.normetor.player

import android.content.Context
import com.normetor.ottfs.player.BVPlayerFactory
import com.normetor.player.PlayerTestSupport.server
import com.normetor.player.PlayerTestSupport.waitUntil
import com.normetor.player.analytics.presentation.manager.AnalyticsManager
import com.normetor.player.analytics.presentation.model.AnalyticsConfig
import com.normetor.player.network.data.remote.model.common.exception.ServerErrorException
import com.normetor.player.playback.data.provider.DefaultAnalyticsPlaybackProvider
import com.normetor.player.playback.data.repository.PlayerModelImpl
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Both paths are getters, so the lazily started server and its root are only touched when a
     * test reads them.
     */
    private val events get() = File(server.root, "analytics/events.jsonl")
    private val maintenance get() = File(server.root, "analytics/maintenance")

    /**
     * A resend interval of 100 ms lets the resend loop run many times within the waits below.
     */
    private fun manager(token: String) = AnalyticsManager.Builder(
        context,
        AnalyticsConfig.Builder().setEnableAnalyticsService(true).setToken(token).setUserId("user-1")
            .setResendIntervalMillis(100).build(),
        DefaultAnalyticsPlaybackProvider(PlayerModelImpl(BVPlayerFactory.create()))
    ).build()

    @Before
    fun setUp() {
        // Deleting the log lets each test count its own lines from zero. The folder is created so
        // that the maintenance marker can be made later.
        events.delete()
        maintenance.parentFile!!.mkdirs()
    }

    @After
    fun tearDown() {
        // Removes the marker even when a test fails while the marker exists, so later tests are
        // not refused.
        maintenance.delete()
    }

    @Test
    fun anEventIsPostedAndAFailedOneIsResent() {
        val manager = manager("token-1")
        val sent = runBlocking { manager.sendEventUseCase("play", mapOf("position" to 1000L)) }
        assertTrue(sent.isSuccess)
        // single() also checks that one send wrote exactly one line.
        val first = events.readLines().single()
        assertTrue(first, first.contains("\"event_name\":\"play\"") && first.contains("user_id") && first.contains("playback_log"))

        maintenance.createNewFile()
        val failed = runBlocking { manager.sendEventUseCase("pause", emptyMap()) }
        assertTrue(failed.exceptionOrNull() is ServerErrorException)
        maintenance.delete()

        // the resend loop the manager started posts the kept event
        waitUntil { events.readLines().size == 2 }
        assertTrue(events.readLines()[1].contains("\"event_name\":\"pause\""))
    }

    @Test
    fun anEventBeforeTheTokenIsKnownIsSentOnceWhenTheTokenComes() {
        val manager = manager("")
        maintenance.createNewFile()
        val failed = runBlocking { manager.sendEventUseCase("seek", emptyMap()) }
        assertTrue(failed.exceptionOrNull() is ServerErrorException)
        maintenance.delete()
        // kept once, without a token: the resend loop posts it once a token is known, and only once
        manager.useNewLicenseToken(true)
        manager.onLicenseTokenChanged("token-2")
        waitUntil { events.exists() && events.readLines().isNotEmpty() }
        // several more resend ticks, with time for a post
        repeat(50) { waitUntil { true }; Thread.sleep(10) }
        // Exactly one seek line is allowed: a resend that posted the kept event again on a later
        // tick would fail here.
        assertEquals(1, events.readLines().count { it.contains("\"event_name\":\"seek\"") })
    }
}
