package com.normetor.player.playback.domain.model

/**
 * Properties sent with every log event: the host's common properties, the SDK version and extras.
 */
data class CommonProperty(
    val commonProperties: Map<String, Any>,
    val version: String,
    val extra: Map<String, Any>
)
