/*
 * Builds and drives one ExoPlayer instance behind the BVPlayer interface, either from a
 * BVPlayerConfig (init without a source, then prepareSrc) or from BVPlayerParameters (an init that
 * releases, builds and prepares in one call). Track preferences are kept in
 * trackSelectorParameters and pushed to the current DefaultTrackSelector by
 * applyTrackSelectorParameters whenever a setter changes them. Speed and volume are reapplied
 * after each player build. A SimpleCache held in the companion object feeds both DASH media
 * sources and background pre-caching through DashDownloader, whose jobs are tracked in
 * downloaderMap. Listeners reach the player through a single PlayerEventListenerWrapper that
 * release and setEventListener detach before anything is reattached.
 */
package com.normetor.ottfs.player

import android.content.Context
import android.net.Uri
import android.view.Surface
import android.view.SurfaceView
import androidx.annotation.VisibleForTesting
import com.normetor.ottfs.log.OttLog
import com.normetor.ottfs.player.data.BVPlayerConfig
import com.normetor.ottfs.player.data.BVPlayerSource
import com.normetor.ottfs.player.data.BVPlayerState
import com.normetor.ottfs.player.data.toBVPlaybackError
import com.normetor.ottfs.player.data.toBVPlayerState
import com.normetor.ottfs.player.extensions.buildDrmSessionManager
import com.normetor.ottfs.player.extensions.buildMediaDrmProvider
import com.normetor.ottfs.player.extensions.buildMediaSourceDASH
import com.normetor.ottfs.player.extensions.buildMediaSourceHLS
import com.normetor.ottfs.player.extensions.buildRenderFactory
import com.normetor.ottfs.player.extensions.createTrackSelector
import com.normetor.ottfs.player.extensions.setAudioAttributes
import com.normetor.ottfs.player.listener.BVPlayerEventListener
import com.normetor.ottfs.player.listener.PlayerEventListenerWrapper
import com.normetor.ottfs.player.trackselection.TrackSelectionControllerAdapter
import com.normetor.ottfs.player.trackselection.TrackSelectorParameters
import com.normetor.ottfs.player.utils.ManifestUrlPatterns
import com.google.android.exoplayer.setEnableSamsungHdr
import com.google.android.exoplayer.setNeedToTryOneSecondWorkaround
import com.google.android.exoplayer.setSubtitleDisplayDelayMs
import com.google.android.exoplayer.setTrackSelectionController
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.metadata.MetadataOutput
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.source.dash.offline.DashDownloader
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implementation of [BVPlayer] interface
 *
 * BVPlayerImpl is an wrapper of exoplayer v2, it has below functions:
 * 1. adjust exoplayer's initial parameters, combine [DefaultTrackSelector] and exoplayer, etc
 * 2. pre-define some parameters, such as [streamKeys],
 *    just use default value of exoplayer's parameters for most of them
 * 3. exposing [player], so that you can use exoplayer's functions directly if needed
 * 4. exposing basic functions, but update [trackSelectorParameters] or [currentAudioTrack]
 *    will trigger the change of [trackSelector]
 */

class BVPlayerImpl : BVPlayer {

  /**
   * Null before any init and after release; every public member null-checks it and then does
   * nothing or returns a default such as 0, false or IDLE.
   */
  private var exoPlayer: SimpleExoPlayer? = null
  private var mediaDrmProvider: ExoMediaDrm.Provider? = null
  private var drmSessionManager: DrmSessionManager? = null
  private var trackSelector: DefaultTrackSelector? = null
  private var mediaSource: MediaSource? = null
  /**
   * One wrapper for the object's whole life; the same instance is registered as player, analytics
   * and video listener, and it fans events out to the listeners added to it.
   */
  private val eventListenerWrapper: PlayerEventListenerWrapper = PlayerEventListenerWrapper(this)
  /**
   * Int.MAX_VALUE for width and height means no size cap, and null languages mean no preference,
   * until the setters below change them.
   */
  private val trackSelectorParameters = TrackSelectorParameters().apply {
    maxVideoWidth = Int.MAX_VALUE
    maxVideoHeight = Int.MAX_VALUE
    audioLanguage = null
    subtitleLanguage = null
  }

