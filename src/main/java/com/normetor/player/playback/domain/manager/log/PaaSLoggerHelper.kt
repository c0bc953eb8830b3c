/*
 * Reads the player's position, duration and speed each time it is called, so a log event carries
 * the playback state as it was when that event was built.
 */
package com.normetor.player.playback.domain.manager.log

import com.normetor.player.common.presentation.model.log.LogProperty
import com.normetor.player.playback.data.repository.PlayerModelImpl

/**
 * The playback state every log event carries.
 */
class PaaSLoggerHelper(private val playerModel: PlayerModelImpl) {
    fun playbackProperties(): Map<String, Any?> = playerModel.player.let {
        mapOf(
            LogProperty.POSITION.key to it.currentPosition,
            LogProperty.DURATION.key to it.duration,
            LogProperty.SPEED.key to it.speed
        )
    }
}
