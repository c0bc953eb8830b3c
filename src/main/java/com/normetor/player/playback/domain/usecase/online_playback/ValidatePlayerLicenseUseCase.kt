/*
 * Turns one licence check into a one-shot flow on the IO dispatcher. A capability passed in is
 * echoed back as a success with the caller's action flag. A missing licence config yields a
 * LICENSE_INVALID internal error. Otherwise the strategy's result for the config's value and key
 * is the only emission.
 */
package com.normetor.player.playback.domain.usecase.online_playback

import com.normetor.player.common.domain.model.playback.Capability
import com.normetor.player.playback.data.model.InternalErrorType
import com.normetor.player.playback.domain.model.LicenseConfig
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase
import com.normetor.player.playback.presentation.error.UniErrorEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * A capability already held passes; otherwise the licence is validated by the strategy of its
 * version. Without a licence config (no player flags) the licence is invalid.
 */
internal class ValidatePlayerLicenseUseCase(
    private val strategy: ValidatePlayerLicenseStrategy
) : FlowBaseUseCase<ValidatePlayerLicenseUseCase.Param, FlowBaseUseCase.Result>(Dispatchers.IO) {

    /**
     * Each branch emits at most once, and the early returns keep a later branch from emitting a
     * second result.
     */
    override fun execute(input: Param): Flow<Result> = flow {
        if (input.capability != null) {
            emit(Result.Success(input.capability, input.actionFlag))
            return@flow
        }
        val config = input.licenseConfig
        if (config == null) {
            emit(Result.Error(UniErrorEvent.InternalError(InternalErrorType.LICENSE_INVALID)))
            return@flow
        }
        // A null from the strategy ends the flow with no emission, so the collector gets neither a
        // success nor an error.
        strategy.validateLicense(config.value, config.licenseKey, input.actionFlag)?.let { emit(it) }
    }

    data class Param(
        val capability: Capability?,
        val licenseConfig: LicenseConfig?,
        val actionFlag: ActionFlag
    )
}
