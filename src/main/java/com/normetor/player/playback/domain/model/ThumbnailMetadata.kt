package com.normetor.player.playback.domain.model

/**
 * One seek-preview image: the time range it covers and where it is.
 */
data class ThumbnailMetadata(val startMs: Long, val endMs: Long, val url: String)
