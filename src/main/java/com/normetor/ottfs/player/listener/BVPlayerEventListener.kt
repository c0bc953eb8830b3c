package com.normetor.ottfs.player.listener

import com.normetor.ottfs.player.data.BVPlaybackError
import com.normetor.ottfs.player.data.BVPlayerState

/** Events of a [com.normetor.ottfs.player.BVPlayer]; each has an empty default. */
interface BVPlayerEventListener {
    fun onPlayerStateChanged(playWhenReady: Boolean, playerState: BVPlayerState) {}

    fun onVideoSizeChanged(width: Int, height: Int) {}

    fun onPlayerError(error: BVPlaybackError) {}
}
