package com.normetor.player.playback.domain.model

/**
 * PSE (premium) quality: its mode and the heights that count as premium.
 */
data class PseConfig(
    val mode: Mode = Mode.STANDARD,
    val isEnabled: Boolean = false,
    val premiumQualities: List<Int> = emptyList()
) {
    enum class Mode { STANDARD, PREMIUM }
}
