/*
 * Stand-in: the members that the app's ExoPlayer fork (package com.google.android.exoplayer, an
 * ExoPlayer 2.13 with additions) puts on real ExoPlayer classes. The app runs on the served
 * ExoPlayer 2 (com.google.android.exoplayer2); these extension functions give the fork's calls a
 * target. The device workarounds (Samsung HDR, the one-second workaround, a subtitle display
 * delay, a track-selection controller) and the offline-key hints are taken and not applied:
 * ExoPlayer 2 has no such switches.
 */
package com.google.android.exoplayer

import com.google.android.exoplayer.drm.WidevineKeySetIdsUtils
import com.google.android.exoplayer.trackselection.TrackSelectionController
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection

fun SimpleExoPlayer.Builder.setNeedToTryOneSecondWorkaround(enabled: Boolean): SimpleExoPlayer.Builder = this

fun DefaultRenderersFactory.setEnableSamsungHdr(enabled: Boolean): DefaultRenderersFactory = this

fun DefaultRenderersFactory.setSubtitleDisplayDelayMs(delayMs: Long): DefaultRenderersFactory = this

fun AdaptiveTrackSelection.Factory.setTrackSelectionController(controller: TrackSelectionController?): AdaptiveTrackSelection.Factory = this

fun DefaultDrmSessionManager.setKeySetIdsUtils(keySetIdsUtils: WidevineKeySetIdsUtils) {}

fun DefaultDrmSessionManager.setIsLocalUrl(isLocalUrl: Boolean) {}
