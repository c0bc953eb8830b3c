package com.normetor.player.playback.presentation.delegate

/**
 * Told when a player has been bound to the player view.
 */
fun interface PlayerAttachListener {
    fun onAttach()
}
