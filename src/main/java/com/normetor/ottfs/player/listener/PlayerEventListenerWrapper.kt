/*
 * Passes ExoPlayer's playback-state, play-when-ready, error and video-size callbacks on to every
 * registered BVPlayerEventListener, turning ExoPlayer's state ints and exceptions into the BV
 * types first. The listeners sit in a CopyOnWriteArrayList. Because of this, addListener or
 * clearListeners can run while a callback is looping without a ConcurrentModificationException,
 * and a loop already running finishes over the snapshot it started with.
 */
package com.normetor.ottfs.player.listener

import com.normetor.ottfs.player.BVPlayerImpl
import com.normetor.ottfs.player.data.toBVPlaybackError
import com.normetor.ottfs.player.data.toBVPlayerState
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.video.VideoListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Registered on the ExoPlayer of [player]; hands its events to the [BVPlayerEventListener]s.
 */
class PlayerEventListenerWrapper(private val player: BVPlayerImpl) :
    Player.EventListener, AnalyticsListener, VideoListener {

    private val listeners = CopyOnWriteArrayList<BVPlayerEventListener>()

    fun addListener(listener: BVPlayerEventListener) {
        listeners.add(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    override fun onPlaybackStateChanged(state: Int) {
        // The flag is read from the wrapped ExoPlayer when the callback fires; if player.player is
        // null, listeners get false.
        val playWhenReady = player.player?.playWhenReady ?: false
        listeners.forEach { it.onPlayerStateChanged(playWhenReady, state.toBVPlayerState()) }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        // This callback carries only the flag, so the state comes from BVPlayerImpl.playerState at
        // the moment of the call.
        listeners.forEach { it.onPlayerStateChanged(playWhenReady, player.playerState) }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        listeners.forEach { it.onPlayerError(error.toBVPlaybackError()) }
    }

    /**
     * Rotation and pixel aspect ratio are dropped; listeners get only the pixel width and height.
     */
    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
        listeners.forEach { it.onVideoSizeChanged(width, height) }
    }
}
