/*
 * Builds DRM session managers and MediaDrm providers from a BVDrmData. The Widevine path uses an
 * HTTP license callback at serverUrl that carries the custom headers and custom data. The ClearKey
 * path builds a JSON license locally from the key and kid in customData. The third path passes the
 * same fields to KKDRMSessionManager. buildMediaDrmProvider supplies the provider that the
 * Widevine and ClearKey builders need.
 */
package com.normetor.ottfs.player.extensions

import android.content.Context
import android.net.Uri
import com.normetor.ottfs.player.PlayerDefaults
import com.normetor.ottfs.player.data.BVDrmData
import com.normetor.ottfs.player.data.BVDrmScheme
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer.drm.newInstanceWithLevel
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.LocalMediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer.drm.kkdrm.KKDRMSessionManager
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.android.exoplayer2.util.Util
import java.util.HashMap

/**
 * Joins URL-encoded key=value pairs with "&". An empty map gives null, so the callers skip that
 * request property. The reduce prepends each new pair: if iteration yields a=1 and then b=2, the
 * result is "b=2&a=1".
 */
private fun HashMap<String, String>.buildQueryString(): String? {
    if (isNotEmpty()) {
        var queryString: String? = null
        val requestParameters = ArrayList<String>(size)

        for ((key, value) in this) {
            requestParameters.add("${Uri.encode(key)}=${Uri.encode(value)}")
        }
        // reduce throws on an empty list. The isNotEmpty guard above keeps that from happening.
        queryString = requestParameters.reduce { acc, s -> s + "&" + acc }
        return queryString
    }

    return null
}

fun BVDrmData.buildDrmSessionManagerV18(mediaDrmProvider: ExoMediaDrm.Provider, loadErrorHandlingPolicy: LoadErrorHandlingPolicy?): DefaultDrmSessionManager {
    // Passes the HTTP callback for serverUrl through drmLicenseHeader.createDrmCallback. The
    // returned callback is the one that receives the key request properties below.
    val drmCallback = drmLicenseHeader.createDrmCallback(
        HttpMediaDrmCallback(
            serverUrl,
            DefaultHttpDataSource.Factory().setUserAgent(PlayerDefaults.userAgent()).setTransferListener(null)
        )
    )

    customHeaders.buildQueryString()?.let {
        drmCallback.setKeyRequestProperty("X-Custom-Header", it)
    }

    customData.buildQueryString()?.let {
        drmCallback.setKeyRequestProperty("X-Custom-Data", it)
    }

    // Besides the header form above, customData is also passed as key request parameters.
    // Multi-session is turned on.
    val drmSessionBuilder = DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(scheme.value, mediaDrmProvider)
        .setKeyRequestParameters(customData)
        .setMultiSession(true)

    // When no policy is given, the builder keeps its own default error handling.
    loadErrorHandlingPolicy?.let {
        drmSessionBuilder.setLoadErrorHandlingPolicy(it)
    }

    return drmSessionBuilder.build(drmCallback)
}

fun BVDrmData.buildKKDRMSessionManager(context: Context): KKDRMSessionManager {
    return KKDRMSessionManager(context, serverUrl, scheme.value, customHeaders, customData, false)
}

fun BVDrmData.buildKKDRMSessionManagerClearKey(mediaDrmProvider: ExoMediaDrm.Provider): DefaultDrmSessionManager {

    // Both key and kid are required. If either is missing, UnsupportedDrmException is thrown
    // before any session manager is built.
    val key = customData["key"] ?: throw UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, Exception("No enough information for supporting ClearKey"))
    val kid = customData["kid"] ?: throw UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, Exception("No enough information for supporting ClearKey"))

    // The key and kid are inserted as they are. LocalMediaDrmCallback then answers license
    // requests from these bytes, without any server request.
    val licenseData = """{"keys":[{"kty":"oct","k":"$key","kid":"$kid"}],"type":"temporary"}"""
    val drmCallback = LocalMediaDrmCallback(licenseData.toByteArray())

    val drmSessionBuilder = DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(scheme.value, mediaDrmProvider)
        .setMultiSession(true)

    return drmSessionBuilder.build(drmCallback)
}

fun BVDrmData.buildMediaDrmProvider(): ExoMediaDrm.Provider? {
    return when(scheme) {
        BVDrmScheme.WIDEVINE -> {
            // Widevine needs API 18 or higher. On older devices this throws instead of returning
            // null.
            if (Util.SDK_INT < 18) {
                throw UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, Exception("API level below 18 not support Widevine"))
            }
            newInstanceWithLevel(scheme.value, widevineDrmSecurityLevel)
        }
        // Uses the framework's default MediaDrm provider for ClearKey.
        BVDrmScheme.CLEARKEY -> {
            FrameworkMediaDrm.DEFAULT_PROVIDER
        }
        else -> null
    }
}