  /**
   * Passed to the DashDownloader media item and to buildMediaSourceDASH; with the two-argument
   * StreamKey each pair is group index then track index in period 0, so track 0 of groups 0 and 1
   * is selected.
   */
  private val streamKeys = arrayListOf(
      StreamKey(0, 0),
      StreamKey(1, 0)
  )

  /**
   * Keyed by URL, so a second preCache of the same URL replaces the earlier downloader; it is only
   * touched under synchronized(downloaderMap) because preCache's coroutine reads it from an IO
   * thread.
   */
  private val downloaderMap = LinkedHashMap<String, DashDownloader>()
  /**
   * The internal ExoPlayer instance
   */
  @get:VisibleForTesting
  internal var player: SimpleExoPlayer?
    get() = exoPlayer
    set(value) {
      // Writes exoPlayer directly, so the value set here is the instance every other member of
      // this class uses from then on.
      exoPlayer = value
    }

  /**
   * Saved player parameters
   */
  override var playerParameters: BVPlayerParameters? = null

  /**
   * The value is stored before it is applied, so a speed set while no player exists is kept and
   * applied when init builds one.
   */
  override var speed = 1.0F
    set(value) {
      field = value
      applyPlaybackSpeed()
    }

  /**
   * Stored first like speed, so a volume set before init still reaches the player that init
   * builds.
   */
  override var volume = 1.0F
    set(value) {
      field = value
      applyVolume()
    }

  /**
   * Forwards to setAudioTrack; calling setAudioTrack directly changes audioLanguage but leaves
   * this field unchanged.
   */
  override var currentAudioTrack: String? = null
    set(value) {
      field = value
      setAudioTrack(value)
    }

  /**
   * Has no backing field: it reads and writes trackSelectorParameters.subtitleLanguage, so it
   * always matches what applyTrackSelectorParameters sends.
   */
  override var currentSubtitle: String?
    get() = trackSelectorParameters.subtitleLanguage
    set(value) {
      trackSelectorParameters.subtitleLanguage = value
      applyTrackSelectorParameters()
    }

  /**
   * Only the current player gets the output; a later init builds a new player that does not have
   * it.
   */
  override fun addMetadataOutput(metaOutput: MetadataOutput) {
    exoPlayer?.addMetadataOutput(metaOutput)
  }

  /**
   * Speed is wrapped in PlaybackParameters with default pitch; without a player only a log line is
   * written.
   */
  private fun applyPlaybackSpeed() {
    OttLog.logger.error(TAG, "applyPlaybackSpeed speed: $speed")
    exoPlayer?.setPlaybackParameters(PlaybackParameters(speed))
        ?: OttLog.logger.error(TAG, "applyPlaybackSpeed the player is null")
  }

  /**
   * The DRM provider, session manager, cache and DASH media source are built before the player,
   * and the selector is created before SimpleExoPlayer.Builder because the builder needs it.
   * Missing load-control values fall back to 15000 ms min buffer, 50000 ms max buffer, 2500 ms to
   * start and 5000 ms to restart after a rebuffer.
   */
  private fun initPlayer(context: Context, playerParameters: BVPlayerParameters, preCacheEnable: Boolean, ) {
    val drmProvider = playerParameters.buildMediaDrmProvider()
    mediaDrmProvider = drmProvider
    val sessionManager = playerParameters.buildDrmSessionManager(context, drmProvider)
    drmSessionManager = sessionManager
    // When init has already called preCache, the cache exists and this returns it whatever
    // preCacheEnable is.
    val downloadCache = obtainDownloadCache(context, preCacheEnable)
    mediaSource = playerParameters.buildMediaSourceDASH(context, sessionManager, downloadCache, streamKeys, preCacheEnable)
    trackSelector = playerParameters.createTrackSelector(context)

    exoPlayer =
        SimpleExoPlayer.Builder(
            context, playerParameters.buildRenderFactory(context))
            .setTrackSelector(trackSelector!!)
            .setLoadControl(
                DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                        playerParameters.bvLoadControl?.minBufferMs
                            ?: 15000,
                        playerParameters.bvLoadControl?.maxBufferMs
                            ?: 50000,
                        playerParameters.bvLoadControl?.startPlaybackBufferMs
                            ?: 2500,
                        playerParameters.bvLoadControl?.startPlaybackReBufferMs
                            ?: 5000)
                    .createDefaultLoadControl())
            .build()

