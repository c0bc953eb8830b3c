package com.normetor.player.playback.presentation.model

import com.normetor.player.playback.presentation.error.UniErrorEvent
import com.normetor.player.playback.presentation.model.setting.SettingData

/**
 * What the in-player overlay shows: the setting panel or an error.
 */
sealed class InPlayerFunctionEvent {
    data class SettingEvent(val settingData: SettingData) : InPlayerFunctionEvent()

    data class ErrorEvent(val error: UniErrorEvent) : InPlayerFunctionEvent()
}
