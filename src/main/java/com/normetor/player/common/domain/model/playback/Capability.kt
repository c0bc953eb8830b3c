package com.normetor.player.common.domain.model.playback

import com.google.gson.annotations.SerializedName

/**
 * What a valid licence grants: the licence token (for analytics and refresh), its lifetime in
 * seconds and whether premium (PSE) quality may be played.
 */
data class Capability(
    @SerializedName("license_token") val licenseToken: String = "",
    @SerializedName("expires_in") val expiresIn: Long = 0L,
    @SerializedName("pse") val isPseEnabled: Boolean = false
)
