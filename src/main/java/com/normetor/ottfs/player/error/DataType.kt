package com.normetor.ottfs.player.error

/** The kind of data a failed load was for (ExoPlayer's C.DATA_TYPE_*). */
enum class DataType { Unknown, Media, MEDIA_INITIALIZATION, DRM, MANIFEST, TIME_SYNCHRONIZATION, AD, MEDIA_PROGRESSIVE_LIVE }
