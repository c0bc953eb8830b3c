package com.normetor.player.download.domain.util

import android.net.Uri
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager

/**
 * The downloads in the download index, by the manifest URL they were requested with.
 */
class DownloadTracker(private val downloadManager: DownloadManager) {

    fun getDownload(uri: Uri): Download? = downloadManager.downloadIndex.getDownload(uri.toString())

    fun isDownloaded(url: String): Boolean = getDownload(Uri.parse(url))?.state == Download.STATE_COMPLETED
}
