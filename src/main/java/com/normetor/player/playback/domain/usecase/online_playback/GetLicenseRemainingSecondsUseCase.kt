package com.normetor.player.playback.domain.usecase.online_playback

import com.normetor.player.common.domain.model.playback.Capability

/**
 * Seconds until the licence token runs out.
 */
class GetLicenseRemainingSecondsUseCase {
    operator fun invoke(capability: Capability): Long = capability.expiresIn
}
