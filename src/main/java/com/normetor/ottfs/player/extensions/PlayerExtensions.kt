package com.normetor.ottfs.player.extensions

import com.google.android.exoplayer.C
import com.google.android.exoplayer.SimpleExoPlayer
import com.google.android.exoplayer.audio.AudioAttributes

fun SimpleExoPlayer.setAudioAttributes() {
    val audioAttributes = AudioAttributes.Builder()
        .setUsage(C.USAGE_MEDIA)
        .setContentType(C.CONTENT_TYPE_MOVIE)
        .build()

    // Passing true lets the player manage audio focus itself using these attributes.
    setAudioAttributes(audioAttributes, true)
}
