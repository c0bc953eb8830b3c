package com.normetor.ottfs.offline.downloader

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.normetor.ottfs.log.OttLog
import com.normetor.ottfs.offline.db.DownloadDatabase
import com.normetor.ottfs.offline.db.entity.DownloadEntity
import com.normetor.ottfs.offline.model.Download
import java.io.File

/**
 * Offline DASH downloads. [add] stores a download and starts it: [MPDDownloader] fetches the
 * manifest and keeps its first video and audio representation, [DownloadTask] fetches the
 * Widevine licence when a licence url is given, and [SegmentDownloader] fetches every segment
 * still missing from the download's folder. Downloads persist in the Room store; [resume] goes on
 * with one, [remove] deletes it with its folder. The listener is called on the main thread.
 */
class Downloader(context: Context, private val listener: Listener) {

    interface Listener {
        fun onProgress(download: Download)

        fun onSuccess(download: Download)

        fun onError(download: Download, error: Error)
    }

    class Error(val type: TYPE, val msg: String) {
        enum class TYPE { ILLEGAL_STATE, NETWORK_ERROR, IO_EXCEPTION, MPD_PARSER_ERROR, MPD_FORMAT_ERROR }

        override fun toString(): String = "$type: $msg"
    }

    private val folder = File(context.getExternalFilesDir(null) ?: context.filesDir, "offline")
    private val dao = DownloadDatabase.getInstance(context).downloadDao()
    private val executor = HandlerLooperThread(TAG).apply { start() }
    private val licenseUrls = HashMap<Int, String>()

    private val segmentDownloader = SegmentDownloader(executor, object : SegmentDownloader.Callback {
        override fun onProgress(entity: DownloadEntity) {
            entity.progress = entity.downloadedSegmentsCount * 100 / entity.totalSegmentsCount
            save(entity, Download.State.DOWNLOADING)
            listener.onProgress(entity.toDownload())
        }

        override fun onSuccess(entity: DownloadEntity) {
            entity.progress = 100
            entity.needDownloadSegmentUrls = emptyList()
            save(entity, Download.State.COMPLETED)
            listener.onSuccess(entity.toDownload())
        }

        override fun onError(entity: DownloadEntity, error: Error) = fail(entity, error)
    })

    private val mpdDownloader = MPDDownloader(executor, object : MPDDownloader.Callback {
        override fun onSuccess(entity: DownloadEntity, segmentUrls: List<String>) {
            val licenseUrl = licenseUrls.remove(entity.id)
            if (licenseUrl != null && !entity.isLicenseDownloaded && entity.contentProtections.any { it.isWidevine }) {
                DownloadTask(entity, licenseUrl, licenseHandler).start(executor.looper)
            } else {
                downloadSegments(entity)
            }
        }

        override fun onError(entity: DownloadEntity, error: Error) = fail(entity, error)
    })

    /** Receives the end of a licence download from [DrmSessionListener]. */
    private val licenseHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val task = msg.obj as DownloadTask
            val error = task.error
            if (error != null) {
                fail(task.entity, error)
            } else {
                task.entity.isLicenseDownloaded = true
                downloadSegments(task.entity)
            }
        }
    }

    /** Stores a new download of the manifest at mpdUrl and starts it. */
    fun add(mpdUrl: String, licenseUrl: String? = null): Download {
        val entity = DownloadEntity().apply {
            this.mpdUrl = mpdUrl
            state = Download.State.QUEUED
            mpdFilePath = ""
            folderPath = ""
            contentProtections = emptyList()
            needDownloadSegmentUrls = emptyList()
        }
        entity.id = dao.save(entity).toInt()
        entity.folderPath = File(folder, entity.id.toString()).path
        entity.mpdFilePath = "${entity.folderPath}/manifest.mpd"
        File(entity.folderPath).mkdirs()
        dao.save(entity)
        start(entity, licenseUrl)
        return entity.toDownload()
    }

    /** Goes on with a stored download; false when there is none with this id. */
    fun resume(id: Int, licenseUrl: String? = null): Boolean {
        val entity = dao.get(id) ?: return false
        start(entity, licenseUrl)
        return true
    }

    /** Deletes a download and, on the executor thread, its folder. */
    fun remove(id: Int) {
        val entity = dao.get(id) ?: return
        dao.delete(entity)
        executor.post {
            val deleted = File(entity.folderPath).deleteRecursively()
            OttLog.logger.debug(TAG, "delete download ${entity.id} success: $deleted")
        }
    }

    /** Stops the executor thread once the work already given to it is done. */
    fun release() {
        executor.quitSafely()
    }

    private fun start(entity: DownloadEntity, licenseUrl: String?) {
        licenseUrl?.let { licenseUrls[entity.id] = it }
        save(entity, Download.State.QUEUED)
        mpdDownloader.execute(entity)
    }

    private fun downloadSegments(entity: DownloadEntity) {
        entity.progress = if (entity.totalSegmentsCount == 0) 0 else entity.downloadedSegmentsCount * 100 / entity.totalSegmentsCount
        save(entity, Download.State.DOWNLOADING)
        listener.onProgress(entity.toDownload())
        segmentDownloader.download(entity, entity.needDownloadSegmentUrls)
    }

    private fun fail(entity: DownloadEntity, error: Error) {
        save(entity, Download.State.FAILED)
        listener.onError(entity.toDownload(), error)
    }

    private fun save(entity: DownloadEntity, state: Download.State) {
        entity.state = state
        dao.save(entity)
    }

    companion object {
        const val TAG = "Downloader"
    }
}
