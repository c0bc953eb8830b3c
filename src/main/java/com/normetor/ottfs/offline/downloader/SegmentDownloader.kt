/*
 * Runs the segment stage of an offline download. download posts a single job to the executor
 * thread, which fetches each url in order with the shared OkHttp client, writes it to a local file
 * and posts each result to the main thread. The first failure deletes that segment's partial file,
 * reports the error and ends the job, so the remaining urls are not fetched.
 */
package com.normetor.ottfs.offline.downloader

import android.os.Handler
import android.os.Looper
import com.normetor.ottfs.log.OttLog
import com.normetor.ottfs.offline.db.entity.DownloadEntity
import com.normetor.ottfs.offline.utils.Crypto
import com.normetor.ottfs.offline.utils.IoUtils
import java.io.File
import java.io.IOException
import okhttp3.Request
import okhttp3.Response

/**
 * Fetches the segments that the manifest stage found missing, one after another on the executor
 * thread, each to the entity's folder under its path relative to the manifest. Results come back
 * on the main thread.
 */
internal class SegmentDownloader(private val executor: HandlerLooperThread, private val callback: Callback) {

    interface Callback {
        fun onProgress(entity: DownloadEntity)

        fun onSuccess(entity: DownloadEntity)

        fun onError(entity: DownloadEntity, error: Downloader.Error)
    }

    class Segment(val url: String, val filePath: String) {
        val name: String
            get() = File(filePath).name
    }

    /** Reverts a segment whose download failed: its partly written file is deleted. */
    class SegmentFileDeleter(private val entity: DownloadEntity, val segment: Segment) : Runnable {
        fun logMessage(message: String): String = "download ${entity.id}: $message"

        override fun run() {
            val deleted = File(segment.filePath).delete()
            OttLog.logger.error(TAG, logMessage("revertRunnable, ${segment.name} delete success: $deleted"))
        }
    }

    private val uiHandler = Handler(Looper.getMainLooper())

    fun download(entity: DownloadEntity, segmentUrls: List<String>) {
        val rootUrl = entity.mpdUrl.substring(0, entity.mpdUrl.lastIndexOf('/') + 1)
        // The count is read before posting, so progress continues from the value at call time:
        // with 10 already done, the segment at index 2 reports 13.
        val alreadyDownloaded = entity.downloadedSegmentsCount
        executor.post {
            for ((index, url) in segmentUrls.withIndex()) {
                val segment = Segment(url, "${entity.folderPath}/${url.removePrefix(rootUrl)}")
                val error = fetch(segment)
                if (error != null) {
                    // This runs inline on the executor thread, so the partial file is gone before
                    // the error is posted.
                    SegmentFileDeleter(entity, segment).run()
                    uiHandler.post { callback.onError(entity, error) }
                    // Returning here leaves the whole posted job, so no later segment is fetched
                    // and onSuccess is not posted.
                    return@post
                }
                val downloaded = alreadyDownloaded + index + 1
                // The count is set inside the main-thread post, the same thread on which the
                // callbacks read and save the entity.
                uiHandler.post {
                    entity.downloadedSegmentsCount = downloaded
                    callback.onProgress(entity)
                }
            }
            // This is reached only after every url succeeded; an empty list reports success at
            // once.
            uiHandler.post { callback.onSuccess(entity) }
        }
    }

    private fun fetch(segment: Segment): Downloader.Error? {
        var response: Response? = null
        try {
            response = Crypto.okHttpClient.value.newCall(Request.Builder().url(segment.url).build()).execute()
            if (!response.isSuccessful) {
                return Downloader.Error(Downloader.Error.TYPE.NETWORK_ERROR, "download ${segment.url} failed, code: ${response.code}")
            }
            val file = File(segment.filePath)
            // Segment paths may include subfolders under the download folder, so those are created
            // first.
            file.parentFile?.mkdirs()
            file.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
            return null
        } catch (e: IOException) {
            return Downloader.Error(Downloader.Error.TYPE.IO_EXCEPTION, "download ${segment.url} failed, ${e.message}")
        } finally {
            // This runs on every return path, so the response is closed after errors too.
            IoUtils.CloseHelper.closeQuietly(TAG, response)
        }
    }

    companion object {
        private const val TAG = "SegmentDownloader"
    }
}
