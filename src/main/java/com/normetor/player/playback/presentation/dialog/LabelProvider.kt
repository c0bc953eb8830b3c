package com.normetor.player.playback.presentation.dialog

/**
 * The label of a quality height, or null for the default "<height>p".
 */
fun interface LabelProvider {
    fun invoke(height: Int): String?
}