    // Runs after the build so values set before init, for example a maxVideoHeight of 720, reach
    // the new selector and player.
    applyTrackSelectorParameters()
    applyPlaybackSpeed()
    applyVolume()
  }

  /**
   * Creates the cache once and returns the same SimpleCache after that. preCacheEnable only
   * matters on the creating call: if the first call passes false, the NoOpCacheEvictor stays even
   * when preCache later passes true.
   */
  private fun obtainDownloadCache(context: Context, preCacheEnable: Boolean): Cache {
    if (downloadCache != null) {
      return downloadCache!!
    }
    // The null check is repeated under the lock so callers on this instance that both passed the
    // first check create only one cache.
    synchronized(this) {
      if (downloadCache == null) {
        // getExternalFilesDir returns null when external storage is unavailable, so the app's
        // internal filesDir is used instead.
        val downloadContentDirectory =
            File(context.getExternalFilesDir(null) ?: context.filesDir, "downloads")

        // An extension of downloadCache including eviction policy to reclaim disk space.
        val cacheEvictor =
            if (preCacheEnable) LeastRecentlyUsedCacheEvictor(DEFAULT_MAX_SWF_CACHE_SIZE) else NoOpCacheEvictor()

        // Database provider stores the cache metadata
        val databaseProvider = ExoDatabaseProvider(context)
        // With pre-caching enabled, least-recently-used content is evicted once
        // DEFAULT_MAX_SWF_CACHE_SIZE (104,857,600 bytes) is exceeded.
        downloadCache = SimpleCache(downloadContentDirectory, cacheEvictor, databaseProvider)
      }
      return downloadCache!!
    }
  }

  /**
   * Does nothing before a selector exists, but the values stay in trackSelectorParameters until
   * initPlayer or a later setter calls this again.
   */
  private fun applyTrackSelectorParameters() {
    OttLog.logger.error(
        TAG,
        "applyTrackSelectorParameters trackSelectorParameters: $trackSelectorParameters")
    // Builds on the selector's current parameters, so settings such as tunneling from
    // createTrackSelector are kept; only max video size and preferred audio and text languages are
    // overwritten.
    trackSelector?.setParameters(
        trackSelector!!
            .buildUponParameters()
            .setMaxVideoSize(
                trackSelectorParameters.maxVideoWidth, trackSelectorParameters.maxVideoHeight)
            .setPreferredAudioLanguage(trackSelectorParameters.audioLanguage)
            .setPreferredTextLanguage(trackSelectorParameters.subtitleLanguage))
  }

  /**
   * Repeats the current item when [enabled] is true ([Player.REPEAT_MODE_ONE]),
   * otherwise turns repeating off ([Player.REPEAT_MODE_OFF]).
   */
  override fun enableRepeatMode(enabled: Boolean) {
    exoPlayer?.repeatMode = if (enabled) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
  }

  private fun applyVolume() {
    OttLog.logger.error(TAG, "applyVolume volume: $volume")
    exoPlayer?.setVolume(volume) ?: OttLog.logger.error(TAG, "applyVolume the player is null")
  }

  /**
   * This getter and the similar ones below return 0 or null when there is no player instead of
   * throwing.
   */
  override val bufferedPosition: Long
    get() = exoPlayer?.bufferedPosition ?: 0L

  override val currentLiveOffset: Long
    get() = exoPlayer?.currentLiveOffset ?: 0L

  /**
   * Null both without a player and when the loaded manifest is not DASH, for example an HLS
   * source.
   */
  override val currentManifest: DashManifest?
    get() = exoPlayer?.currentManifest as? DashManifest

  /**
   * The caller's Period is filled in place and returned, so one object can be reused across calls;
   * null also comes back when there is no player.
   */
  override fun getCurrentPeriod(period: Timeline.Period): Timeline.Period? =
      exoPlayer?.run {
        val periodIndex = currentPeriodIndex
        val timeline = currentTimeline
        // An empty timeline has no period at currentPeriodIndex, so null is returned instead.
        if (timeline == null || timeline.isEmpty) null else timeline.getPeriod(periodIndex, period)
      }

  override val currentPosition: Long
    get() = exoPlayer?.currentPosition ?: 0L

  override val currentTrackGroups: TrackGroupArray?
    get() = exoPlayer?.currentTrackGroups

  /**
   * Same contract as getCurrentPeriod: the caller's Window is filled and returned, or null for no
   * player or an empty timeline.
   */
  override fun getCurrentWindow(window: Timeline.Window): Timeline.Window? =
      exoPlayer?.run {
        val timeline = currentTimeline
        if (timeline == null || timeline.isEmpty) null
        else timeline.getWindow(currentWindowIndex, window)
      }

  override val duration: Long
    get() = exoPlayer?.duration ?: 0L

  override val exoplayerVersion: String
    get() = ExoPlayerLibraryInfo.VERSION

  /**
   * Maps ExoPlayer's playback state; no player is reported as IDLE.
   */
  override val playerState: BVPlayerState
    get() = exoPlayer?.playbackState?.toBVPlayerState() ?: BVPlayerState.IDLE

  override val totalBufferedDuration: Long
    get() = exoPlayer?.totalBufferedDuration ?: 0L

  /**
   * Sets global logging and user agent, builds a new selector and player, and reapplies speed and
   * volume. It neither prepares a source nor attaches listeners; prepareSrc and setEventListener
   * do that. An UnsupportedDrmException is only logged here, while the parameter-based init also
   * reports it to the listener.
   */
  override fun init(context: Context, playerConfig: BVPlayerConfig) {
    OttLog.enabled = playerConfig.enableDebugLog
    PlayerDefaults.configuredUserAgent = playerConfig.userAgent
    try {
      trackSelector = createTrackSelector(context, playerConfig)
      val loadControl =
          DefaultLoadControl.Builder()
              .setBufferDurationsMs(
                  playerConfig.bvLoadControl?.minBufferMs ?: 15000,
                  playerConfig.bvLoadControl?.maxBufferMs ?: 50000,
                  playerConfig.bvLoadControl?.startPlaybackBufferMs
                      ?: 2500,
                  playerConfig.bvLoadControl?.startPlaybackReBufferMs
                      ?: 5000)
              .build()
      val renderersFactory = DefaultRenderersFactory(context)
      // HDR is enabled only when the config asks for it and the device reports the named system
      // feature.
      renderersFactory.setEnableSamsungHdr(
          playerConfig.hdrEnabled &&
              context.packageManager.hasSystemFeature("com.samsung.feature.hdr_capable"))
      renderersFactory.setSubtitleDisplayDelayMs(playerConfig.subtitleDisplayDelayMs)
      // The previous instance is released before its reference is overwritten, so it does not keep
      // running unreferenced.
      exoPlayer?.release()
      exoPlayer =
          SimpleExoPlayer.Builder(
              context, renderersFactory)
              .setTrackSelector(trackSelector!!)
              .setLoadControl(loadControl)
              .setNeedToTryOneSecondWorkaround(playerConfig.isNeedToTryOneSecondWorkaround)
              .build()

      // Audio attributes are set only when audio focus is enabled in the config.
      if (exoPlayer != null && playerConfig.audioFocusEnabled) {
        exoPlayer!!.setAudioAttributes()
      }

      applyPlaybackSpeed()
      applyVolume()
    } catch (e: UnsupportedDrmException) {
      OttLog.logger.error(
          BVPlayerImpl.TAG, "init player error with UnsupportedDrmException", e)
    }
  }

  override fun isCurrentWindowDynamic(): Boolean = exoPlayer?.isCurrentWindowDynamic ?: false

  override fun isCurrentWindowLive(): Boolean = exoPlayer?.isCurrentWindowLive ?: false

  override fun isPlaying(): Boolean = exoPlayer?.isPlaying ?: false

  override fun pause() {
    OttLog.logger.info(TAG, "pause player")
    exoPlayer?.playWhenReady = false
  }

  override fun play() {
    OttLog.logger.info(TAG, "play player")
    exoPlayer?.playWhenReady = true
  }

  /**
   * Reads through the shared cache, with HTTP fetched by the default data source on a miss.
   * Passing true means that, if this call creates the cache, it gets the LRU evictor.
   */
  override fun preCache(context: Context, url: String) {
    val httpDataSourceFactory = DefaultHttpDataSourceFactory(PlayerDefaults.userAgent())
    val dataSourceFactory = DefaultDataSourceFactory(context, httpDataSourceFactory)
    val cacheDataSourceFactory =
        CacheDataSource.Factory()
            .setCache(obtainDownloadCache(context, true))
            .setUpstreamDataSourceFactory(dataSourceFactory)


    val downloader =
        DashDownloader(
            MediaItem.Builder()
                .setUri(Uri.parse(url))
                .setStreamKeys(streamKeys)
                .build(),
            cacheDataSourceFactory)
    // Registered before the coroutine starts so cancelPreCache can find the downloader even before
    // the download begins.
    synchronized(downloaderMap) { downloaderMap[url] = downloader }
    // Download the start of the stream in the background.
    GlobalScope.launch(Dispatchers.IO) {
      withContext(Dispatchers.IO) {
        try {
          // The download is skipped when the first 5 * 1024 * 1024 = 5,242,880 bytes under the url
          // key are already cached; the downloader is looked up again, so if cancelPreCache has
          // cleared the map, nothing downloads.
          if (downloadCache?.isCached(url, 0L, 5 * 1024 * 1024L) != true) {
            synchronized(downloaderMap) { downloaderMap[url] }?.download { contentLength: Long, downloadedBytes: Long, percentDownloaded: Float ->
              if (BuildConfig.DEBUG) {
                OttLog.logger.error(
                    TAG, "dash download progress. contentLength: $contentLength, downloadedBytes: $downloadedBytes, percentDownloaded: $percentDownloaded")
              }}
          }
        } catch (e: Throwable) {
          // No failure reaches the caller: InterruptedException is dropped silently and others are
          // only printed.
          if (e !is InterruptedException) {
            e.printStackTrace()
          }
        }
      }
    }
  }
  /**
   * playWhenReady is set and the seek is done before prepare, so playback starts at startPosition.
   * The position is reset only when the player has no current window (C.INDEX_UNSET). mediaSource
   * must already be set by initPlayer or prepareSrc, or the assertion throws.
   */
  internal fun prepare(
      player: SimpleExoPlayer, playWhenReady: Boolean, startPosition: Long?) {
    OttLog.logger.info(
        TAG,
        "prepare media source with playWhenReady: $playWhenReady, startPosition: $startPosition")
    player.playWhenReady = playWhenReady
    if (startPosition != null) player.seekTo(startPosition)
    player.prepare(mediaSource!!, player.currentWindowIndex == C.INDEX_UNSET, false)
  }

  override fun prepareSrc(context: Context, playerSource: BVPlayerSource) {
    // A DRM provider is built only when the source carries DRM data; only the DASH branch uses it.
    val provider =  playerSource.bvDrmData?.let {
      it.buildMediaDrmProvider()
    }

    val ismPattern = ManifestUrlPatterns.ismPattern
    val url = playerSource.url
    // Lowercased with Locale.US so extension checks ignore case: a URL ending in Manifest.MPD is
    // matched as ".mpd" and becomes DASH.
    val cacheInvariantUrl = url.lowercase(Locale.US)
    val inferredType = if (cacheInvariantUrl.endsWith(".mpd")) {
      C.TYPE_DASH
    } else if (cacheInvariantUrl.endsWith(".m3u8")) {
      C.TYPE_HLS
    } else {
      // When ismPattern matches the whole URL, group 2 decides the type: it becomes DASH if it
      // contains format=mpd-time-csf, HLS if it contains format=m3u8-aapl, and SS otherwise,
      // including when the group is absent.
      val ismMatcher = ismPattern.matcher(cacheInvariantUrl)
      if (ismMatcher.matches()) {
        val extensionGroup = ismMatcher.group(2)
        if (extensionGroup != null) {
          if (extensionGroup.contains("format=mpd-time-csf")) {
            C.TYPE_DASH
          } else if (extensionGroup.contains("format=m3u8-aapl")) {
            C.TYPE_HLS
          } else {
            C.TYPE_SS
          }
        } else {
          C.TYPE_SS
        }
      } else {
        C.TYPE_OTHER
      }
    }
    // Only DASH and HLS build a media source; for SS and OTHER the existing mediaSource is kept
    // and passed to prepare.
    when (inferredType) {
      C.TYPE_DASH -> {
        val sessionManager = playerSource.buildDrmSessionManager(
            context, provider, null)
        drmSessionManager = sessionManager
        mediaSource = playerSource.buildMediaSourceDASH(
            context,
            sessionManager,
            obtainDownloadCache(context, playerSource.preCacheEnable),
            streamKeys,
            playerSource.preCacheEnable)
      }
      C.TYPE_HLS -> {
        mediaSource = playerSource.buildMediaSourceHLS()
      }
    }
    // Prepares only if init has already built a player. The expression works out to preCacheEnable
    // false and playWhenReady true giving true, and every other combination giving false.
    exoPlayer?.let {
      prepare(
          it,
          if (playerSource.preCacheEnable || !playerSource.playWhenReady) false else playerSource.playWhenReady,
          playerSource.startPosition)
    }
  }

  /**
   * Listeners are cleared and detached first, then the player is released before the DRM session
   * manager it uses. Track parameters, speed and volume are kept, so the next init reapplies them.
   */
  override fun release() {
    OttLog.logger.info(TAG, "release player")
    eventListenerWrapper.clearListeners()
    exoPlayer?.let {
      it.removeListener(eventListenerWrapper)
      it.removeAnalyticsListener(eventListenerWrapper)
      it.videoComponent?.removeVideoListener(eventListenerWrapper)
    }
    exoPlayer?.release()
    drmSessionManager?.release()
    mediaSource = null
    trackSelector = null
    drmSessionManager = null
    exoPlayer = null
  }

  override fun removeMetadataOutput(metaOutput: MetadataOutput) {
    exoPlayer?.removeMetadataOutput(metaOutput)
  }

  override fun seekTo(positionMs: Long) {
    OttLog.logger.info(TAG, "seek player to position: $positionMs")
    exoPlayer?.seekTo(positionMs)
  }

  override fun seekToDefaultPosition() {
    OttLog.logger.info(TAG, "seek player to default position")
    exoPlayer?.seekToDefaultPosition()
  }

  override fun setAudioTrack(language: String?) {
    trackSelectorParameters.audioLanguage = language
    applyTrackSelectorParameters()
  }

  /**
   * Replaces rather than adds: all listeners are cleared and the wrapper is detached first, so it
   * is never registered twice on the same player. Without a player the listener is only stored in
   * the wrapper.
   */
  override fun setEventListener(eventListener: BVPlayerEventListener) {
    eventListenerWrapper.clearListeners()
    exoPlayer?.let {
      it.removeListener(eventListenerWrapper)
      it.removeAnalyticsListener(eventListenerWrapper)
      it.videoComponent?.removeVideoListener(eventListenerWrapper)
    }
    eventListenerWrapper.addListener(eventListener)
    exoPlayer?.let {
      it.addListener(eventListenerWrapper)
      it.videoComponent?.addVideoListener(eventListenerWrapper)
      it.addAnalyticsListener(eventListenerWrapper)
    }
  }

  /**
   * Applied at once when a selector exists; otherwise kept for the next initPlayer.
   */
  override fun setMaxVideoHeight(maxVideoHeight: Int) {
    trackSelectorParameters.maxVideoHeight = maxVideoHeight
    applyTrackSelectorParameters()
  }

  override fun setMaxVideoWidth(maxVideoWidth: Int) {
    trackSelectorParameters.maxVideoWidth = maxVideoWidth
    applyTrackSelectorParameters()
  }

  /**
   * Without a player or video component only a warning is logged, and the surface is not kept for
   * later.
   */
  override fun setVideoSurface(surface: Surface?) {
    OttLog.logger.info(TAG, "set player video surface")
    exoPlayer?.videoComponent?.setVideoSurface(surface)
        ?: OttLog.logger.warn(TAG, "setVideoSurface() should be invoked after player has been init")
  }

  override fun setVideoSurfaceView(view: SurfaceView?) {
    OttLog.logger.info(TAG, "set player video surface")
    exoPlayer?.videoComponent?.setVideoSurfaceView(view)
        ?: OttLog.logger.warn(TAG, "setVideoSurface() should be invoked after player has been init")
  }

  override fun stop(reset: Boolean) {
    OttLog.logger.info(TAG, "stop player")
    exoPlayer?.stop(reset)
  }

  /**
   * Initialize the player with given parameters.
   *
   * @param context the context of current context
   * @param startPosition to specify from where should the player start playing
   * @param playWhenReady set play when ready
   * @param playerParameters the parameters to initialize the player
   * @param eventListener set the event listener for player lifecycle change
   */
  override fun init(
      context: Context,
      startPosition: Long?,
      playWhenReady: Boolean,
      playerParameters: BVPlayerParameters,
      eventListener: BVPlayerEventListener
  ) {
    // The parameters are saved and everything is released first, so a repeated init starts from no
    // player and no listeners.
    this.playerParameters = playerParameters
    OttLog.logger.info(TAG, "init player with parameters: $playerParameters")
    release()
    // preCache runs before initPlayer, so it creates the shared cache with the LRU evictor and
    // initPlayer reuses that same cache.
    if (playerParameters.preCacheEnable) {
      preCache(context, playerParameters.videoUrl)
    }
    try {
      initPlayer(context, playerParameters, playerParameters.preCacheEnable)
      eventListenerWrapper.addListener(eventListener)
      exoPlayer?.let {
        it.addListener(eventListenerWrapper)
        it.videoComponent?.addVideoListener(eventListenerWrapper)
        it.addAnalyticsListener(eventListenerWrapper)
        if (playerParameters.audioFocusEnabled) it.setAudioAttributes()

        // With pre-caching the player is prepared paused; cancelPreCacheAndPlay is what starts it.
        prepare(
            it,
            if (playerParameters.preCacheEnable) false else playWhenReady,
            startPosition)
      }
    } catch (e: UnsupportedDrmException) {
      OttLog.logger.error(
          TAG, "init player error with UnsupportedDrmException", e)
      // The DRM failure is wrapped as a renderer ExoPlaybackException and converted, so the
      // listener gets it through its normal error callback.
      eventListener.onPlayerError(ExoPlaybackException.createForRenderer(e).toBVPlaybackError())
    }
  }

  /**
   * Uses the same lock as preCache, so a downloader cannot be added while the map is being
   * cancelled and cleared.
   */
  override fun cancelPreCache() {
    synchronized(downloaderMap) {
      for ((_, value) in downloaderMap) {
        value.cancel()
      }
      downloaderMap.clear()
    }
  }

  /**
   * Cancels all downloads first and then sets playWhenReady, which starts a player that init or
   * prepareSrc had prepared paused for pre-caching.
   */
  override fun cancelPreCacheAndPlay() {
    cancelPreCache()
    exoPlayer?.playWhenReady = true
  }

  companion object {
    private const val TAG = "BVPlayerImpl"
    private const val DEFAULT_MAX_SWF_CACHE_SIZE = 100L * 1024 * 1024

    /**
     * Kept in the companion, so every BVPlayerImpl shares one SimpleCache for the downloads
     * folder; release does not touch it.
     */
    private var downloadCache: SimpleCache? = null

    /**
     * Used by the config-based init. The adapter is created only when the config supplies a
     * controller, and null is passed otherwise.
     */
    fun createTrackSelector(context: Context, config: BVPlayerConfig): DefaultTrackSelector {
      val trackSelectionController =
          config.trackSelectionController?.let { TrackSelectionControllerAdapter(it) }
      val selector =
          DefaultTrackSelector(
              context,
              AdaptiveTrackSelection.Factory().apply {
                setTrackSelectionController(trackSelectionController)
              })
      // Viewport constraints are cleared so track choice is not limited by display size; text
      // language and tunneling come from the config.
      selector.setParameters(selector.buildUponParameters().apply {
        clearViewportSizeConstraints()
        setPreferredTextLanguage(config.preferredTextLanguage)
        setTunnelingEnabled(config.tunnelPlaybackEnabled)
      }.build())
      return selector
    }
  }
}
