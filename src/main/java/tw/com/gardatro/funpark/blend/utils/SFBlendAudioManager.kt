package tw.com.gardatro.funpark.blend.utils

import android.app.Activity
import android.content.Intent
import com.normetor.player.playback.presentation.UniPlayer
import com.normetor.player.playback.presentation.model.PlayerConfig
import com.normetor.player.playback.presentation.presenter.UniPlayerImpl
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import tw.com.gardatro.funpark.MainActivity

/**
 * The Flutter audio player: the audio channel and its handler, the SDK player the handler drives,
 * and the media-playback service that shows what plays.
 */
object SFBlendAudioManager {
    const val CHANNEL = "funpark.flutter.dev/audioPlayer"

    var player: UniPlayerImpl? = null
    var channel: MethodChannel? = null
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var licenseKey: String? = null

    fun init(flutterEngine: FlutterEngine, activity: MainActivity) {
        channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL).apply {
            setMethodCallHandler(
                FunparkMethodChannelHandler(GlobalDownloadManager.getInstance(activity), activity)
            )
        }
        activity.startService(Intent(activity, SFBlendAudioService::class.java))
    }

    /**
     * The SDK checks the licence key when a player starts, so a new key gets a new player; the
     * same key keeps the current one.
     */
    fun setLicense(activity: Activity, licenseKey: String?) {
        if (player != null && licenseKey == this.licenseKey) return
        player?.release()
        this.licenseKey = licenseKey
        player = UniPlayer.Builder(activity, PlayerConfig(licenseKey = licenseKey)).build()
    }
}
