/*
 * Sets up online playback as a flow of three steps in a fixed order: download the manifest, fetch
 * content info for it, then prepare a content bundle. Each step emits its Result to the collector.
 * The next step runs only if that Result is a Success with non-null data, otherwise the flow ends
 * after that emission. Any exception from the steps is replaced by one generic server error.
 */
package com.normetor.player.playback.domain.usecase.online_playback

import android.util.Log
import com.normetor.player.common.domain.model.playback.Capability
import com.normetor.player.playback.data.model.ServerResponseErrorType
import com.normetor.player.playback.domain.model.Content
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase
import com.normetor.player.playback.presentation.error.UniErrorEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

class OnlinePlaybackUseCase(
    val isCapabilityOptional: Boolean,
    private val downloadManifestUseCase: DownloadManifestUseCase,
    private val getContentInfoUseCase: GetContentInfoUseCase,
    private val prepareContentBundleUseCase: PrepareContentBundleUseCase,
) : FlowBaseUseCase<OnlinePlaybackUseCase.OnlinePlaybackParam, FlowBaseUseCase.Result>(Dispatchers.Main.immediate) {
    data class OnlinePlaybackParam(
        val capability: Capability?,
        val manifestValidationUrl: String?,
    )

    override fun execute(param: OnlinePlaybackParam): Flow<Result> = flow {

        val capability = param.capability
        /**
         * With no capability and isCapabilityOptional false, the flow completes without emitting
         * anything, so the collector gets no result at all.
         */
        if (capability == null && !isCapabilityOptional) {
            return@flow
        }

        Log.i("BVSPY", "fetch data 3 starting")
        // 1. Download video manifest
        val manifestUrl = fetchAndValidateManifest() ?: return@flow
        Log.i("BVSPY", "fetch data 3 done")

        Log.i("BVSPY", "prepare data 4 starting")
        // 2. get content.
        val content = fetchAndValidateContentInfo(manifestUrl) ?: return@flow
        Log.i("BVSPY", "prepare data 4 done")

        Log.i("BVSPY", "prepare data 5 starting")
        // 3. prepare content bundle
        prepareAndValidateContentBundle(manifestUrl, capability, content)
        Log.i("BVSPY", "prepare data 5 done")
    }.catch {
        emit(Result.Error(UniErrorEvent.ServerResponseError(ServerResponseErrorType.UNKNOWN_ERROR(3))))
    }

    // Download video manifest
    private suspend fun FlowCollector<Result>.fetchAndValidateManifest(): String? =
        downloadManifestUseCase.invoke().let { result ->
            emit(result)
            (result as? Result.Success)?.data as String?
        }

    // Validate content & output content
    private suspend fun FlowCollector<Result>.fetchAndValidateContentInfo(
        manifestUrl: String,
    ): Content? = getContentInfoUseCase.invoke(manifestUrl).let { result ->
        emit(result)
        (result as? Result.Success)?.data as Content?
    }


    /**
     * Unlike the two earlier steps, this one returns nothing; its emitted result is the flow's
     * last value, whatever its type.
     */
    private suspend fun FlowCollector<Result>.prepareAndValidateContentBundle(
        manifestUrl: String,
        capability: Capability?,
        content: Content,
    ) {
        prepareContentBundleUseCase.invoke(
            manifestUrl,
            capability,
            content,
        ).let { result ->
            emit(result)
        }
    }
}
