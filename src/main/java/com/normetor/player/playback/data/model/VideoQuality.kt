package com.normetor.player.playback.data.model

/**
 * One video rendition the player can play.
 */
data class VideoQuality(val resolution: Resolution, val bitrate: Int, val frameRate: Float) {
    data class Resolution(val width: Int, val height: Int)
}
