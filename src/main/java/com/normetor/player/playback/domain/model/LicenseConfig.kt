package com.normetor.player.playback.domain.model

/**
 * The licence to validate: value is the tenant id from the player flags.
 */
data class LicenseConfig(val value: String, val licenseKey: String?, val version: Version) {
    enum class Version { V1, V2 }
}
