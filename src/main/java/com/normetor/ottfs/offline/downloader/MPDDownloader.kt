/*
 * Fetches a DASH manifest for a download task on a worker thread, trims it to one video and one
 * audio representation, and saves it at the task's manifest path. It then works out which segment
 * files still need downloading. execute posts a DownloadRunnable to the executor and records it by
 * task id; a second execute for the same id first cancels the earlier runnable. The runnable
 * either downloads and filters the manifest or re-reads a non-empty saved one, fills in the task's
 * segment fields, then hands itself to UiHandler. On the main looper, UiHandler drops cancelled
 * runs, removes the map entry and calls onSuccess or onError.
 */
package com.normetor.ottfs.offline.downloader

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import androidx.collection.ArrayMap
import com.normetor.ottfs.log.OttLog
import com.normetor.ottfs.offline.dash.ContentProtection
import com.normetor.ottfs.offline.dash.MediaPresentationDescription
import com.normetor.ottfs.offline.db.entity.DownloadEntity
import com.normetor.ottfs.offline.utils.Crypto
import com.normetor.ottfs.offline.utils.IoUtils
import com.normetor.ottfs.offline.utils.MediaUtils
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.StringReader
import java.io.StringWriter
import java.lang.ref.WeakReference
import okhttp3.Request
import okhttp3.Response
import org.xmlpull.v1.XmlPullParserException

/**
 * Keeps the latest runnable for each task id in runnables; execute and cancel write the map and
 * UiHandler clears an id once its run reports.
 */
internal class MPDDownloader(private val executor: HandlerLooperThread, callback: Callback) {

    /**
     * Called on the main thread, since UiHandler is bound to the main looper; segmentUrls holds
     * only the remote URLs whose local file is missing or empty.
     */
    interface Callback {
        fun onSuccess(entity: DownloadEntity, segmentUrls: List<String>)

        fun onError(entity: DownloadEntity, error: Downloader.Error)
    }

