package com.normetor.player.playback.domain.delegate

import com.normetor.player.playback.domain.model.DialogEvent

/**
 * The host's own setting and PSE-confirm dialogs.
 */
fun interface DialogEventListener {
    fun onDialogEvent(event: DialogEvent)
}
