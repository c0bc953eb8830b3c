/*
 * Downloads the manifest for the play list's current item and returns the outcome as a step result
 * tagged DOWNLOAD_MANIFEST; failures become a UniErrorEvent through ErrorParser.
 */
package com.normetor.player.playback.domain.usecase.online_playback

import com.normetor.player.common.domain.model.network.NetworkException
import com.normetor.player.common.domain.repository.playback.PlaybackNetworkRepository
import com.normetor.player.playback.data.model.ErrorParser
import com.normetor.player.playback.domain.manager.PlaybackManagerImpl
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase
import kotlinx.coroutines.flow.first

/**
 * Fetches the current item's manifest; Success carries its text.
 */
class DownloadManifestUseCase(
    private val playbackManager: PlaybackManagerImpl,
    private val playbackRepository: PlaybackNetworkRepository
) {
    suspend operator fun invoke(): FlowBaseUseCase.Result {
        // Indexes mediaConfigs by currentIndex, so an empty play list or an out-of-range index
        // throws here.
        val url = playbackManager.getCurrentMediaConfig().source.url
        // Only the first emission is used. A NetworkException with a code is parsed as a server
        // error, with null message or detail becoming empty; any other throwable is parsed as it
        // is.
        return playbackRepository.downloadManifest(url).first().fold(
            onSuccess = { FlowBaseUseCase.Result.Success(it, FlowBaseUseCase.ActionFlag.DOWNLOAD_MANIFEST) },
            onFailure = { error ->
                val code = (error as? NetworkException)?.code
                FlowBaseUseCase.Result.Error(
                    if (code != null) ErrorParser.parseServerResponseError(code, error.message.orEmpty(), error.detail.orEmpty())
                    else ErrorParser.parseThrowable(error)
                )
            }
        )
    }
}