    /**
     * One manifest job for one task. Its steps pass state through fields: downloadMpd sets mpdStr
     * and mpd, generateMpd replaces mpd with the filtered manifest, and resolveSegmentUrls reads
     * mpd, so they must run in that order. Each step records failure in error instead of throwing,
     * and run stops at the first error or cancellation.
     */
    private class DownloadRunnable(
        val task: DownloadEntity,
        uiHandler: UiHandler
    ) : Runnable {

        /**
         * Weak, so a queued runnable does not keep the handler alive; if the handler has been
         * collected, postResult sends nothing.
         */
        private val uiHandlerRef = WeakReference(uiHandler)

        /**
         * Set by cancel on the caller's thread and read on the worker and main threads.
         */
        @Volatile
        var cancelled = false

        /**
         * Null means every step so far succeeded; the first failing step sets it and run skips the
         * remaining steps.
         */
        @JvmField var error: Downloader.Error? = null

        val segmentUrls = ArrayList<String>()

        lateinit var mpd: MediaPresentationDescription

        lateinit var mpdStr: String

        /**
         * Posted by cancel and run directly by postResult on error; with result 0 it deletes the
         * saved manifest when error is set.
         */
        val onErrorRunnable = ResultRunnable(this, 0)

        val onSuccessRunnable = ResultRunnable(this, 1)

        fun setError(error: Downloader.Error) {
            OttLog.e(TAG, error.msg)
            this.error = error
        }

        /**
         * Makes a blocking GET of task.mpdUrl. A non-2xx code or a missing body becomes
         * NETWORK_ERROR, an IOException becomes IO_EXCEPTION and an IllegalStateException becomes
         * ILLEGAL_STATE. On success both the raw text and the parsed manifest are kept, because
         * generateMpd filters the raw text.
         */
        fun downloadMpd() {
            val mpdUrl = task.mpdUrl
            var response: Response? = null
            try {
                response = fetchMpdResponse()
                if (!response.isSuccessful) {
                    setError(
                        Downloader.Error(
                            Downloader.Error.TYPE.NETWORK_ERROR,
                            "downloadMPD $mpdUrl failed, code: ${response.code}"
                        )
                    )
                    return
                }
                val body = response.body
                if (body == null) {
                    setError(
                        Downloader.Error(
                            Downloader.Error.TYPE.NETWORK_ERROR,
                            "downloadMPD $mpdUrl failed, response body null"
                        )
                    )
                    return
                }
                mpdStr = body.string()
                mpd = MediaPresentationDescription.create(mpdUrl, mpdStr)
            } catch (e: IOException) {
                e.printStackTrace()
                setError(
                    Downloader.Error(
                        Downloader.Error.TYPE.IO_EXCEPTION,
                        "downloadMPD $mpdUrl failed, ${Log.getStackTraceString(e)}"
                    )
                )
            } catch (e: IllegalStateException) {
                setError(
                    Downloader.Error(
                        Downloader.Error.TYPE.ILLEGAL_STATE,
                        "downloadMPD $mpdUrl failed, ${Log.getStackTraceString(e)}"
                    )
                )
            } finally {
                // Runs on every path, including the early returns; response is still null if the
                // call threw before returning.
                IoUtils.CloseHelper.closeQuietly(TAG, response)
            }
        }

        private fun fetchMpdResponse(): Response {
            return Crypto.okHttpClient.value.newCall(
                Request.Builder()
                    .url(task.mpdUrl)
                    .build()
            ).execute()
        }

        /**
         * Called from run's finally, so it runs for every outcome, including a cancel before any
         * work. On error the cleanup runnable runs at once on the worker thread, and the message
         * is still sent; the handler then chooses between a callback and silence.
         */
        fun postResult() {
            if (error != null) {
                onErrorRunnable.run()
            }
            val uiHandler = uiHandlerRef.get() ?: return
            val message = uiHandler.obtainMessage()
            // 0 is the only code UiHandler handles; obj carries this runnable back so the handler
            // can read its error and segmentUrls.
            message.what = 0
            message.obj = this
            message.sendToTarget()
        }

        /**
         * Builds the segment list twice from the same manifest, once as remote URLs and once as
         * paths under folderPath, and pairs the two lists by index. A segment needs downloading
         * when its file is missing or empty. Example: 10 segments with 7 non-empty files gives 3
         * segmentUrls, totalSegmentsCount 10 and downloadedSegmentsCount 7.
         */
        fun resolveSegmentUrls() {
            val mpdUrl = mpd
            val urls = MediaUtils.getSegmentUrls(mpdUrl, "")
            val localUrls = MediaUtils.getSegmentUrls(mpd, "${task.folderPath}/")
            for (i in localUrls.indices) {
                val localUrl = localUrls[i]
                val file = File(localUrl)
                if (!file.exists() || file.length() <= 0) {
                    segmentUrls.add(urls[i])
                }
            }
            task.totalSegmentsCount = urls.size
            task.needDownloadSegmentUrls = segmentUrls
            task.downloadedSegmentsCount = urls.size - segmentUrls.size
            // Takes protections from the first representation of the first adaptation set of the
            // first period only.
            task.contentProtections = mpd.getAdaptationSetContentProtections()
            OttLog.d(TAG, "needDownloadSegmentUrls: (${segmentUrls.size}/${urls.size})")
        }

        /**
         * Returns an empty list when the first period, adaptation set or representation is absent,
         * instead of failing on the index access.
         */
        fun MediaPresentationDescription.getAdaptationSetContentProtections(): List<ContentProtection> {
            return if (periods.isNotEmpty()
                && periods[0].adaptationSets.isNotEmpty()
                && periods[0].adaptationSets[0].representations.isNotEmpty()
            ) {
                periods[0].adaptationSets[0].representations[0].contentProtections
            } else {
                Log.e("c", "period or adaptationSet is empty")
                emptyList()
            }
        }

        /**
         * Needs mpdStr and mpd from downloadMpd. Collects the ids of the video/mp4 and audio/mp4
         * representations that findRepresentation picks, and has GenSelectedRepMPD copy the raw
         * manifest keeping those ids. It writes the result to mpdFilePath, so resolveSegmentUrls
         * and later runs see only the selected representations.
         */
        fun generateMpd() {
            val mpdUrl = task.mpdUrl
            val mpdFilePath = task.mpdFilePath
            val mpdUrlObj = mpd
            var writer: BufferedWriter? = null
            val tags = ArrayList<String>()
            // video
            MediaUtils.findRepresentation(mpdUrlObj, "video/mp4")?.let {
                tags.add(it.id)
            }
            // audio
            MediaUtils.findRepresentation(mpdUrlObj, "audio/mp4")?.let {
                tags.add(it.id)
            }
            val tagsForPullParser = tags

            val inputSource = StringReader(mpdStr)
            val writer1 = StringWriter()
            val generator = GenSelectedRepMPD(tagsForPullParser, inputSource, writer1)
            try {
                generator.generate()
                // write to file
                writer = BufferedWriter(FileWriter(mpdFilePath))
                writer.write(generator.writer.toString())
                writer.flush()

                // save selected mpd
                mpd = MediaPresentationDescription.create(mpdUrl, generator.writer.toString())
            } catch (e: XmlPullParserException) {
                setError(
                    Downloader.Error(
                        Downloader.Error.TYPE.MPD_PARSER_ERROR,
                        "generateMPD $mpdUrl failed, ${Log.getStackTraceString(e)}"
                    )
                )
            } catch (e: IllegalArgumentException) {
                setError(
                    Downloader.Error(
                        Downloader.Error.TYPE.MPD_PARSER_ERROR,
                        "generateMPD $mpdUrl failed, ${Log.getStackTraceString(e)}"
                    )
                )
            } catch (e: IOException) {
                setError(
                    Downloader.Error(
                        Downloader.Error.TYPE.IO_EXCEPTION,
                        "generateMPD $mpdUrl failed, ${Log.getStackTraceString(e)}"
                    )
                )
            } finally {
                IoUtils.CloseHelper.closeQuietly(TAG, generator.writer)
                IoUtils.CloseHelper.closeQuietly(TAG, writer)
            }
        }

        /**
         * Every return inside try still reaches postResult in finally.
         */
        override fun run() {
            try {
                if (cancelled) {
                    return
                }

                val mpdFile = File(task.mpdFilePath)
                val fileExists = mpdFile.exists()
                // An empty file counts as not downloaded, so it is fetched and filtered again.
                val downloaded = fileExists && mpdFile.length() > 0

                if (!downloaded) {
                    downloadMpd()
                    if (cancelled || error != null) {
                        return
                    }
                    generateMpd()
                    if (cancelled || error != null) {
                        return
                    }
                } else {
                    // A non-empty saved manifest is the one generateMpd wrote, so it is only
                    // parsed, and downloading and filtering are skipped.
                    try {
                        mpd = MediaPresentationDescription.create(
                            task.mpdUrl,
                            FileReader(File(task.mpdFilePath))
                        )
                    } catch (e: XmlPullParserException) {
                        setError(
                            Downloader.Error(
                                Downloader.Error.TYPE.MPD_PARSER_ERROR,
                                "loadMPD ${task.mpdFilePath} failed, ${Log.getStackTraceString(e)}"
                            )
                        )
                    } catch (e: IllegalArgumentException) {
                        setError(
                            Downloader.Error(
                                Downloader.Error.TYPE.MPD_PARSER_ERROR,
                                "loadMPD ${task.mpdFilePath} failed, ${Log.getStackTraceString(e)}"
                            )
                        )
                    } catch (e: IOException) {
                        setError(
                            Downloader.Error(
                                Downloader.Error.TYPE.IO_EXCEPTION,
                                "loadMPD ${task.mpdFilePath} failed, ${Log.getStackTraceString(e)}"
                            )
                        )
                    }
                    if (cancelled || error != null) {
                        return
                    }
                }

                // Reached only when no step failed and the run was not cancelled.
                resolveSegmentUrls()
            } finally {
                postResult()
            }
        }
    }

