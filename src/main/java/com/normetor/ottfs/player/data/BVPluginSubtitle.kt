package com.normetor.ottfs.player.data

/** A side-loaded subtitle file played along the video. */
data class BVPluginSubtitle(val mineType: Type, val url: String, val language: String?) {
    enum class Type { VTT, TTML }
}
