package com.normetor.player.playback.domain.usecase

import com.normetor.player.common.domain.model.flag.FlagContent
import com.normetor.player.network.data.repository.flag.FlagNetworkRepositoryImpl
import kotlinx.coroutines.flow.first

/**
 * The player flags: the ones already held, else fetched; a failed fetch is reported as a warning
 * and gives null.
 */
class GetPlayerFlagsUseCase(private val flagRepository: FlagNetworkRepositoryImpl) {

    suspend fun execute(param: Param): FlagContent? {
        param.flagContent?.let { return it }
        return flagRepository.getPlayerFlags().first().getOrElse {
            param.onWarning("Player flags not loaded: ${it.message}")
            null
        }
    }

    data class Param(val flagContent: FlagContent?, val onWarning: (message: String) -> Unit)
}
