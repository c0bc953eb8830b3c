package com.normetor.player.playback.domain.model

/**
 * A player setting that is on or off.
 */
data class SettingItem(val type: Type, val isOn: Boolean) {
    enum class Type { AUTO_PLAY, AUTO_REPEAT }
}
