/*
 * Models the rows of the playback settings list as a sealed, parcelable hierarchy: a header row
 * plus audio track, subtitle track, quality and speed choices, each holding its value beside a
 * title, a selected flag and a divider flag.
 */
package com.normetor.player.playback.presentation.dialog.setting

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Every subclass passes its own title and selected up here, so code that holds only the base type
 * can read both on any row.
 */
sealed class SettingDataItem(
    open val title: String,
    open val selected: Boolean
) : Parcelable {

    @Parcelize
    data class TitleItem(
        override val title: String,
        override val selected: Boolean,
        val hasDivider: Boolean
    ) : SettingDataItem(title, selected)

    @Parcelize
    data class AudioTrackItem(
        val audioTrack: String,
        override val title: String,
        override val selected: Boolean,
        val hasDivider: Boolean
    ) : SettingDataItem(title, selected)

    @Parcelize
    data class SubtitleTrackItem(
        val subtitleTrack: String,
        val subtitleLabel: String?,
        override val title: String,
        override val selected: Boolean,
        val hasDivider: Boolean
    ) : SettingDataItem(title, selected)

    @Parcelize
    data class QualityItem(
        val quality: Int,
        override val title: String,
        override val selected: Boolean,
        val hasDivider: Boolean
    ) : SettingDataItem(title, selected)

    @Parcelize
    data class SpeedItem(
        val speed: Float,
        override val title: String,
        override val selected: Boolean,
        val hasDivider: Boolean
    ) : SettingDataItem(title, selected)
}
