/*
 * Holds a manifest's type, URL, offered resolutions and DASH availability flag.
 */
package com.normetor.player.playback.domain.model

data class ManifestData(
    val type: String,
    val url: String,
    val resolutions: List<Resolution>,
    val isAvailableDASH: Boolean
)

data class Resolution(val value: Int)
