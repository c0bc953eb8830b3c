package com.normetor.ottfs.player.trackselection

/** The constraints BVPlayerImpl puts on its track selector. */
data class TrackSelectorParameters(
    var maxVideoWidth: Int = Int.MAX_VALUE,
    var maxVideoHeight: Int = Int.MAX_VALUE,
    var audioLanguage: String? = null,
    var subtitleLanguage: String? = null,
)
