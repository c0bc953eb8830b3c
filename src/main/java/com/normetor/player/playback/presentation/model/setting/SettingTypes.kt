package com.normetor.player.playback.presentation.model.setting

/**
 * The options of the quality, audio and subtitle groups are their shown labels.
 */
typealias TQualitySetting = String
typealias TAudioSetting = String
typealias TSubtitleSetting = String
