package com.normetor.player.playback.presentation.dialog.setting

/**
 * The setting dialog's content list; a tap reports the row's position.
 */
class SettingContentAdapter {
    fun interface OnSettingContentClicked {
        fun onContentClicked(position: Int)
    }
}
