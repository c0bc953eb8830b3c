package com.normetor.ottfs.player.data

/** Buffer durations in milliseconds; null keeps the player's default. */
data class BVLoadControl(
    val minBufferMs: Int?,
    val maxBufferMs: Int?,
    val startPlaybackBufferMs: Int?,
    val startPlaybackReBufferMs: Int?,
)
