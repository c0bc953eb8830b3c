package com.normetor.player.playback.presentation.error

import com.normetor.player.playback.data.model.InternalErrorType
import com.normetor.player.playback.data.model.ServerResponseErrorType

/**
 * An error the player reports to its host.
 */
sealed class UniErrorEvent {
    data class InternalError(val errorType: InternalErrorType) : UniErrorEvent()

    data class ServerResponseError(val type: ServerResponseErrorType) : UniErrorEvent()

    /**
     * The player itself failed while loading or playing.
     */
    data class PlaybackError(val message: String) : UniErrorEvent()
}
