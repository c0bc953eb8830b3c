/*
 * Chooses a DRM session manager from the source's DRM scheme. It falls back to the dummy manager
 * when there is no DRM data or the scheme matches no branch.
 */
package com.normetor.ottfs.player.extensions

import android.content.Context
import com.normetor.ottfs.player.data.BVDrmScheme
import com.normetor.ottfs.player.data.BVPlayerSource
import com.normetor.ottfs.player.error.LoadErrorPolicy
import com.normetor.ottfs.player.error.LoadErrorPolicyAdapter
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer.drm.WidevineKeySetIdsUtils
import com.google.android.exoplayer.setIsLocalUrl
import com.google.android.exoplayer.setKeySetIdsUtils

internal fun BVPlayerSource.buildDrmSessionManager(
    context: Context,
    mediaDrmProvider: ExoMediaDrm.Provider?,
    loadErrorPolicy: LoadErrorPolicy?
): DrmSessionManager {
    // A null bvDrmData gives a null scheme and lands in else, so the !! in each branch only runs
    // when the data exists.
    return when (bvDrmData?.scheme) {
        BVDrmScheme.PLAYREADY -> bvDrmData!!.buildKKDRMSessionManager(context)
        // The Widevine and ClearKey branches require a non-null mediaDrmProvider; a null one
        // throws here. Only Widevine gets the load error policy.
        BVDrmScheme.WIDEVINE -> bvDrmData!!.buildDrmSessionManagerV18(mediaDrmProvider!!, loadErrorPolicy?.let { LoadErrorPolicyAdapter(it) })
            .apply {
                setKeySetIdsUtils(WidevineKeySetIdsUtils(context))
                // A stored keySetId marks the playback as local, so Widevine uses the offline keys
                // instead of a license request.
                setIsLocalUrl(bvDrmData!!.keySetId != null)
            }
        BVDrmScheme.CLEARKEY -> bvDrmData!!.buildKKDRMSessionManagerClearKey(mediaDrmProvider!!)
        else -> DrmSessionManager.getDummyDrmSessionManager()
    }
}
