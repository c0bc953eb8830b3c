/*
 * Runs one of seventeen jobs, chosen by the switch index fixed at construction, and each job first
 * casts obj to the type that index expects. The jobs include tracing a measure-and-layout step and
 * a semantics check, sending process pause and stop events, reporting a window layout, deleting
 * downloaded folders or segment files and logging the outcome, refreshing a player's time labels
 * and bar, pushing a value derived from network capabilities to an event sink, showing a toast,
 * and calls into the target's own methods. The branches share no state, and obj and switch are
 * only read, so one instance can be run repeatedly.
 */
package androidx.compose.material.ripple

import android.net.ConnectivityManager
import android.os.Trace
import androidx.compose.ui.platform.AndroidComposeViewAccessibilityDelegateCompat
import androidx.core.util.Consumer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.analytics.m
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.window.layout.WindowLayoutInfo
import com.normetor.ottfs.databinding.PlayerControlsBinding
import com.normetor.ottfs.log.OttLog
import com.normetor.ottfs.offline.db.entity.DownloadEntity
import com.normetor.ottfs.offline.downloader.Downloader
import com.normetor.ottfs.offline.downloader.SegmentDownloader
import com.normetor.ottfs.player.PlayerDefaults
import com.normetor.ottfs.player.ui.BVPlayerControlView
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.material.button.MaterialButton
import com.google.android.material.carousel.CarouselLayoutManager
import com.ryanheise.just_audio.AudioPlayer
import dev.fluttercommunity.plus.connectivity.Connectivity
import dev.fluttercommunity.plus.connectivity.ConnectivityBroadcastReceiver
import io.flutter.plugin.platform.PlatformViewsController
import io.github.ponnamkarthik.toast.fluttertoast.MethodCallHandlerImpl
import java.io.File
import java.util.Formatter
import org.readium.r2.navigator.R2WebView

