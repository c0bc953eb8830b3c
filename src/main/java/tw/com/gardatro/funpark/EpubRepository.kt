package tw.com.gardatro.funpark

import android.app.Activity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/**
 * Owns the epub channel. The epub reader it would open is not part of this app's sources, so
 * every call on the channel is answered notImplemented.
 */
class EpubRepository {
    fun initEpubChannel(flutterEngine: FlutterEngine, activity: Activity) {
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
            .setMethodCallHandler { _, result -> result.notImplemented() }
    }

    companion object {
        const val CHANNEL = "funpark.flutter.dev/epub"
    }
}
