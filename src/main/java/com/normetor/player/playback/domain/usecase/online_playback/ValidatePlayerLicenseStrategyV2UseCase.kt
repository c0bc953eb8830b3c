/*
 * Checks a license key through the repository's V2 validation call, mapping outcomes the same way
 * as the V1 strategy. A null or empty key yields LICENSE_INVALID with no request made. Otherwise,
 * the first value from the repository flow decides: success carries the value and the caller's
 * action flag, a NetworkException becomes a server or throwable error, and an empty flow or any
 * other failure leaves the result null.
 */
package com.normetor.player.playback.domain.usecase.online_playback

import com.normetor.player.common.domain.model.network.NetworkException
import com.normetor.player.common.domain.model.playback.Capability
import com.normetor.player.common.domain.repository.playback.PlaybackNetworkRepository
import com.normetor.player.playback.data.model.ErrorParser
import com.normetor.player.playback.data.model.InternalErrorType
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase
import com.normetor.player.playback.presentation.error.UniErrorEvent
import kotlinx.coroutines.flow.firstOrNull

internal class ValidatePlayerLicenseStrategyV2UseCase(
    private val networkRepository: PlaybackNetworkRepository
) : ValidatePlayerLicenseStrategy {

    override suspend fun validateLicense(
        tenantId: String,
        licenseKey: String?,
        actionFlag: FlowBaseUseCase.ActionFlag
    ): FlowBaseUseCase.Result? {
        // Left null when no branch assigns it, so an empty flow or a failure that is not a
        // NetworkException returns null.
        var result: FlowBaseUseCase.Result? = null
        if (licenseKey.isNullOrEmpty()) {
            result = FlowBaseUseCase.Result.Error(
                UniErrorEvent.InternalError(
                    InternalErrorType.LICENSE_INVALID
                )
            )
        } else {
            // Only the first element of the V2 flow is read; if the flow completes empty, the let
            // block never runs.
            networkRepository.validateLicenseV2(tenantId, licenseKey).firstOrNull()
                ?.let {
                    val error = it.exceptionOrNull()
                    if (error == null) {
                        // The value is read with getOrThrow only after exceptionOrNull returned
                        // null, so this call does not throw.
                        result = FlowBaseUseCase.Result.Success(
                            it.getOrThrow(),
                            actionFlag
                        )
                    } else {
                        // only network failures are mapped; any other failure yields null
                        val networkException = error as? NetworkException
                        networkException?.let {
                            val errorCode = networkException.code
                            val errorMessage = networkException.message ?: ""
                            val errorDetail = networkException.detail ?: ""
                            // A present error code routes through parseServerResponseError with
                            // empty-text defaults for message and detail; a missing code falls
                            // back to parseThrowable on the original exception.
                            result = errorCode?.let { code ->
                                FlowBaseUseCase.Result.Error(
                                    ErrorParser.parseServerResponseError(code, errorMessage, errorDetail)
                                )
                            } ?: FlowBaseUseCase.Result.Error(
                                ErrorParser.parseThrowable(error))
                        }
                    }
                }
        }
        return result
    }
}
