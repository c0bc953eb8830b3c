/*
 * Fetches a Widevine offline licence on the IO dispatcher and returns its key set id. A DRM
 * session manager is built for that one call and released afterwards.
 */
package com.normetor.player.download.domain

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.android.exoplayer.drm.WidevineDrmSecurityLevel
import com.google.android.exoplayer.drm.newInstanceWithLevel
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the Widevine offline licence of a format from the licence server, at the given security
 * level; the key set id, or null when the server gave none.
 */
class DownloadWidevineOfflineLicenseUseCase {

    /**
     * Runs on Dispatchers.IO because downloadLicense blocks until the licence server answers.
     */
    suspend operator fun invoke(params: Params): ByteArray? = withContext(Dispatchers.IO) {
        // The headers become default properties of every licence request this factory makes.
        val dataSourceFactory = DefaultHttpDataSource.Factory().setDefaultRequestProperties(params.headers)
        // The media DRM provider is built from the Widevine uuid and the requested level.
        // HttpMediaDrmCallback posts each key request to licenseServerUrl.
        val drmSessionManager = DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, newInstanceWithLevel(C.WIDEVINE_UUID, params.drmSecurityLevel))
            .build(HttpMediaDrmCallback(params.licenseServerUrl, dataSourceFactory))
        // The event dispatcher has no listeners, so DRM events are not reported anywhere.
        val helper = OfflineLicenseHelper(drmSessionManager, DrmSessionEventListener.EventDispatcher())
        try {
            // If the download fails, the exception passes to the caller once finally has run.
            helper.downloadLicense(params.format)
        } finally {
            // Frees the helper and its DRM session manager on success and on failure alike.
            helper.release()
        }
    }

    data class Params(
        val licenseServerUrl: String,
        val headers: Map<String, String>,
        val drmSecurityLevel: WidevineDrmSecurityLevel,
        val format: Format
    )
}
