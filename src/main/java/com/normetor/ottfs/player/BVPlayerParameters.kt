/*
 * Bundles the url and optional settings for the one-call init. Only videoUrl is required, and
 * every other field has a default: audio focus on, and HDR, tunnelling and pre-caching off.
 */
package com.normetor.ottfs.player

import com.normetor.ottfs.player.data.BVDrmData
import com.normetor.ottfs.player.data.BVLoadControl
import com.normetor.ottfs.player.error.LoadErrorPolicy
import com.normetor.ottfs.player.trackselection.BVTrackSelectionController
import com.normetor.ottfs.player.trackselection.TrackSelectionControllerAdapter

/**
 * Everything the one-call [BVPlayer.init] needs to build and load a DASH player.
 */
data class BVPlayerParameters(
    val videoUrl: String,
    val drmData: BVDrmData? = null,
    val loadErrorPolicy: LoadErrorPolicy? = null,
    val bvLoadControl: BVLoadControl? = null,
    val hdrEnabled: Boolean = false,
    val trackSelectionController: BVTrackSelectionController? = null,
    val preferredTextLanguage: String? = null,
    val tunnelPlaybackEnabled: Boolean = false,
    val preCacheEnable: Boolean = false,
    val audioFocusEnabled: Boolean = true,
) {
    /**
     * Each read wraps the public controller in a new TrackSelectionControllerAdapter; the value is
     * null when no controller is set.
     */
    internal val internalTrackSelectionController: TrackSelectionControllerAdapter?
        get() = trackSelectionController?.let { TrackSelectionControllerAdapter(it) }
}
