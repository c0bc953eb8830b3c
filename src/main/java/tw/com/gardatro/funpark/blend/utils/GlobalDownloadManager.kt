package tw.com.gardatro.funpark.blend.utils

import android.content.Context
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.normetor.player.download.domain.util.DownloadUtil
import com.normetor.player.download.presentation.model.DownloadConfig
import tw.com.gardatro.funpark.utils.SFBookMediaItem

/**
 * The app's offline media: the records of what was queued (by book and media id) and the
 * downloader that has the player SDK's download service fetch and delete the files. A record
 * turns complete when the SDK's download manager reports its download finished.
 */
class GlobalDownloadManager private constructor(context: Context) {
    val offlineRecordManager = OfflineRecordManager(context)
    val downloader = OfflineDownloader(context)

    init {
        DownloadUtil.getDownloadManager(context).addListener(object : DownloadManager.Listener {
            override fun onDownloadChanged(
                downloadManager: DownloadManager,
                download: Download,
                finalException: Exception?
            ) {
                if (download.state != Download.STATE_COMPLETED) return
                offlineRecordManager.getRecords()
                    .filter { it.id == download.request.id && !it.downloaded }
                    .forEach { offlineRecordManager.saveRecord(it.copy(downloaded = true)) }
            }
        })
    }

    fun add(bookId: String, item: SFBookMediaItem) {
        offlineRecordManager.saveRecord(
            OfflineRecord(bookId, item.mediaId, item.title, id = item.url, mpdUrl = item.url)
        )
        downloader.download(DownloadConfig(item.url))
    }

    companion object {
        @Volatile
        private var instance: GlobalDownloadManager? = null

        @JvmStatic
        fun getInstance(context: Context): GlobalDownloadManager =
            instance ?: synchronized(this) {
                instance ?: GlobalDownloadManager(context.applicationContext).also { instance = it }
            }
    }
}
