/*
 * Declares a use case holding the playback manager, logger and PSE config helper it is built with,
 * plus a nested Param data class with one string field; it defines no behaviour.
 */
package com.normetor.player.playback.domain.usecase.online_playback

import com.normetor.player.playback.domain.manager.PlaybackManagerImpl
import com.normetor.player.playback.domain.manager.log.PaaSLogger
import com.normetor.player.playback.domain.usecase.pse.PSEConfigHelper

internal class UpdatePSEInfoToPlaybackAndLoggerUseCase(
    private val playbackManager: PlaybackManagerImpl,
    private val logger: PaaSLogger,
    private val pseConfigHelper: PSEConfigHelper,
) {

    data class Param(
        val placeholder: String = ""
    )
}
