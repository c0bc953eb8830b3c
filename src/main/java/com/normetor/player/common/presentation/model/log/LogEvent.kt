/*
 * Defines a fixed catalogue of log events as singleton objects nested in one abstract base, each
 * carrying the string it is reported under, or null when it has none. Code refers to an event by
 * its object and reads eventName to get that string.
 */
package com.normetor.player.common.presentation.model.log

/**
 * eventName is nullable, so every reader must handle null. Because the class is abstract, only its
 * subclasses can be created, and the nested data objects are the ones shown here.
 */
abstract class LogEvent(val eventName: String?) {
    /**
     * Data objects get toString from the object name, so PLAY prints as "PLAY" while its eventName
     * is "play". The two must not be used interchangeably.
     */
    data object PLAYBACK_VOLUME_CHANGE : LogEvent(eventName = "playback_audio_volume_change")
    /**
     * This event has no name string; reading eventName gives null.
     */
    data object MUTE_SETTING_CHANGE : LogEvent(eventName = null)
    data object VOLUME_SETTING_CHANGE :
        LogEvent(eventName = "audio_volume_setting_change")

    /**
     * Like MUTE_SETTING_CHANGE, this has a null eventName.
     */
    data object PLAYBACK_MUTED_CHANGE : LogEvent(eventName = null)
    data object SETTING_PAGE_ENTERED : LogEvent(eventName = "setting_page_entered")
    data object SETTING_PAGE_EXITED : LogEvent(eventName = "setting_page_exited")

    // for video playback
    data object PLAY : LogEvent(eventName = "play")
    data object PAUSE : LogEvent(eventName = "pause")
    data object SEEK : LogEvent(eventName = "seek")

    // for next and previous
    data object NEXT_EPISODE : LogEvent(eventName = "next_episode")
    data object PREVIOUS_EPISODE : LogEvent(eventName = "previous_episode")

    // Player actions
    data object REWIND : LogEvent(eventName = "rewind")
    data object FORWARD : LogEvent(eventName = "forward")
    /**
     * Setting events (LOOP_SETTING_CHANGE) and playback events (PLAYBACK_LOOP_CHANGE) are separate
     * objects with separate strings.
     */
    data object LOOP_SETTING_CHANGE : LogEvent(eventName = "loop_setting_change")
    data object PLAYBACK_LOOP_CHANGE : LogEvent(eventName = "playback_loop_change")

    data object PLAYBACK_AUDIO_TRACK_CHANGE :
        LogEvent(eventName = "playback_audio_track_change")

    data object AUDIO_TRACK_SETTING_CHANGE : LogEvent(eventName = "audio_track_setting_change")
    data object SUBTITLE_SETTING_CHANGE : LogEvent(eventName = "subtitle_setting_change")
    data object SPEED_SETTING_CHANGE : LogEvent(eventName = "speed_setting_change")
    data object QUALITY_SETTING_CHANGE : LogEvent(eventName = "quality_setting_change")
    data object PLAYBACK_SPEED_CHANGE : LogEvent(eventName = "playback_speed_change")

    data object PLAYBACK_SUBTITLE_CHANGE :
        LogEvent(eventName = "playback_subtitle_change")

    data object PLAYBACK_STREAMING_QUALITY_CHANGE_RENDER :
        LogEvent(eventName = "playback_streaming_quality_change_render")

    data object VIDEO_PLAYBACK_STARTED : LogEvent(eventName = "playback_video_began")
    data object VIDEO_PLAYBACK_ENDED : LogEvent(eventName = "playback_video_ended")
    /**
     * The object name says stopped, but the reported string says paused. Search by the string when
     * tracing reports.
     */
    data object VIDEO_PLAYBACK_STOPPED : LogEvent(eventName = "playback_video_paused")
    /**
     * This is separate from VIDEO_PLAYBACK_STARTED and reports a startup-time string rather than
     * "playback_video_began".
     */
    data object VIDEO_PLAYBACK_BEGAN : LogEvent(eventName = "playback_began_video_startup_time")

    data object VIDEO_SEEKING_BEGAN : LogEvent(eventName = "playback_seeking_began")
    data object VIDEO_SEEKING_ENDED : LogEvent(eventName = "playback_seeking_ended")

    data object PLAYBACK_BEGAN_PLAYER_STARTUP_TIME :
        LogEvent(eventName = "playback_began_player_startup_time")

    data object PLAYBACK_BEGAN_PLAYER_LOADING :
        LogEvent(eventName = "playback_began_player_loading")

    data object PLAYBACK_ERROR_OCCURRED : LogEvent(eventName = "playback_error_occurred")
    data object PLAYBACK_VIDEO_BUFFERING_BEGAN :
        LogEvent(eventName = "playback_video_buffering_began")

    data object PLAYBACK_VIDEO_BUFFERING_ENDED :
        LogEvent(eventName = "playback_video_buffering_ended")

    data object PLAYBACK_AD_BEGAN : LogEvent(eventName = "playback_ad_began")
    data object PLAYBACK_AD_ENDED : LogEvent(eventName = "playback_ad_ended")
}
