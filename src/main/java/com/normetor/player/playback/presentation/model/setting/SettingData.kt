/*
 * Bundles the quality, setting, speed, audio-track and subtitle-track item lists into one value,
 * with a fixed list of speed options shared by every instance.
 */
package com.normetor.player.playback.presentation.model.setting

import com.normetor.player.playback.domain.model.AudioTrackItem
import com.normetor.player.playback.domain.model.QualityItem
import com.normetor.player.playback.domain.model.SettingItem
import com.normetor.player.playback.domain.model.SpeedItem
import com.normetor.player.playback.domain.model.SubtitleTrackItem

data class SettingData(
    val qualityItems: List<QualityItem>,
    val settingItems: ArrayList<SettingItem>,
    val speedItems: List<SpeedItem>,
    val audioTrackItems: List<AudioTrackItem>,
    val subtitleTrackItems: List<SubtitleTrackItem>
) {
    companion object {
        /**
         * Ordered from fastest to slowest, 2.0 down to 0.8, with the normal 1.0 speed in fifth
         * place.
         */
        val speedOptions = listOf(2f, 1.8f, 1.5f, 1.2f, 1.0f, 0.8f)
    }
}
