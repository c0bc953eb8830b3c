/*
 * Asks Widevine, on the IO dispatcher, how long a stored offline licence has left. Any failure
 * gives -1.
 */
package com.normetor.player.download.domain

import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.normetor.player.download.presentation.model.DownloadConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Seconds the offline licence of a key set id stays valid; -1 when it cannot be told.
 */
class GetOfflineLicenseRemainingSecUseCase {

    suspend operator fun invoke(params: Params): Long = withContext(Dispatchers.IO) {
        // Clear content has no licence URL, so it gets -1 without any DRM work.
        val licenseUrl = params.downloadConfig.licenseUrl ?: return@withContext -1L
        val helper = OfflineLicenseHelper.newWidevineInstance(
            licenseUrl,
            DefaultHttpDataSource.Factory().setDefaultRequestProperties(params.downloadConfig.headers),
            DrmSessionEventListener.EventDispatcher()
        )
        try {
            // The pair holds the licence and playback durations; first is the licence's remaining
            // seconds. Any exception from the query gives -1.
            helper.getLicenseDurationRemainingSec(params.keySetId.toByteArray()).first
        } catch (e: Exception) {
            -1L
        } finally {
            // Runs after both the result and the -1 path, so the helper is released every time.
            helper.release()
        }
    }

    /**
     * keySetId is turned into a ByteArray for the query.
     */
    data class Params(val downloadConfig: DownloadConfig, val keySetId: List<Byte>)
}
