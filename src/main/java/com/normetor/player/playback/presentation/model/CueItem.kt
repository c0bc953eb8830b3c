/*
 * Holds one cue's text or bitmap together with the numbers that place it. Line, position, size and
 * bitmap height are floats; their types, anchors and text size type are int codes.
 */
package com.normetor.player.playback.presentation.model

import android.graphics.Bitmap

/**
 * One subtitle cue as the player's cue listener gives it.
 */
data class CueItem(
    val text: CharSequence?,
    val alignment: TextAlignment?,
    val bitmap: Bitmap?,
    val line: Float,
    val lineType: Int,
    val lineAnchor: Int,
    val position: Float,
    val positionAnchor: Int,
    val size: Float,
    val bitmapHeight: Float,
    val windowColorSet: Boolean,
    val windowColor: Int,
    val textSizeType: Int,
    val textSize: Float,
    val verticalType: Int
) {
    /**
     * Where the cue's text is aligned inside its box.
     */
    enum class TextAlignment { Normal, Opposite, Center }
}
