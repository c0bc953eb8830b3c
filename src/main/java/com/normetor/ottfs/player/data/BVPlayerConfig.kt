package com.normetor.ottfs.player.data

import com.normetor.ottfs.player.trackselection.BVTrackSelectionController

/**
 * Settings of [com.normetor.ottfs.player.BVPlayer.init]. The eight leading values are the ones the
 * SDK passes; the rest keep their defaults unless set by name.
 */
data class BVPlayerConfig(
    val trackSelectionController: BVTrackSelectionController?,
    val userAgent: String?,
    val bvLoadControl: BVLoadControl?,
    val enableCache: Boolean,
    val enableOffline: Boolean,
    val enableRetry: Boolean,
    val enableDebugLog: Boolean,
    val timeoutMillis: Long,
    val hdrEnabled: Boolean = false,
    val subtitleDisplayDelayMs: Long = 0L,
    val isNeedToTryOneSecondWorkaround: Boolean = false,
    val audioFocusEnabled: Boolean = true,
    val preferredTextLanguage: String? = null,
    val tunnelPlaybackEnabled: Boolean = false,
)
