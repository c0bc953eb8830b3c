package com.normetor.player.playback.presentation.panel

import android.content.Context
import android.util.AttributeSet
import com.google.android.exoplayer2.ui.DefaultTimeBar

/**
 * The control panel's time bar; it tells where its scrubber is, for the seek preview.
 */
class PaaSTimeBar(context: Context, attrs: AttributeSet? = null) : DefaultTimeBar(context, attrs) {
    private var position = 0L
    private var duration = 0L

    /**
     * The x of the scrubber inside this bar: the left padding at 0 or with no duration.
     */
    val scrubberBarRight: Int
        get() {
            val barWidth = width - paddingLeft - paddingRight
            return if (duration <= 0) paddingLeft else paddingLeft + (barWidth * position.coerceIn(0, duration) / duration).toInt()
        }

    override fun setPosition(position: Long) {
        this.position = position
        super.setPosition(position)
    }

    override fun setDuration(duration: Long) {
        this.duration = duration
        super.setDuration(duration)
    }
}
