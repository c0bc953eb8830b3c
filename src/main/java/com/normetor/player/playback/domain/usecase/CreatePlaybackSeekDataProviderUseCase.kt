/*
 * Runs LoadThumbnailUseCase with a default Param. It returns the thumbnail list on success or an
 * empty list on any failure, so the caller gets a list either way.
 */
package com.normetor.player.playback.domain.usecase

import android.content.Context
import com.normetor.player.playback.domain.model.ThumbnailMetadata
import com.normetor.player.playback.domain.usecase.base.UseCaseResult

/**
 * The seek-preview thumbnails of the loaded item; none when they cannot be loaded.
 */
internal class CreatePlaybackSeekDataProviderUseCase(
    private val context: Context,
    private val loadThumbnailUseCase: LoadThumbnailUseCase
) {
    suspend operator fun invoke(): List<ThumbnailMetadata> =
        when (val result = loadThumbnailUseCase(LoadThumbnailUseCase.Param())) {
            is UseCaseResult.Success -> result.data
            is UseCaseResult.Failure -> emptyList()
        }
}
