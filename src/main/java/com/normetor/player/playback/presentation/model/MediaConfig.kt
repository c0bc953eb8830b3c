/*
 * Describes one play-list item as an immutable value. Only source has no default, so an item can
 * be built from a URL alone. Its source defaults to DASH with no DRM.
 */
package com.normetor.player.playback.presentation.model

import com.normetor.player.common.presentation.model.drm.DrmSecurityLevel

/**
 * One item to play: its source (URL, protocol, DRM) and what the player shows and reports about it.
 */
data class MediaConfig(
    val source: Source,
    val title: String = "",
    val channel: String = "",
    val id: String = "",
    val imageUrl: String = "",
    val tracks: List<String> = emptyList(),
    val duration: Long = 0L,
    val options: Map<String, Any> = emptyMap(),
    val adVendors: Map<String, Any> = emptyMap(),
    val quality: Int? = null,
    val mediaResourceId: String = "",
    val mediaItemType: String = "",
    val liveSubtitleLanguageInfo: List<String> = emptyList(),
    val content: String? = null,
    val segmentList: List<String> = emptyList(),
    val findNextContent: Boolean = false
) {
    /**
     * drmInfo null means the stream is played without DRM.
     */
    data class Source(
        val url: String,
        val protocol: Protocol = Protocol.DASH,
        val drmInfo: DrmInfo? = null
    )

    /**
     * value is the lowercase protocol name, "dash" or "hls".
     */
    enum class Protocol(val value: String) {
        DASH("dash"),
        HLS("hls")
    }

    /**
     * The DRM scheme of a source: Widevine needs a licence URL and has a security level that
     * defaults to AUTO, while ClearKey carries no data.
     */
    sealed class DrmInfo {
        data class Widevine(
            val licenseUrl: String,
            val securityLevel: DrmSecurityLevel = DrmSecurityLevel.AUTO
        ) : DrmInfo()

        data object ClearKey : DrmInfo()
    }
}
