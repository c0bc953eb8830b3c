package com.normetor.player.playback.domain.usecase

import com.normetor.player.playback.presentation.model.PlayerConfig

/**
 * The licence key and version the player was built with.
 */
class GetLicenseConfigUseCase(
    val licenseKey: String?,
    val version: PlayerConfig.ServiceConfig.LicenseVersion
)
