package com.normetor.player.playback.presentation.model

/**
 * The setting groups that the host's setting dialog offers; the player offers them all.
 */
class SettingOptionConfig
