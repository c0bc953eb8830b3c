/*
 * Turns DRM session events for a download task into a single completion step. Keys loaded finishes
 * with no error. A session manager error, restored keys or removed keys each finish with an
 * ILLEGAL_STATE error. Every path then releases the task's DRM session and session manager and
 * posts a message carrying the task to the task's handler.
 */
package com.normetor.ottfs.offline.downloader

import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.source.MediaSource

internal class DrmSessionListener constructor(owner: DownloadTask) : DrmSessionEventListener {
    private val owner: DownloadTask
    override fun onDrmKeysLoaded(i: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        finish(null)
    }

    override fun onDrmSessionManagerError(i: Int, mediaPeriodId: MediaSource.MediaPeriodId?, error: Exception) {
        finish(Downloader.Error(Downloader.Error.TYPE.ILLEGAL_STATE, error.message
                ?: "onDrmSessionManagerError() with null error"))
    }

    override fun onDrmKeysRestored(i: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        finish(Downloader.Error(Downloader.Error.TYPE.ILLEGAL_STATE, "should not invoke onDrmKeysRestored() while downloading"))
    }

    override fun onDrmKeysRemoved(i: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        finish(Downloader.Error(Downloader.Error.TYPE.ILLEGAL_STATE, "should not invoke onDrmKeysRemoved() while downloading"))
    }

    private fun finish(error: Downloader.Error?) {
        // An error already stored on the task is kept, so a later event cannot replace it, and a
        // null here leaves any earlier error in place.
        owner.error = if (owner.error == null) error else owner.error
        if (owner.drmSession != null) {
            owner.drmSession!!.release(owner.eventDispatcher)
        }
        owner.sessionManager.release()
        val handler = owner.handlerRef.get()
        // The completion message has what 0 and the task as obj. If the reference no longer yields
        // a handler, nothing is sent, but the releases above have still run.
        if (handler != null) {
            val message = handler.obtainMessage()
            message.what = 0
            message.obj = owner
            message.sendToTarget()
        }
    }

    init {
        this.owner = owner
    }
}
