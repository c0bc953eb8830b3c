/*
 * Declares the player contract only, with no behaviour of its own. Writable settings and read-only
 * playback state are properties, followed by setup, loading, transport, track, output and listener
 * calls. ExoPlayer types such as DashManifest, TrackGroupArray, Timeline and MetadataOutput are
 * exposed directly. BVPlayerFactory.create is where an implementation is obtained.
 */
package com.normetor.ottfs.player

import android.content.Context
import android.view.Surface
import android.view.SurfaceView
import com.normetor.ottfs.player.data.BVPlayerConfig
import com.normetor.ottfs.player.data.BVPlayerSource
import com.normetor.ottfs.player.data.BVPlayerState
import com.normetor.ottfs.player.listener.BVPlayerEventListener
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.metadata.MetadataOutput
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.manifest.DashManifest

/**
 * The player the SDK hands out ([BVPlayerFactory.create]). Positions and durations are in
 * milliseconds.
 */
interface BVPlayer {
    var playerParameters: BVPlayerParameters?
    var speed: Float
    var volume: Float
    var currentAudioTrack: String?
    var currentSubtitle: String?
    val bufferedPosition: Long
    val currentLiveOffset: Long
    val currentManifest: DashManifest?
    val currentPosition: Long
    val currentTrackGroups: TrackGroupArray?
    val duration: Long
    val exoplayerVersion: String
    val playerState: BVPlayerState
    val totalBufferedDuration: Long

    /**
     * There are two setup forms: this one takes a BVPlayerConfig. The next takes
     * BVPlayerParameters, whose videoUrl also names the item to load, together with an optional
     * start position.
     */
    fun init(context: Context, playerConfig: BVPlayerConfig)
    fun init(context: Context, startPosition: Long?, playWhenReady: Boolean, playerParameters: BVPlayerParameters, eventListener: BVPlayerEventListener)
    fun prepareSrc(context: Context, playerSource: BVPlayerSource)
    fun preCache(context: Context, url: String)
    fun cancelPreCache()
    fun cancelPreCacheAndPlay()
    fun play()
    fun pause()
    fun seekTo(positionMs: Long)
    fun seekToDefaultPosition()
    fun stop(reset: Boolean)
    fun release()
    fun enableRepeatMode(enabled: Boolean)
    /**
     * Selects the audio track by language; null is accepted.
     */
    fun setAudioTrack(language: String?)
    fun setMaxVideoWidth(maxVideoWidth: Int)
    fun setMaxVideoHeight(maxVideoHeight: Int)
    /**
     * Video output is given either as a Surface or as a SurfaceView, and both setters accept null.
     */
    fun setVideoSurface(surface: Surface?)
    fun setVideoSurfaceView(view: SurfaceView?)
    fun setEventListener(eventListener: BVPlayerEventListener)
    fun addMetadataOutput(metaOutput: MetadataOutput)
    fun removeMetadataOutput(metaOutput: MetadataOutput)
    /**
     * As with ExoPlayer's Timeline, the caller passes a Period or Window object to be filled, and
     * the result is nullable.
     */
    fun getCurrentPeriod(period: Timeline.Period): Timeline.Period?
    fun getCurrentWindow(window: Timeline.Window): Timeline.Window?
    fun isCurrentWindowDynamic(): Boolean
    fun isCurrentWindowLive(): Boolean
    fun isPlaying(): Boolean
}
