package com.normetor.player.playback.presentation.manager

/**
 * Keeps the screen on while playing.
 */
fun interface KeepScreenOnWrapper {
    fun onKeepScreenOnChanged(keepOn: Boolean)
}
