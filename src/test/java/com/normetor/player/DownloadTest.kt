/*
 * Covers downloading with ExoPlayer's DownloadHelper and the SDK's StartDownloadUseCase. In the
 * first test, a DASH item from PlayerTestSupport is downloaded through UniDownloadService, then
 * played from the cache after its origin is deleted. In the second, a start with no free space is
 * refused before any service starts. setUp clears the SDK's download singletons, so each test
 * begins without earlier downloads.
 */
package com.normetor.player

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.normetor.player.PlayerTestSupport.dashItem
import com.normetor.player.PlayerTestSupport.server
import com.normetor.player.PlayerTestSupport.waitUntil
import com.normetor.player.download.domain.CheckSpaceLeftUseCase
import com.normetor.player.download.domain.StartDownloadUseCase
import com.normetor.player.download.domain.util.DownloadUtil
import com.normetor.player.download.presentation.error.UniDownloadErrorEvent
import com.normetor.player.download.presentation.model.DownloadConfig
import com.normetor.player.download.presentation.service.UniDownloadService
import com.normetor.player.playback.domain.model.Content
import com.normetor.player.playback.domain.delegate.ModelCallback
import com.normetor.player.playback.presentation.UniPlayer
import com.normetor.player.playback.presentation.model.OfflineMediaConfig
import com.normetor.player.playback.presentation.model.PlayerConfig
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Prepares a helper for the manifest URL and blocks, running the main looper, until onPrepared
     * has fired. Both tests hand the use case a helper that is already prepared this way.
     */
    private fun preparedHelper(mpdUrl: String): DownloadHelper {
        val helper = DownloadHelper.forMediaItem(
            context, MediaItem.fromUri(mpdUrl), DefaultRenderersFactory(context), DefaultHttpDataSource.Factory()
        )
        var prepared = false
        helper.prepare(object : DownloadHelper.Callback {
            override fun onPrepared(helper: DownloadHelper) { prepared = true }
            // A failed prepare rethrows its IOException instead of leaving prepared false, in
            // which case the wait would only end by timing out.
            override fun onPrepareError(helper: DownloadHelper, e: IOException) = throw e
        })
        waitUntil { prepared }
        return helper
    }

    /**
     * runBlocking returns the use case's Result, so success or the error type can be asserted
     * directly.
     */
    private fun start(mpdUrl: String, helper: DownloadHelper) = runBlocking {
        StartDownloadUseCase(context, CheckSpaceLeftUseCase())(StartDownloadUseCase.Params(DownloadConfig(mpdUrl), helper, null))
    }

    @Before
    fun setUp() = PlayerTestSupport.resetDownloads()

    @Test
    fun aDownloadedDashItemPlaysFromTheCache() {
        // the device's network is up and validated, as the download manager requires
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // Registers equal total, free and available block counts for external storage, so the
        // space check passes. The second test registers zero free blocks instead.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000)
        val mpdUrl = dashItem("download-1")
        val result = start(mpdUrl, preparedHelper(mpdUrl))
        assertTrue(result.isSuccess)

        // the download service the use case started runs the download
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(UniDownloadService::class.java.name, intent.component!!.className)
        // Robolectric does not run a started service on its own, so the test builds the service
        // from the captured intent and delivers one start command. The download then proceeds off
        // the main thread, hence the longer 20 s wait.
        Robolectric.buildService(UniDownloadService::class.java, intent).create().startCommand(0, 1)
        waitUntil(20_000) { DownloadUtil.getDownloadTracker(context).isDownloaded(mpdUrl) }

        // the origin goes away: only the cache holds the item now
        File(server.root, "download-1").deleteRecursively()
        val contents = mutableListOf<Content>()
        // A fresh player loads the item through OfflineMediaConfig, and the callback records the
        // Content the player reports.
        val player = UniPlayer.Builder(context, PlayerConfig(licenseKey = "any-key")).build()
        player.modelCallback = object : ModelCallback {
            override fun onContentLoaded(content: Content) { contents.add(content) }
        }
        player.setOfflineMediaConfig(OfflineMediaConfig("Movie", mpdUrl))
        player.loadCurrentMedia()
        player.play()

        waitUntil { player.playerModel.player.currentManifest != null }
        // The offline content carries the title from the config, and the 4000 ms duration matches
        // the PT4S of the served manifest.
        assertEquals("Movie", (contents.first() as Content.Offline).title)
        assertEquals(4000L, player.getDuration())
        assertNull(player.lastError)
        player.release()
    }

    @Test
    fun aDownloadLargerThanTheFreeSpaceDoesNotStart() {
        // Registers 100 blocks in total, with none free or available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0)
        val mpdUrl = dashItem("download-2")
        val result = start(mpdUrl, preparedHelper(mpdUrl))

        assertTrue(result.exceptionOrNull() is UniDownloadErrorEvent.NoSpaceLeftError)
        // No service intent was sent, so the refusal comes before the download service starts. The
        // error also carries a cause.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
        assertNotNull(result.exceptionOrNull()!!.cause)
    }
}
