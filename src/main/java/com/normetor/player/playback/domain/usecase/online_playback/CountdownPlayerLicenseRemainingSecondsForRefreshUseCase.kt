package com.normetor.player.playback.domain.usecase.online_playback

import com.normetor.player.common.domain.model.playback.Capability
import com.normetor.player.playback.domain.manager.refresh.LicenseTokenRefreshManager

/**
 * Schedules the licence refresh a minute before the token runs out (at once for a shorter token);
 * a token without a lifetime is not refreshed.
 */
class CountdownPlayerLicenseRemainingSecondsForRefreshUseCase(
    private val getLicenseRemainingSecondsUseCase: GetLicenseRemainingSecondsUseCase,
    private val licenseTokenRefreshManager: LicenseTokenRefreshManager
) {
    operator fun invoke(capability: Capability) {
        val remaining = getLicenseRemainingSecondsUseCase(capability)
        if (remaining <= 0) return
        licenseTokenRefreshManager.scheduleRefresh((remaining - 60).coerceAtLeast(0))
    }
}
