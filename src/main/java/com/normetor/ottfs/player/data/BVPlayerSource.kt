package com.normetor.ottfs.player.data

import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.upstream.cache.Cache

/**
 * One item for [com.normetor.ottfs.player.BVPlayer.prepareSrc]: a DASH (.mpd) or HLS (.m3u8) url,
 * with DRM data, or with the cache and stream keys of a downloaded copy.
 */
data class BVPlayerSource(
    val url: String,
    val bvDrmData: BVDrmData? = null,
    val preCacheEnable: Boolean = false,
    val playWhenReady: Boolean = true,
    val startPosition: Long? = null,
    val offlineCache: Cache? = null,
    val streamKeys: List<StreamKey>? = null,
    val pluginSubtitles: List<BVPluginSubtitle>? = null,
)
