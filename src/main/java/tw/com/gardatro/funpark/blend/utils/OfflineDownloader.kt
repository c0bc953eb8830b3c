package tw.com.gardatro.funpark.blend.utils

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.util.MimeTypes
import com.normetor.player.download.presentation.model.DownloadConfig
import com.normetor.player.download.presentation.service.UniDownloadService

/**
 * Hands downloads to the player SDK's download service, each by its MPD url, which is also the
 * download's id: [download] queues every stream of the item, [remove] deletes its files.
 */
class OfflineDownloader(private val context: Context) {

    fun download(config: DownloadConfig) {
        val request = DownloadRequest.Builder(config.mpdUrl, Uri.parse(config.mpdUrl))
            .setMimeType(MimeTypes.APPLICATION_MPD)
            .build()
        DownloadService.sendAddDownload(context, UniDownloadService::class.java, request, false)
    }

    fun remove(config: DownloadConfig) {
        DownloadService.sendRemoveDownload(context, UniDownloadService::class.java, config.mpdUrl, false)
    }
}
