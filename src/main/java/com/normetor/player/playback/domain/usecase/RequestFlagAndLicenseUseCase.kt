/*
 * Builds a cold flow that pauses, fetches player flags, derives a license config from those flags,
 * emits the flags as a Success, and then forwards every result of the license validation flow.
 * Nothing runs until the returned flow is collected, and these steps run in this fixed order each
 * time it is collected.
 */
package com.normetor.player.playback.domain.usecase

import android.util.Log
import com.normetor.player.common.domain.model.flag.FlagContent
import com.normetor.player.common.domain.model.playback.Capability
import com.normetor.player.playback.domain.model.LicenseConfig
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase
import com.normetor.player.playback.domain.usecase.online_playback.ValidatePlayerLicenseUseCase
import com.normetor.player.playback.presentation.model.PlayerConfig
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal class RequestFlagAndLicenseUseCase(
    private val getPlayerFlagsUseCase: GetPlayerFlagsUseCase,
    private val getLicenseConfigUseCase: GetLicenseConfigUseCase,
    private val validatePlayerLicenseUseCase: ValidatePlayerLicenseUseCase
) {

    operator fun invoke(param: Param): Flow<FlowBaseUseCase.Result> {
        return flow<FlowBaseUseCase.Result> {
            // Waits the given number of milliseconds before any fetch starts.
            delay(param.waitForFirstFrameBeRender)

            Log.i("BVSPY", "fetch data 1 starting")
            val flagContent = getPlayerFlagsUseCase.execute(GetPlayerFlagsUseCase.Param(param.flagContent, param.onWarning))
            Log.i("BVSPY", "fetch data 1 done")
            // When the flag fetch returns null, the license config is also null, and that null is
            // still passed to the validator.
            val newLicenseConfig = flagContent?.let {
                val flag = it.flags.flag
                val version = getLicenseConfigUseCase.version
                val key = getLicenseConfigUseCase.licenseKey

                // Only V2 reads the extra setting. V1 and any other version both read the main
                // flag setting and are tagged V1.
                if (version == PlayerConfig.ServiceConfig.LicenseVersion.V1) {
                    LicenseConfig(flag.setting.value, key, LicenseConfig.Version.V1)
                } else if (version == PlayerConfig.ServiceConfig.LicenseVersion.V2) {
                    LicenseConfig(it.flags.extra.setting.value, key, LicenseConfig.Version.V2)
                } else {
                    LicenseConfig(flag.setting.value, key, LicenseConfig.Version.V1)
                }
            }
            // Emitted before validation starts, and also when flagContent is null.
            emit(FlowBaseUseCase.Result.Success(flagContent, FlowBaseUseCase.ActionFlag.GET_PLAYER_FLAGS))

            // flowOn changes only the upstream validation flow to the validator's dispatcher. The
            // delay and the flag fetch stay in the collector's context.
            emitAll(validatePlayerLicenseUseCase.execute(ValidatePlayerLicenseUseCase.Param(param.capability, newLicenseConfig, param.actionFlag)).flowOn(validatePlayerLicenseUseCase.dispatcher))
        }
    }

    internal data class Param(
        val waitForFirstFrameBeRender: Long,
        val actionFlag: FlowBaseUseCase.ActionFlag,
        val flagContent: FlagContent?,
        val capability: Capability?,
        val onWarning: (message: String) -> Unit
    )
}
