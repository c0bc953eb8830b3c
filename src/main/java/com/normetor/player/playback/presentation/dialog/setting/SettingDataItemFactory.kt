package com.normetor.player.playback.presentation.dialog.setting

/**
 * Makes the rows of the setting dialog.
 */
interface SettingDataItemFactory
