/*
 * Carries a subtitle cue to SDK users without ExoPlayer's Cue type. toBVCue copies every field
 * across unchanged except the text alignment, which is mapped to BVTextAlignment.
 */
package com.normetor.ottfs.player.data

import android.graphics.Bitmap
import android.text.Layout
import com.google.android.exoplayer2.text.Cue

/** One subtitle cue, as the player shows it; numbers and types as in ExoPlayer's [Cue]. */
data class BVCue(
    val text: CharSequence?,
    val textAlignment: BVTextAlignment?,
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
    val verticalType: Int,
) {
    /**
     * These follow Layout.Alignment's NORMAL, OPPOSITE and CENTER, which the mapping below pairs
     * one to one.
     */
    enum class BVTextAlignment { TextNormal, TextOpposite, TextCenter }
}

/**
 * Any alignment outside the three Layout values, including null, becomes null.
 */
fun Cue.toBVCue(): BVCue = BVCue(
    text,
    when (textAlignment) {
        Layout.Alignment.ALIGN_NORMAL -> BVCue.BVTextAlignment.TextNormal
        Layout.Alignment.ALIGN_OPPOSITE -> BVCue.BVTextAlignment.TextOpposite
        Layout.Alignment.ALIGN_CENTER -> BVCue.BVTextAlignment.TextCenter
        else -> null
    },
    bitmap, line, lineType, lineAnchor, position, positionAnchor, size, bitmapHeight,
    windowColorSet, windowColor, textSizeType, textSize, verticalType
)
