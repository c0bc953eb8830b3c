/*
 * Picks a DrmSessionManager for the player parameters by DRM scheme. Widevine and ClearKey force
 * the mediaDrmProvider to be non-null, so the result of buildMediaDrmProvider is meant to be
 * passed in. PlayReady ignores the provider. A null drmData, or any other scheme, gives the dummy
 * manager used for clear content.
 */
package com.normetor.ottfs.player.extensions

import android.content.Context
import com.normetor.ottfs.player.BVPlayerParameters
import com.normetor.ottfs.player.data.BVDrmScheme
import com.normetor.ottfs.player.error.LoadErrorPolicyAdapter
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer.drm.WidevineKeySetIdsUtils
import com.google.android.exoplayer.setIsLocalUrl
import com.google.android.exoplayer.setKeySetIdsUtils

fun BVPlayerParameters.buildDrmSessionManager(context: Context, mediaDrmProvider: ExoMediaDrm.Provider?): DrmSessionManager {
    return when (this.drmData?.scheme) {
        BVDrmScheme.WIDEVINE -> {
            // Wraps loadErrorPolicy in LoadErrorPolicyAdapter only when one is set. Otherwise it
            // passes null, so the builder keeps its default.
            val drmSessionManager = this.drmData!!.buildDrmSessionManagerV18(mediaDrmProvider!!,
                loadErrorPolicy?.let { LoadErrorPolicyAdapter(it) })

            drmSessionManager.setKeySetIdsUtils(WidevineKeySetIdsUtils(context))
            drmSessionManager.setIsLocalUrl(!this.videoUrl.let { it.startsWith("http", ignoreCase = true)
                    || it.startsWith("https", ignoreCase = true) })
            drmSessionManager
        }
        BVDrmScheme.CLEARKEY -> {
            drmData!!.buildKKDRMSessionManagerClearKey(mediaDrmProvider!!)
        }
        BVDrmScheme.PLAYREADY -> {
            drmData!!.buildKKDRMSessionManager(context)
        }
        else -> {
            // clear content
            DrmSessionManager.getDummyDrmSessionManager()
        }
    }
}

fun BVPlayerParameters.buildMediaDrmProvider(): ExoMediaDrm.Provider? {
    return drmData?.buildMediaDrmProvider()
}
