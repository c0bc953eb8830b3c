package com.normetor.player.common.presentation.model.log

/**
 * Property keys of the player log events.
 */
enum class LogProperty(val key: String) {
    VOLUME("volume"),
    POSITION("position"),
    DURATION("duration"),
    SPEED("speed"),
    QUALITY("quality"),
    AUDIO_TRACK("audio_track"),
    SUBTITLE("subtitle"),
    ERROR("error")
}
