package com.normetor.ottfs.player.extensions

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider

/**
 * Modes in use: 0 offline cache, 1 online source, 2 built from BVPlayerParameters. Every media
 * item gets the same manager, whatever its own DRM settings are.
 */
internal class FixedDrmSessionManagerProvider(private val drmSessionManager: DrmSessionManager, private val mode: Int) : DrmSessionManagerProvider {
    // Every mode hands back the same manager; the mode only tells the call sites apart.
    override fun get(mediaItem: MediaItem): DrmSessionManager {
        return when (mode) {
            0 -> drmSessionManager
            1 -> drmSessionManager
            else -> drmSessionManager
        }
    }
}
