package com.normetor.player.playback.presentation.model.setting

/**
 * One option of a setting group in the in-player panel.
 */
data class SettingOption(val title: String, val isSelected: Boolean, val type: Type) {
    enum class Type { QUALITY, AUDIO, SPEED, SUBTITLE }
}
