package com.normetor.player.playback.presentation.model

sealed class TrackInfo {
    /**
     * A subtitle track by its shown name and its language id; the "off" item has no id.
     */
    data class Subtitle(val name: String, val id: String?) : TrackInfo()
}
