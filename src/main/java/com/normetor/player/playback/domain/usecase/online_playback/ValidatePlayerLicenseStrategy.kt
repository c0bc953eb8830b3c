/*
 * Defines one suspending check of a tenant's possibly null license key that yields a Result, or
 * null, for the given action flag.
 */
package com.normetor.player.playback.domain.usecase.online_playback

import com.normetor.player.common.domain.model.playback.Capability
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase

internal interface ValidatePlayerLicenseStrategy {
    suspend fun validateLicense(
        tenantId: String,
        licenseKey: String?,
        actionFlag: FlowBaseUseCase.ActionFlag
    ): FlowBaseUseCase.Result?
}
