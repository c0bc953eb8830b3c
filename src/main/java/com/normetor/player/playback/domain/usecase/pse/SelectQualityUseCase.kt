package com.normetor.player.playback.domain.usecase.pse

import com.normetor.player.playback.domain.manager.PlaybackManagerImpl

/**
 * The height PSE plays: the highest one when premium, else the highest that is not premium.
 */
class SelectQualityUseCase(private val playbackManager: PlaybackManagerImpl) {
    fun findPseQuality(premium: Boolean): Int? {
        val playback = playbackManager.playback ?: return null
        val heights = playback.contentParameter.qualities.filter { it > 0 }
        val premiumHeights = playback.settingParameter.pseConfig.premiumQualities
        return if (premium) heights.maxOrNull() else heights.filterNot { it in premiumHeights }.maxOrNull()
    }
}