// Runs one of several unrelated tasks, picked by the index given at construction.
public class SwitchRunnable(
    @JvmField val obj: Any,
    @JvmField val `switch`: Int
) : Runnable {

    override fun run() {
        // If obj does not have the type its branch expects, that branch throws ClassCastException.
        // Any index outside 0 to 15 goes to the R2WebView branch rather than being ignored.
        when (`switch`) {
            0 -> RippleHostView.a(obj as RippleHostView)
            1 -> {
                val view: AndroidComposeViewAccessibilityDelegateCompat = this.obj as AndroidComposeViewAccessibilityDelegateCompat
                // Each begin is paired with an end through finally, so an exception from the
                // traced call still closes its section and the thread's trace stays balanced.
                Trace.beginSection("measureAndLayout")
                try {
                    view.q.a(true)
                } finally {
                    Trace.endSection()
                }
                Trace.beginSection("checkForSemanticsChanges")
                try {
                    view.n()
                } finally {
                    Trace.endSection()
                }
                // L1 is cleared only after both traced steps return; if either step throws, L1
                // keeps its previous value.
                view.L1 = false
            }
            2 -> {
                val lifecycleOwner: ProcessLifecycleOwner = this.obj as ProcessLifecycleOwner
                val registry: LifecycleRegistry = lifecycleOwner.x
                // ON_STOP needs c to be 0 and e to be true, and this branch sets e just above when
                // d is 0. When d is nonzero and e was already false, neither event is sent.
                if (lifecycleOwner.d == 0) {
                    lifecycleOwner.e = true
                    registry.f(Lifecycle.Event.ON_PAUSE)
                }
                if (lifecycleOwner.c == 0 && lifecycleOwner.e) {
                    registry.f(Lifecycle.Event.ON_STOP)
                    lifecycleOwner.q = true
                }
            }
            3 -> {
                val collector: DefaultAnalyticsCollector = this.obj as DefaultAnalyticsCollector
                val eventTime = collector.W()
                val event = androidx.media3.common.text.a(eventTime, 14)
                collector.b0(eventTime, 1028, event)
                collector.x.d()
            }
            4 -> {
                val source: SsMediaSource = this.obj as SsMediaSource
                source.a0()
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                val consumer = this.obj as Consumer<WindowLayoutInfo>
                // Reports a WindowLayoutInfo with an empty display feature list, so the consumer
                // sees a layout without folds or hinges.
                consumer.accept(
                    WindowLayoutInfo(emptyList())
                )
            }
            6 -> {
                val entity = this.obj as DownloadEntity
                // The boolean from deleteRecursively is only logged. A false result leaves
                // whatever could not be removed on disk, and nothing here retries it.
                val deleted = File(entity.folderPath).deleteRecursively()
                val logger = OttLog.logger
                logger.debug(Downloader.TAG, "delete download ${entity.id} success: $deleted")
            }
            7 -> {
                val deleter = this.obj as SegmentDownloader.SegmentFileDeleter
                val segment = deleter.segment
                // delete returns false both when the file is missing and when removal fails. In
                // either case the result is only logged, at error level, through logMessage.
                val deleted = File(segment.filePath).delete()
                val logger = OttLog.logger
                logger.error("f", deleter.logMessage("revertRunnable, ${segment.name} delete success: $deleted"))
            }
            8 -> {
                val playerControlView: BVPlayerControlView = this.obj as BVPlayerControlView
                val formatter: Formatter = playerControlView.formatter
                val formatBuilder: StringBuilder = playerControlView.formatBuilder
                val viewBinding: PlayerControlsBinding = playerControlView.binding
                // While scrubbing, nothing is updated and nothing is reposted, so the labels are
                // not overwritten and the refresh stops until updateProgressRunnable is posted
                // again.
                if (!playerControlView.isScrubbing) {
                    val player = playerControlView.player
                    // With no player, position, duration and buffered position all fall back to 0,
                    // so both labels show a zero time.
                    val position = if (player != null) player.currentPosition else 0L
                    val player2 = playerControlView.player
                    val duration = if (player2 != null) player2.duration else 0L
                    val player3 = playerControlView.player
                    val bufferedPosition = if (player3 != null) player3.bufferedPosition else 0L
                    val positionView = viewBinding.currentTimeTextView
                    val timeBar = viewBinding.timeBar
                    positionView.setText(PlayerDefaults.formatTime(formatBuilder, formatter, position))
                    viewBinding.durationTextView.setText(PlayerDefaults.formatTime(formatBuilder, formatter, duration))
                    timeBar.setPosition(position)
                    timeBar.setBufferedPosition(bufferedPosition)
                    timeBar.setDuration(duration)
                    // Posting updateProgressRunnable again after progressUpdateInterval
                    // milliseconds keeps the progress refreshing at that interval.
                    playerControlView.postDelayed(playerControlView.updateProgressRunnable, playerControlView.progressUpdateInterval)
                }
            }
            9 -> {
                val initializer = this.obj as WorkInitializer
                val runnable = m(initializer, 6)
                initializer.d.b(runnable)
            }
            10 -> MaterialButton.a(this.obj as MaterialButton)
            11 -> {
                val carouselLayoutManager: CarouselLayoutManager = this.obj as CarouselLayoutManager
                carouselLayoutManager.c1()
            }
            12 -> {
                val audioPlayer: AudioPlayer = (this.obj as AudioPlayer.ObserverRenderer).`this$0`
                if (audioPlayer.u0()) {
                    audioPlayer.v()
                }
            }
            13 -> {
                val connectivityBroadcastReceiver: ConnectivityBroadcastReceiver = this.obj as ConnectivityBroadcastReceiver
                val eventSink = connectivityBroadcastReceiver.d
                val connectivityManager: ConnectivityManager = connectivityBroadcastReceiver.c.a
                // getActiveNetwork can return null when there is no default network. The
                // capabilities are passed to Connectivity.a unchecked, and its result is sent to
                // the sink as a success.
                val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())
                eventSink.success(Connectivity.a(capabilities))
            }
            14 -> {
                val registry: PlatformViewsController = this.obj as PlatformViewsController
                registry.e(false)
            }
            15 -> {
                val toast = (this.obj as MethodCallHandlerImpl).d
                // When d is null, no toast is shown and the branch does nothing.
                if (toast != null) {
                    toast.show()
                }
            }
            else -> R2WebView.g(this.obj as R2WebView)
        }
    }
}
