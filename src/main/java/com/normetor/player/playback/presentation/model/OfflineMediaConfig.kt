package com.normetor.player.playback.presentation.model

/**
 * A downloaded DASH item, by the manifest URL it was downloaded from.
 */
data class OfflineMediaConfig(val title: String, val mpdUrl: String)