    /**
     * What follows a run: result 0 is a failed or cancelled run, 1 a successful one. A failed run
     * may have left a partly written manifest, which is dropped so that the next run fetches it
     * again.
     */
    private class ResultRunnable(private val runnable: DownloadRunnable, private val result: Int) : Runnable {
        override fun run() {
            val task = runnable.task
            val error = runnable.error
            if (result == 0 && error != null) {
                File(task.mpdFilePath).delete()
            }
            // Logs "manifest ready" only for result 1; otherwise it logs the error message, or
            // "cancelled" when no error was recorded.
            OttLog.d(TAG, "task ${task.id}: " + if (result == 1) "manifest ready" else error?.msg ?: "cancelled")
        }
    }

    /**
     * Bound to the main looper, so callbacks and removals from runnables happen on the main
     * thread.
     */
    private class UiHandler(
        private val downloader: MPDDownloader,
        private val callback: MPDDownloader.Callback
    ) : Handler(Looper.getMainLooper()) {

        class UiHandlerDefaults

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    val runnable = msg.obj as DownloadRunnable
                    // A cancelled run stays silent: cancel already removed its map entry, and a
                    // newer runnable for the same id may now be stored there.
                    if (runnable.cancelled) {
                        return
                    }
                    // Frees the id so that the map holds only runs still in flight.
                    downloader.runnables.remove(runnable.task.id)
                    val error = runnable.error
                    if (error != null) {
                        callback.onError(runnable.task, error)
                    } else {
                        callback.onSuccess(runnable.task, runnable.segmentUrls)
                    }
                }
            }
        }
    }

    private val runnables = ArrayMap<Int, DownloadRunnable>()

    private val uiHandler = UiHandler(this, callback)

    /**
     * Replaces any run for the same id. The old one is flagged cancelled so its result is ignored,
     * and the new one is posted to the executor and stored under the id.
     */
    fun execute(task: DownloadEntity) {
        val id = task.id
        OttLog.d(TAG, "execute $id runnable")
        val currentRunnable = runnables[id]
        if (currentRunnable != null) {
            cancel(currentRunnable)
        }
        val newRunnable = DownloadRunnable(task, uiHandler)
        executor.post(newRunnable)
        runnables[id] = newRunnable
    }

    /**
     * Only flags the runnable, so a run already in progress continues until its next cancelled
     * check. The posted onErrorRunnable then logs the cancel, and it deletes the manifest if the
     * run had recorded an error.
     */
    private fun cancel(runnable: DownloadRunnable) {
        OttLog.d(TAG, "cancel ${runnable.task.id} runnable")
        runnable.cancelled = true
        executor.post(runnable.onErrorRunnable)
        runnables.remove(runnable.task.id)
    }

    companion object {
        private const val TAG = "e"
    }
}
