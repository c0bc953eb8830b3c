/*
 * Turns an ExoPlaybackException into a BVPlaybackError that keeps the exception and adds a type
 * and a message.
 */
package com.normetor.ottfs.player.data

import com.google.android.exoplayer2.ExoPlaybackException

/** A playback failure: where it came from, its message and the player's exception. */
data class BVPlaybackError(val type: Type, val message: String?, val exception: ExoPlaybackException) {
    enum class Type { SOURCE, RENDERER, UNEXPECTED, REMOTE }
}

fun ExoPlaybackException.toBVPlaybackError(): BVPlaybackError {
    // Source, renderer and remote errors keep their kind; any other type maps to UNEXPECTED.
    val errorType = when (type) {
        ExoPlaybackException.TYPE_SOURCE -> BVPlaybackError.Type.SOURCE
        ExoPlaybackException.TYPE_RENDERER -> BVPlaybackError.Type.RENDERER
        ExoPlaybackException.TYPE_REMOTE -> BVPlaybackError.Type.REMOTE
        else -> BVPlaybackError.Type.UNEXPECTED
    }
    // Uses the cause's message when there is a cause, else the exception's own; either may be
    // null.
    return BVPlaybackError(errorType, (cause ?: this).message, this)
}
