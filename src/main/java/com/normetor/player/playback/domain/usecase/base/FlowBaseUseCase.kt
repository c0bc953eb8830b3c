package com.normetor.player.playback.domain.usecase.base

import com.normetor.player.playback.presentation.error.UniErrorEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow

/**
 * A use case whose steps come as a flow of results.
 */
abstract class FlowBaseUseCase<I, O>(val dispatcher: CoroutineDispatcher) {

    abstract fun execute(input: I): Flow<O>

    /**
     * A step's outcome: its data and which step it was, or the error that ends the flow.
     */
    sealed class Result {
        data class Success(val data: Any?, val actionFlag: ActionFlag) : Result()

        data class Error(val error: UniErrorEvent) : Result()
    }

    enum class ActionFlag {
        GET_PLAYER_FLAGS,
        VALIDATE_LICENSE,
        DOWNLOAD_MANIFEST,
        GET_CONTENT_INFO,
        START_ONLINE,
        START_OFFLINE
    }
}
