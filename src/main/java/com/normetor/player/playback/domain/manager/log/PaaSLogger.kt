/*
 * Wraps PaaSLogEventHandler, with each method building its event's property map. Session start and
 * end go straight to the handler's analytics manager instead of being logged as events.
 */
package com.normetor.player.playback.domain.manager.log

import com.normetor.player.common.presentation.model.log.LogEvent
import com.normetor.player.common.presentation.model.log.LogProperty

/**
 * The player's log: one call per user action or playback change, each sent as its LogEvent.
 */
class PaaSLogger(val eventHandler: PaaSLogEventHandler) {

    fun startSession() = eventHandler.analyticsManager.startSession()

    fun endSession() = eventHandler.analyticsManager.endSession()

    fun onRewindPlayback() = eventHandler.logEvent(LogEvent.REWIND, emptyMap())

    fun onForwardPlayback() = eventHandler.logEvent(LogEvent.FORWARD, emptyMap())

    fun onEnterSettingMenu() = eventHandler.logEvent(LogEvent.SETTING_PAGE_ENTERED, emptyMap())

    fun onExitSettingMenu() = eventHandler.logEvent(LogEvent.SETTING_PAGE_EXITED, emptyMap())

    /**
     * Puts the quality name and the min and max height, width, bitrate and frame rate under fixed
     * snake_case keys. The handler merges this map last, so these values override common or
     * playback properties with the same key.
     */
    fun onQualitySettingChange(
        minHeight: Int,
        maxHeight: Int,
        minWidth: Int,
        maxWidth: Int,
        minBitrate: Int,
        maxBitrate: Int,
        minFrameRate: Float,
        maxFrameRate: Float,
        qualityName: String
    ) = eventHandler.logEvent(
        LogEvent.QUALITY_SETTING_CHANGE,
        mapOf(
            LogProperty.QUALITY.key to qualityName,
            "min_height" to minHeight, "max_height" to maxHeight,
            "min_width" to minWidth, "max_width" to maxWidth,
            "min_bitrate" to minBitrate, "max_bitrate" to maxBitrate,
            "min_frame_rate" to minFrameRate, "max_frame_rate" to maxFrameRate
        )
    )

    fun onAudioTrackSettingChange(audioTrack: String) =
        eventHandler.logEvent(LogEvent.AUDIO_TRACK_SETTING_CHANGE, mapOf(LogProperty.AUDIO_TRACK.key to audioTrack))

    /**
     * A null subtitle is sent as a null value under the subtitle key rather than dropped.
     */
    fun onSubtitleSettingChange(subtitle: String?) =
        eventHandler.logEvent(LogEvent.SUBTITLE_SETTING_CHANGE, mapOf(LogProperty.SUBTITLE.key to subtitle))
}
