/*
 * Stand-in: the fork's PlayReady session manager. It hands on to ExoPlayer 2's
 * DefaultDrmSessionManager: licence requests go over HTTP to serverUrl with customHeaders as
 * request headers and customData as key-request parameters.
 */
package com.google.android.exoplayer.drm.kkdrm

import android.content.Context
import android.os.Looper
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.ExoMediaCrypto
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import java.util.UUID

class KKDRMSessionManager(
    context: Context,
    serverUrl: String,
    uuid: UUID,
    customHeaders: HashMap<String, String>,
    customData: HashMap<String, String>,
    multiSession: Boolean
) : DrmSessionManager {

    private val delegate: DefaultDrmSessionManager = DefaultDrmSessionManager.Builder()
        .setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
        .setKeyRequestParameters(customData)
        .setMultiSession(multiSession)
        .build(HttpMediaDrmCallback(serverUrl, DefaultHttpDataSource.Factory()).apply {
            customHeaders.forEach { (name, value) -> setKeyRequestProperty(name, value) }
        })

    override fun prepare() = delegate.prepare()

    override fun release() = delegate.release()

    override fun acquireSession(
        playbackLooper: Looper,
        eventDispatcher: DrmSessionEventListener.EventDispatcher?,
        format: Format
    ): DrmSession? = delegate.acquireSession(playbackLooper, eventDispatcher, format)

    override fun getExoMediaCryptoType(format: Format): Class<out ExoMediaCrypto>? =
        delegate.getExoMediaCryptoType(format)
}
