/*
 * Loads thumbnail metadata on the dispatcher passed to BaseUseCase, but every call to
 * executeInternal shown here returns Failure(false) and never a Success carrying a metadata list.
 */
package com.normetor.player.playback.domain.usecase

import com.normetor.player.playback.domain.model.ThumbnailMetadata
import com.normetor.player.playback.domain.usecase.base.BaseUseCase
import com.normetor.player.playback.domain.usecase.base.UseCaseResult
import kotlinx.coroutines.CoroutineDispatcher

internal class LoadThumbnailUseCase(
    dispatcher: CoroutineDispatcher
) : BaseUseCase<LoadThumbnailUseCase.Param, UseCaseResult<ArrayList<ThumbnailMetadata>, Boolean>>(dispatcher) {
    class Param()

    companion object {}

    /**
     * Reached through BaseUseCase.invoke, this runs inside withContext on the constructor's
     * dispatcher.
     */
    override suspend fun executeInternal(param: Param): UseCaseResult<ArrayList<ThumbnailMetadata>, Boolean> {
        val url = ""
        if (url.isNotEmpty()) {
            // no thumbnail source is loaded for a non-empty url here
        }
        return UseCaseResult.Failure(false)
    }
}
