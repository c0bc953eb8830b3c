package com.normetor.player.playback.domain.model

import com.normetor.player.playback.presentation.model.SettingOptionConfig
import com.normetor.player.playback.presentation.model.setting.SettingData

/**
 * What the host's dialog listener is asked to show.
 */
sealed class DialogEvent {
    data class SettingDialogEvent(val data: SettingDialogData) : DialogEvent()

    data class PseConfirmEvent(val data: PseConfirmDialogData) : DialogEvent()
}

data class SettingDialogData(
    val qualityItems: List<QualityItem>,
    val settingItems: List<SettingItem>,
    val speedItems: List<SpeedItem>,
    val audioTracks: List<AudioTrackItem>,
    val subtitles: List<SubtitleTrackItem>,
    val options: SettingOptionConfig,
    val pseModeText: String
) {
    companion object {
        /**
         * The same speeds as the in-player panel offers.
         */
        val speedOptions: List<Float> get() = SettingData.speedOptions
    }
}

/**
 * Switching between PSE and a fixed quality: the quality chosen, the position to resume at (null
 * for live) and the current PSE mode.
 */
data class PseConfirmDialogData(
    val isCastingPse: Boolean,
    val quality: Int,
    val position: Long?,
    val mode: PseConfig.Mode?
)
