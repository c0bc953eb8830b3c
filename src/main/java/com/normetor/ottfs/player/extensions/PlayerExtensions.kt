/*
 * Sets media usage with movie content type on the player, passing true so the player handles audio
 * focus itself.
 */
package com.normetor.ottfs.player.extensions

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes

fun SimpleExoPlayer.setAudioAttributes() {
    val audioAttributes = AudioAttributes.Builder()
        .setUsage(C.USAGE_MEDIA)
        .setContentType(C.CONTENT_TYPE_MOVIE)
        .build()

    setAudioAttributes(audioAttributes, true)
}
