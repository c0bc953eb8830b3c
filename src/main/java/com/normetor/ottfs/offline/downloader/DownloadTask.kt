package com.normetor.ottfs.offline.downloader

import android.os.Handler
import android.os.Looper
import com.normetor.ottfs.offline.db.entity.DownloadEntity
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmInitData
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.MimeTypes
import java.lang.ref.WeakReference

/**
 * Fetches the offline Widevine licence of a download from licenseUrl. [DrmSessionListener] ends it
 * and sends `Message(what = 0, obj = this)` to [handlerRef]'s handler; [error] is null on success.
 */
internal class DownloadTask(val entity: DownloadEntity, licenseUrl: String, handler: Handler) {
    var error: Downloader.Error? = null
    var drmSession: DrmSession? = null
    val eventDispatcher = DrmSessionEventListener.EventDispatcher()
    val sessionManager: DefaultDrmSessionManager = DefaultDrmSessionManager.Builder()
        .build(HttpMediaDrmCallback(licenseUrl, DefaultHttpDataSource.Factory()))
    val handlerRef = WeakReference(handler)

    /** The key set id of the licence, once the keys are loaded. */
    val keySetId: ByteArray?
        get() = drmSession?.offlineLicenseKeySetId

    /** The entity must hold a Widevine ContentProtection. */
    fun start(looper: Looper) {
        val widevine = entity.contentProtections.first { it.isWidevine }
        eventDispatcher.addEventListener(Handler(looper), DrmSessionListener(this))
        sessionManager.setMode(DefaultDrmSessionManager.MODE_DOWNLOAD, null)
        sessionManager.prepare()
        val format = Format.Builder()
            .setSampleMimeType(MimeTypes.VIDEO_H264)
            .setDrmInitData(DrmInitData(DrmInitData.SchemeData(C.WIDEVINE_UUID, MimeTypes.VIDEO_MP4, widevine.pssh)))
            .build()
        drmSession = sessionManager.acquireSession(looper, eventDispatcher, format)
    }
}
