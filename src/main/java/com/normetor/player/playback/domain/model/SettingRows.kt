package com.normetor.player.playback.domain.model

/**
 * The rows of the settings: a quality (a height, or -720 for PSE), an audio track, a speed and a
 * subtitle, each with whether it is the current one.
 */
data class QualityItem(val quality: Int, val selected: Boolean)

data class AudioTrackItem(val name: String, val selected: Boolean)

data class SpeedItem(val speed: Float, val selected: Boolean)

data class SubtitleTrackItem(val name: String, val id: String?, val selected: Boolean)
