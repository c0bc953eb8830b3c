/*
 * Fetches a DASH MPD over HTTP on a background thread, parses it and collects every Representation
 * from the first Period. The result goes to a callback on the main thread. Failures are recorded
 * in the error field rather than thrown, and onPostExecute calls onError if an error was set and
 * onSuccess otherwise. The callback is held only through a weak reference, so nothing is delivered
 * once it has been collected.
 */
package com.normetor.ottfs.offline.downloader

import android.os.AsyncTask
import android.util.Log
import com.normetor.ottfs.log.OttLog
import com.normetor.ottfs.offline.dash.MediaPresentationDescription
import com.normetor.ottfs.offline.dash.Representation
import com.normetor.ottfs.offline.utils.Crypto
import com.normetor.ottfs.offline.utils.IoUtils
import java.io.IOException
import java.lang.ref.WeakReference
import okhttp3.Request
import okhttp3.Response

internal class GetRepresentationTask constructor(private val mpdUrl: String, callback: Callback) : AsyncTask<String, Any, Unit>() {
    private val representations = ArrayList<Representation>()
    /**
     * The weak reference keeps this task from holding the callback alive while the request runs.
     */
    private val handlerRef = WeakReference(callback)
    private var error: Downloader.Error? = null
    override fun doInBackground(vararg objects: String) {
        var response: Response? = null
        try {
            response = fetchMpd()
            val responseBody = response.body
            // A response that is not successful is reported as NETWORK_ERROR with its status code,
            // and the body is not read.
            if (response.isSuccessful != true) {
                reportError(Downloader.Error(Downloader.Error.TYPE.NETWORK_ERROR,
                        "GetRepresentation $mpdUrl failed, code: ${response.code}"))
                return
            }
            if (responseBody == null) {
                reportError(Downloader.Error(Downloader.Error.TYPE.NETWORK_ERROR,
                        "GetRepresentation $mpdUrl failed, response body null"))
                return
            }
            val mpd = MediaPresentationDescription.create(mpdUrl, responseBody!!.string())
            // collectRepresentations may record an error and return an empty list. In that case
            // onPostExecute still takes the onError path.
            representations.addAll(collectRepresentations(mpd!!))
        } catch (e: IOException) {
            reportError(Downloader.Error(Downloader.Error.TYPE.IO_EXCEPTION,
                    "GetRepresentation $mpdUrl failed, ${Log.getStackTraceString(e)}"))
        } catch (e: IllegalStateException) {
            reportError(Downloader.Error(Downloader.Error.TYPE.ILLEGAL_STATE,
                    "GetRepresentation $mpdUrl failed, ${Log.getStackTraceString(e)}"))
        } finally {
            // The finally block runs on every path, including the early returns above, so the
            // response is always passed to closeQuietly.
            IoUtils.CloseHelper.closeQuietly("GetRepresentationTask", response)
        }
    }

    override fun onPostExecute(result: Unit) {
        val handler = handlerRef.get() ?: return
        // A local copy of the field lets the null check smart-cast it for the onError call.
        val error = error
        if (error == null) {
            handler.onSuccess(representations)
        } else {
            handler.onError(error)
        }
    }

    @Throws(IOException::class)
    private fun fetchMpd(): Response {
        val client = Crypto.okHttpClient.value
        val builder = Request.Builder()
        builder.url(mpdUrl)
        // execute blocks until the response arrives, which is acceptable because it is called only
        // from doInBackground. An IOException from it reaches the catch there.
        return client.newCall(builder.build()).execute()
    }

    /**
     * Only periods[0] is read, and later periods are ignored. The list keeps AdaptationSet order,
     * then Representation order within each set.
     */
    private fun collectRepresentations(mpd: MediaPresentationDescription): ArrayList<Representation> {
        val representations = ArrayList<Representation>()
        if (mpd.periods.size == 0) {
            reportError(Downloader.Error(Downloader.Error.TYPE.MPD_FORMAT_ERROR,
                    "GetRepresentation $mpdUrl failed, period is empty"))
        } else if (mpd.periods[0].adaptationSets.size == 0) {
            reportError(Downloader.Error(Downloader.Error.TYPE.MPD_FORMAT_ERROR,
                    "GetRepresentation $mpdUrl failed, adaptationSet is empty"))
        } else {
            for (adaptationSet in mpd.periods[0].adaptationSets) {
                representations.addAll(adaptationSet.representations)
            }
        }
        return representations
    }

    private fun reportError(error: Downloader.Error) {
        OttLog.logger.error(TAG, error.msg)
        // A later call replaces any error stored earlier, so the last reported error is the one
        // delivered.
        this.error = error
    }

    interface Callback {
        fun onSuccess(representations: List<Representation>)
        fun onError(error: Downloader.Error)
    }

    companion object {
        private const val TAG = "GetRepresentationTask"
    }
}
