package com.normetor.player.playback.domain.usecase.pse

import com.normetor.player.common.domain.model.playback.Capability
import com.normetor.player.playback.domain.model.PseConfig
import com.normetor.player.playback.presentation.model.MediaConfig

/**
 * PSE (premium quality) is on when the licence grants it and the manifest is protected; it then
 * adds the PSE option (-720) to the qualities and counts the highest one as premium.
 */
class PSEConfigHelper {
    var resolutions: Collection<Int> = emptyList()
        private set

    fun createPseConfig(
        isAvailableDASH: Boolean,
        capability: Capability?,
        mediaConfig: MediaConfig,
        internalBitrateList: MutableList<Int>
    ): PseConfig {
        val enabled = isAvailableDASH && capability?.isPseEnabled == true && internalBitrateList.isNotEmpty()
        resolutions = if (enabled) internalBitrateList + PSE_QUALITY else internalBitrateList.toList()
        return PseConfig(
            mode = if (enabled && mediaConfig.quality == PSE_QUALITY) PseConfig.Mode.PREMIUM else PseConfig.Mode.STANDARD,
            isEnabled = enabled,
            premiumQualities = if (enabled) listOf(internalBitrateList.max()) else emptyList()
        )
    }

    companion object {
        const val PSE_QUALITY = -720
    }
}
