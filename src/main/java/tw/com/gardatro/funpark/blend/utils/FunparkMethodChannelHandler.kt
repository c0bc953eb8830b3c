/*
 * Routes method calls from a Flutter MethodChannel to audio playback, offline record checks and
 * downloads. Each call name is matched in one when block. Playback commands act on the shared
 * player held by SFBlendAudioManager. Song, album and thumbnail are kept in SFBlendAudioService's
 * shared fields, so that updateMetadata can refresh the service's media info. Offline lookups go
 * through the download manager's offlineRecordManager. Every branch answers through result once,
 * except deleteFile, which hands result to its coroutine.
 */
package tw.com.gardatro.funpark.blend.utils

import android.app.Service
import android.content.Intent
import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import com.normetor.player.common.presentation.model.log.LogEvent
import com.normetor.player.common.presentation.model.log.LogProperty
import com.normetor.player.playback.presentation.model.MediaConfig
import com.normetor.player.playback.presentation.model.OfflineMediaConfig
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.launch
import timber.log.Timber
import tw.com.gardatro.funpark.MainActivity
import tw.com.gardatro.funpark.utils.SFBookMediaItem

/**
 * Holds the download manager for offline records and queued downloads, and the activity used for
 * licensing and for stopping the audio service.
 */
class FunparkMethodChannelHandler(
    val downloadManager: GlobalDownloadManager,
    val activity: MainActivity
) : MethodChannel.MethodCallHandler {

    /**
     * Each branch finishes by replying through result, so the Dart caller's future completes; an
     * unknown name gets notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val offlineRecordManager = downloadManager.offlineRecordManager
        when (call.method) {
            "getPosition" -> {
                // A missing player makes every value 0, so the caller still gets a complete map.
                val currentPosition = SFBlendAudioManager.player?.playerModel?.player?.currentPosition ?: 0L
                val duration = SFBlendAudioManager.player?.getDuration() ?: 0L
                val bufferedPosition = SFBlendAudioManager.player?.playerModel?.player?.bufferedPosition ?: 0L
                result.success(
                    mapOf(
                        "position" to currentPosition,
                        "duration" to duration,
                        "buffer" to bufferedPosition
                    )
                )

                // The metadata refresh runs after the reply. playUrl and offlinePlay publish a
                // duration of 0, so this repeated refresh is what puts the real duration into the
                // service's media info once the player knows it.
                SFBlendAudioService.instance?.updateMetadata(
                    SFBlendAudioService.song ?: "",
                    SFBlendAudioService.albumName ?: "",
                    (SFBlendAudioManager.player?.getDuration() ?: 0L),
                    SFBlendAudioService.thumbUrl
                )
            }

            "fileState" -> {
                val bookId: String = call.argument("bookId") ?: ""
                // A missing mediaList yields an empty stateList.
                val mediaList: List<String> = call.argument("mediaList") ?: emptyList()

                // 0 = downloaded, 2 = not downloaded
                val map = mediaList.associateWith { id: String ->
                    val record = offlineRecordManager.getRecord(bookId, id)
                    // Example: mediaList ["a","b"], with a complete record for "a" and no record
                    // for "b", gives stateList {"a":0,"b":2}. An incomplete record also maps to 2.
                    when {
                        record?.isComplete() ?: false -> {
                            0
                        }

                        else -> {
                            2
                        }
                    }
                }

                result.success(mapOf("bookId" to bookId, "stateList" to map))
            }

            "playUrl" -> {
                val url: String? = call.argument("url")
                val hlsPlayUrl: String? = call.argument("hlsPlayUrl")
                val license: String? = call.argument("licenseKey")
                val song: String? = call.argument("song")
                val albumName: String? = call.argument("albumName")
                val thumbUrl: String? = call.argument("thumbUrl")
                // The shared fields are set before playback starts, so any later getPosition
                // refresh reuses this song, album and thumbnail.
                SFBlendAudioService.song = song
                SFBlendAudioService.albumName = albumName
                SFBlendAudioService.thumbUrl = thumbUrl
                SFBlendAudioManager.setLicense(activity, license)

                Timber.d("song: $song albumName: $albumName thumbUrl: $thumbUrl")

                // Only hlsPlayUrl feeds the source, tagged as HLS, and the song becomes the title.
                val mediaConfig = MediaConfig(
                    source = MediaConfig.Source(hlsPlayUrl ?: "", MediaConfig.Protocol.HLS),
                    title = song ?: "",
                    channel = ""
                )

                // The list must be set before loadCurrentMedia, and play runs after loading. A
                // null player skips all three, yet success is still sent.
                SFBlendAudioManager.player?.setMediaConfigs(listOf(mediaConfig))
                SFBlendAudioManager.player?.loadCurrentMedia()
                SFBlendAudioManager.player?.play()

                result.success(null)

                SFBlendAudioService.instance?.updateMetadata(song ?: "", albumName ?: "", 0L, thumbUrl)
            }

            "play" -> {
                SFBlendAudioManager.player?.play()

                result.success(null)
            }

            "seek" -> {
                // The position arrives as an Int and is widened to Long; when it is missing,
                // playback seeks to 0.
                val position: Long = call.argument<Int>("position")?.toLong() ?: 0
                SFBlendAudioManager.player?.seekTo(position)

                result.success(null)
            }

            "stop" -> {
                SFBlendAudioManager.player?.stop(false)
                result.success(null)
            }

            "music" -> {
                result.success(true)
            }

            "pause" -> {
                SFBlendAudioManager.player?.pause()
                // Besides pausing, an onPause call is sent back over SFBlendAudioManager.channel.
                SFBlendAudioManager.channel?.invokeMethod("onPause", null)
                result.success(null)
            }

            "setVolume" -> {
                // When no volume is given, full volume 1f is used.
                var volume = call.argument<Double>("volume")?.toFloat() ?: 1f
                SFBlendAudioManager.player?.apply {
                    val maxVolume = 1.0f
                    val minVolume = 0.0f
                    // Out-of-range values are clamped. Example: 1.5 becomes 1.0 and -0.2 becomes
                    // 0.0, each with a warning.
                    if (volume > maxVolume) {
                        Log.w("UniPlayerImpl", "$volume is exceed max volume setting, change to $maxVolume")
                        volume = maxVolume
                    } else if (volume < minVolume) {
                        Log.w("UniPlayerImpl", "$volume is lower than min volume setting, change to $minVolume")
                        volume = minVolume
                    }

                    // The clamped volume is logged to analytics, applied to the underlying player,
                    // and then reported to the model callback. With no player, none of this runs,
                    // but the call still succeeds.
                    this.analytics.eventHandler.logEvent(LogEvent.VOLUME_SETTING_CHANGE.eventName, mapOf(LogProperty.VOLUME.key to volume))
                    this.playerModel.player.volume = volume
                    this.modelCallback?.onVolumeChanged()
                }
                result.success(null)
            }

            "offlinePlay" -> {
                val bookId: String? = call.argument("bookId")
                val mediaId: String? = call.argument("mediaId")
                val license: String? = call.argument("licenseKey")
                val song: String? = call.argument("song")
                val albumName: String? = call.argument("albumName")
                val thumbUrl: String? = call.argument("thumbUrl")

                // The check runs before any shared field or the license changes, so a rejected
                // call leaves the current playback info as it was.
                if (bookId == null || mediaId == null) {
                    result.error("INVALID_ARGUMENTS", "Missing bookId($bookId) or mediaId($mediaId)", null)
                    return
                }

                SFBlendAudioService.song = song
                SFBlendAudioService.albumName = albumName
                SFBlendAudioService.thumbUrl = thumbUrl
                SFBlendAudioManager.setLicense(activity, license)

                val record = offlineRecordManager.getRecord(bookId, mediaId)
                val mpdUrl = record?.mpdUrl
                // Only a stored record with an mpdUrl can be played offline. A missing record or
                // URL returns an error with code "0" instead.
                if (mpdUrl != null) {
                    SFBlendAudioManager.player?.setOfflineMediaConfig(OfflineMediaConfig(song ?: "", mpdUrl))
                    SFBlendAudioManager.player?.loadCurrentMedia()
                    SFBlendAudioManager.player?.play()

                    result.success(true)

                    SFBlendAudioService.instance?.updateMetadata(song ?: "", albumName ?: "", 0L, thumbUrl)
                } else {
                    Timber.d("離線播放失敗")
                    result.error("0", "mpdUrl找不到", null)
                }
            }

            "downloadFile" -> {
                val bookId: String = call.argument("bookId") ?: ""
                val mediaId: String = call.argument("mediaId") ?: ""
                val url: String? = call.argument("url")
                val title: String? = call.argument("title")
                // Missing url and title are passed on as empty strings; the download manager
                // receives the item as given.
                downloadManager.add(bookId, SFBookMediaItem(title ?: "", mediaId, url ?: ""))


                result.success(null)
            }

            "dispose" -> {
                Timber.d("stopService")
                SFBlendAudioService.instance?.let {
                    // The stopped state is published with position 0 and speed 0, so session
                    // controllers show playback as ended before the session is deactivated.
                    val playbackState = PlaybackStateCompat.Builder()
                        .setState(
                            PlaybackStateCompat.STATE_STOPPED, 0, 0f,
                            SystemClock.elapsedRealtime()
                        )
                        .build()
                    it.mediaSession?.setPlaybackState(playbackState)
                    it.mediaSession?.isActive = false
                    // The foreground notification is removed before the service stops itself.
                    it.stopForeground(Service.STOP_FOREGROUND_REMOVE)
                    it.stopSelf()
                }
                // stopService runs even when no instance is recorded, so a started service is
                // still asked to stop.
                activity.stopService(Intent(activity, SFBlendAudioService::class.java))
                result.success(null)
            }

            "deleteFile" -> {
                val bookId: String? = call.argument("bookId")
                val mediaId: String? = call.argument("mediaId")
                // The work runs in SFBlendAudioManager's coroutine scope. The result goes into
                // SFBlendAudioManagerDeleteFile, so the reply comes from that block and not from
                // here.
                SFBlendAudioManager.scope.launch(
                    block = SFBlendAudioManagerDeleteFile(
                        bookId, mediaId, downloadManager, result
                    )
                )
            }

            else -> {
                result.notImplemented()
            }
        }
    }
}
