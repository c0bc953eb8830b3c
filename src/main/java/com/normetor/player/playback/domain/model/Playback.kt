package com.normetor.player.playback.domain.model

/**
 * The loaded item's playback parameters: the qualities on offer and the PSE setting.
 */
data class Playback(val contentParameter: ContentParameter, val settingParameter: SettingParameter) {
    data class ContentParameter(val qualities: List<Int>)

    data class SettingParameter(val pseConfig: PseConfig)
}
