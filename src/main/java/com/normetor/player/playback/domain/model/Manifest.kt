package com.normetor.player.playback.domain.model

/**
 * The stream to hand to the player: format "dash" or "hls" (or the protocol name), the video
 * heights on offer, the URL and whether the manifest carries DRM protection (for a download:
 * whether it holds an offline licence).
 */
data class Manifest(
    val format: String,
    val quality: List<Int>,
    val url: String,
    val isAvailableDASH: Boolean
)
