package tw.com.gardatro.funpark.blend.utils

import com.normetor.player.download.presentation.model.DownloadConfig
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope

/**
 * The "deleteFile" call's work, run on SFBlendAudioManager.scope: removes the offline record and
 * its downloaded files, as MainActivity.removeVideo does, and answers the Dart side: true when a
 * record was removed, false when there was none.
 */
class SFBlendAudioManagerDeleteFile(
    private val bookId: String?,
    private val mediaId: String?,
    private val downloadManager: GlobalDownloadManager,
    private val result: MethodChannel.Result
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (bookId == null || mediaId == null) {
            result.error("INVALID_ARGUMENTS", "Missing bookId($bookId) or mediaId($mediaId)", null)
            return
        }
        try {
            val offlineRecordManager = downloadManager.offlineRecordManager
            val offlineRecord = offlineRecordManager.getRecord(bookId, mediaId)
            if (offlineRecord == null) {
                result.success(false)
                return
            }
            offlineRecordManager.deleteRecord(bookId, mediaId)
            downloadManager.downloader.remove(DownloadConfig(offlineRecord.id!!))
            result.success(true)
        } catch (e: Exception) {
            result.error("-1", e.message, null)
        }
    }
}
