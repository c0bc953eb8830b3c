/*
 * Hosts the Flutter engine and registers the native channels the Dart side calls once the engine
 * is configured. These are a player method channel handled by MainActivityMethodCallHandler, the
 * blend audio manager, a Unity AR channel and the EPUB repository's channel. The activity also
 * removes a downloaded video in three steps: it looks up the offline record, deletes it, then
 * removes the matching download. The returned Boolean tells whether a record existed.
 */
package tw.com.gardatro.funpark

import com.normetor.player.download.presentation.model.DownloadConfig
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import timber.log.Timber
import tw.com.gardatro.funpark.blend.utils.GlobalDownloadManager
import tw.com.gardatro.funpark.blend.utils.SFBlendAudioManager
import tw.com.gardatro.funpark.utils.SFUnityAction

class MainActivity : FlutterActivity() {
    lateinit var app: FunparkApplication

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // app must be assigned here before initEpubChannel uses it below; reading a lateinit
        // property before assignment throws.
        app = getApplication() as FunparkApplication

        val binaryMessenger = flutterEngine.dartExecutor.binaryMessenger

        // Kept in the companion so other code can reach the player channel; each later engine
        // configuration replaces it.
        channel = MethodChannel(binaryMessenger, "funpark.flutter.dev/normeTorPlayer")
        channel?.setMethodCallHandler(MainActivityMethodCallHandler(this))

        SFBlendAudioManager.init(flutterEngine, this)

        val unityChannel = MethodChannel(binaryMessenger, "unity.flutter.dev/ar")
        SFUnityAction.initUnityMethodChannel(unityChannel, this)

        app.epubRepository.initEpubChannel(flutterEngine, this)
    }

    suspend fun removeVideo(bookId: String, mediaId: String): Boolean {
        val downloadManager = GlobalDownloadManager.getInstance(this)
        val offlineRecordManager = downloadManager.offlineRecordManager
        // With no record there is nothing to delete, so false is returned without touching the
        // downloader.
        val offlineRecord =
            offlineRecordManager
                .getRecord(bookId, mediaId)
                ?: return false

        offlineRecordManager
            .deleteRecord(bookId, mediaId)

        downloadManager
            .downloader.remove(DownloadConfig(offlineRecord.id!!))
        Timber.d("刪除成功")
        return true
    }

    companion object {
        @JvmField
        var channel: MethodChannel? = null
    }
}
