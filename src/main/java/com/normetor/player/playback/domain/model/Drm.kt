package com.normetor.player.playback.domain.model

/**
 * The DRM of an online item: type "WIDEVINE", "CLEARKEY" or "" (none), the licence URL in response
 * and the Widevine security level.
 */
data class Drm(
    val response: String? = null,
    val type: String = "",
    val securityLevel: String? = null
)
