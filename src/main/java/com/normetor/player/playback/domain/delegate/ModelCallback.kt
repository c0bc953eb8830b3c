/*
 * Lists the player events a callback may receive. Every method has an empty default body, so an
 * implementer overrides only the events it handles, as DefaultPlayerCallback does.
 */
package com.normetor.player.playback.domain.delegate

import com.normetor.ottfs.player.BVPlayer
import com.normetor.player.playback.domain.model.Content
import com.normetor.player.playback.presentation.error.UniErrorEvent

/**
 * What the player reports while it loads and plays.
 */
interface ModelCallback {
    fun onPlayerReady(player: BVPlayer, autoPlay: Boolean) {}

    fun onContentLoaded(content: Content) {}

    fun onPlayingChanged(isPlaying: Boolean) {}

    fun onProgressUpdate(position: Long, bufferedPosition: Long, duration: Long, isLive: Boolean) {}

    fun onPreviousEpisode() {}

    fun onNextEpisode() {}

    fun onVolumeChanged() {}

    fun onSettingMenuExited() {}

    fun onError(error: UniErrorEvent) {}
}
