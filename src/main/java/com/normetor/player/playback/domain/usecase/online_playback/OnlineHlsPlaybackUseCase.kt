package com.normetor.player.playback.domain.usecase.online_playback

import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * HLS online playback: the bundle of the current item's playlist, or its error.
 */
internal class OnlineHlsPlaybackUseCase(
    private val prepareHlsContentBundleUseCase: PrepareHlsContentBundleUseCase
) : FlowBaseUseCase<Unit, FlowBaseUseCase.Result>(Dispatchers.Main.immediate) {

    override fun execute(input: Unit): Flow<Result> = flow {
        emit(prepareHlsContentBundleUseCase.prepareHlsContentBundle())
    }
}
