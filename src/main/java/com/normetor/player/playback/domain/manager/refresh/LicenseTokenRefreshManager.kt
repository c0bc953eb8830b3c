/*
 * Keeps at most one pending refresh job. scheduleRefresh waits the given seconds, validates the
 * licence with the V1 or V2 call and passes a successful capability to onRefreshed. licenseConfig
 * must be set before scheduling; without a config or key nothing is scheduled.
 */
package com.normetor.player.playback.domain.manager.refresh

import com.normetor.player.common.domain.model.playback.Capability
import com.normetor.player.common.domain.repository.playback.PlaybackNetworkRepository
import com.normetor.player.playback.domain.model.LicenseConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * Validates the licence again before its token runs out and hands on the new capability.
 */
class LicenseTokenRefreshManager(
    private val playbackRepository: PlaybackNetworkRepository,
    private val scope: CoroutineScope
) {
    var licenseConfig: LicenseConfig? = null
    var onRefreshed: ((Capability) -> Unit)? = null
    private var refreshJob: Job? = null

    fun scheduleRefresh(afterSeconds: Long) {
        // Cancelled before the null checks, so a call without a config or key still stops the old
        // job.
        refreshJob?.cancel()
        val config = licenseConfig ?: return
        val key = config.licenseKey ?: return
        refreshJob = scope.launch {
            delay(afterSeconds * 1000)
            val result = when (config.version) {
                LicenseConfig.Version.V1 -> playbackRepository.validateLicenseV1(config.value, key)
                LicenseConfig.Version.V2 -> playbackRepository.validateLicenseV2(config.value, key)
            }.firstOrNull()
            // A failed or empty result is dropped, and no further refresh is scheduled here.
            result?.getOrNull()?.let { onRefreshed?.invoke(it) }
        }
    }

    fun cancel() {
        refreshJob?.cancel()
        refreshJob = null
    }
}
