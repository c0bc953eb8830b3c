package com.normetor.ottfs.player

import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import com.google.android.exoplayer2.util.Util
import java.util.Formatter

object PlayerDefaults {
    /** The user agent of the last [com.normetor.ottfs.player.data.BVPlayerConfig]; null for ExoPlayer's. */
    @Volatile
    var configuredUserAgent: String? = null

    @JvmStatic
    fun userAgent(): String = configuredUserAgent ?: ExoPlayerLibraryInfo.DEFAULT_USER_AGENT

    /** "h:mm:ss", or "mm:ss" under an hour, e.g. "00:04". */
    @JvmStatic
    fun formatTime(builder: StringBuilder, formatter: Formatter, timeMs: Long): String =
        Util.getStringForTime(builder, formatter, timeMs)
}
