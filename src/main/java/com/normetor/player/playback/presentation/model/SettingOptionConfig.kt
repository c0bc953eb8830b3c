package com.normetor.player.playback.presentation.model

/**
 * Which setting groups the host's setting dialog offers.
 */
data class SettingOptionConfig(
    val showQuality: Boolean = true,
    val showSpeed: Boolean = true,
    val showAudio: Boolean = true,
    val showSubtitle: Boolean = true
)
