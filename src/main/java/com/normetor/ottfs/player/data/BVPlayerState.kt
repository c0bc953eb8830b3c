/*
 * Mirrors ExoPlayer's four player states. toBVPlayerState maps buffering, ready and ended one to
 * one and sends every other int, STATE_IDLE included, to IDLE.
 */
package com.normetor.ottfs.player.data

import com.google.android.exoplayer2.Player

enum class BVPlayerState { IDLE, BUFFERING, READY, ENDED }

/** Maps a [Player] state (STATE_IDLE ... STATE_ENDED). */
fun Int.toBVPlayerState(): BVPlayerState = when (this) {
    Player.STATE_BUFFERING -> BVPlayerState.BUFFERING
    Player.STATE_READY -> BVPlayerState.READY
    Player.STATE_ENDED -> BVPlayerState.ENDED
    else -> BVPlayerState.IDLE
}
