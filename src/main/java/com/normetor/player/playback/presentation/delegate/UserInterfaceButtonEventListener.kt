package com.normetor.player.playback.presentation.delegate

/**
 * Told on every tap of a player control (not of the panel itself).
 */
fun interface UserInterfaceButtonEventListener {
    fun onInteraction()
}
