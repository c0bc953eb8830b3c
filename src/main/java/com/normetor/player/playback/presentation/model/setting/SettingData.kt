package com.normetor.player.playback.presentation.model.setting

import com.normetor.player.playback.domain.model.SettingItem

internal data class SettingData(
    val qualityItems: ArrayList<TQualitySetting>,
    val settingItems: ArrayList<SettingItem>,
    val speedItems: List<Float>,
    val audioTrackItems: ArrayList<TAudioSetting>,
    val subtitleTrackItems: ArrayList<TSubtitleSetting>
) {
    companion object {
        /**
         * Speeds are listed fastest first, and 1.0f is normal playback.
         */
        val speedOptions = listOf(2f, 1.8f, 1.5f, 1.2f, 1.0f, 0.8f)
    }
}
