/*
 * Holds what starting playback needs, for one of two cases. An online item carries DRM, manifest,
 * subtitles, options and its PSE setting. A downloaded item carries its stream keys, DRM key set
 * id and cache.
 */
package com.normetor.player.playback.domain.model

import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.upstream.cache.Cache
import com.normetor.player.common.presentation.model.drm.DrmSecurityLevel

/**
 * Everything the player needs to start an item.
 */
sealed class MediaBundle {
    data class OnlineMediaBundle(
        val drm: Drm,
        val content: Content?,
        val manifest: Manifest,
        val subtitles: List<String>,
        val options: Map<String, Any>,
        val pseConfig: PseConfig
    ) : MediaBundle()

    /**
     * securityLevel defaults to L1 when not given.
     */
    data class OfflineMediaBundle(
        val contentInfo: Content,
        val mediaSource: Manifest,
        val streamKeys: List<StreamKey>?,
        val mediaKeySetId: List<Byte>?,
        val cache: Cache?,
        val securityLevel: DrmSecurityLevel = DrmSecurityLevel.L1
    ) : MediaBundle()
}
