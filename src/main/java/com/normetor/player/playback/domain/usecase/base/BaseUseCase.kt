/*
 * Runs each subclass's executeInternal inside withContext on the dispatcher given to the
 * constructor, so callers only need to invoke the use case.
 */
package com.normetor.player.playback.domain.usecase.base

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal abstract class BaseUseCase<Param, Return>(
    val dispatcher: CoroutineDispatcher
) {
    suspend operator fun invoke(param: Param): Return {
        return withContext(dispatcher) {
            executeInternal(param)
        }
    }

    @Throws(Throwable::class)
    internal abstract suspend fun executeInternal(param: Param): Return
}
