/*
 * Runs each load as one coroutine in scope, collecting the offline, HLS or licence-then-DASH flow.
 * Every Result goes through handleResult, which stores flags and capability, forwards content to
 * the model callback or hands a MediaBundle to startBundle. startBundle records the qualities and
 * PSE config in the playback manager, applies the starting quality, prepares the player core and
 * starts a one-second progress loop. Errors from loading and from the player core both go through
 * onError. loadJob and progressJob are cancelled before being replaced, so at most one of each is
 * held.
 */
package com.normetor.player.playback.presentation.presenter

import android.content.Context
import com.normetor.ottfs.player.data.BVPlaybackError
import com.normetor.ottfs.player.data.BVPlayerState
import com.normetor.ottfs.player.listener.BVPlayerEventListener
import com.normetor.player.common.domain.model.flag.FlagContent
import com.normetor.player.common.domain.model.playback.Capability
import com.normetor.player.common.presentation.model.log.LogEvent
import com.normetor.player.common.presentation.model.log.LogProperty
import com.normetor.player.playback.R
import com.normetor.player.playback.data.repository.PlayerModelImpl
import com.normetor.player.playback.domain.delegate.ModelCallback
import com.normetor.player.playback.domain.manager.PlaybackManagerImpl
import com.normetor.player.playback.domain.manager.log.PaaSLogger
import com.normetor.player.playback.domain.manager.refresh.LicenseTokenRefreshManager
import com.normetor.player.playback.domain.model.Content
import com.normetor.player.playback.domain.model.MediaBundle
import com.normetor.player.playback.domain.model.Playback
import com.normetor.player.playback.domain.model.PseConfig
import com.normetor.player.playback.domain.model.ThumbnailMetadata
import com.normetor.player.playback.domain.usecase.CreatePlaybackSeekDataProviderUseCase
import com.normetor.player.playback.domain.usecase.GetManifestValidationUseCase
import com.normetor.player.playback.domain.usecase.RequestFlagAndLicenseUseCase
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase.ActionFlag
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase.Result
import com.normetor.player.playback.domain.usecase.offline_playback.LegacyOfflinePlaybackUseCase
import com.normetor.player.playback.domain.usecase.offline_playback.OfflinePlaybackUseCase
import com.normetor.player.playback.domain.usecase.online_playback.CountdownPlayerLicenseRemainingSecondsForRefreshUseCase
import com.normetor.player.playback.domain.usecase.online_playback.OnlineHlsPlaybackUseCase
import com.normetor.player.playback.domain.usecase.online_playback.OnlinePlaybackUseCase
import com.normetor.player.playback.domain.usecase.online_playback.UpdatePSEInfoToPlaybackAndLoggerUseCase
import com.normetor.player.playback.domain.usecase.pse.SelectQualityUseCase
import com.normetor.player.playback.domain.usecase.pse.SetQualityToPlaybackManagerWhenFirstLoadedUseCase
import com.normetor.player.playback.presentation.UniPlayer
import com.normetor.player.playback.presentation.error.UniErrorEvent
import com.normetor.player.playback.presentation.model.MediaConfig
import com.normetor.player.playback.presentation.model.OfflineMediaConfig
import com.normetor.player.playback.presentation.model.TrackInfo
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The player an app drives: it holds the play list, loads its current item (online DASH after the
 * player flags and the licence are checked, online HLS, or a downloaded DASH item), hands the
 * prepared media to the player core and reports to its model callback and to analytics.
 *
 * Typical use: setMediaConfigs (or setOfflineMediaConfig), loadCurrentMedia, play; then pause,
 * seekTo, getDuration, stop and release.
 */
class UniPlayerImpl internal constructor(
    private val context: Context,
    val playerModel: PlayerModelImpl,
    val playbackManager: PlaybackManagerImpl,
    private val licenseTokenRefreshManager: LicenseTokenRefreshManager,
    val analytics: PaaSLogger,
    private val createPlaybackSeekDataProviderUseCase: CreatePlaybackSeekDataProviderUseCase,
    private val requestFlagAndLicenseUseCase: RequestFlagAndLicenseUseCase,
    private val getManifestValidationUseCase: GetManifestValidationUseCase,
    private val updatePSEInfoToPlaybackAndLoggerUseCase: UpdatePSEInfoToPlaybackAndLoggerUseCase,
    private val countdownPlayerLicenseRemainingSecondsForRefreshUseCase: CountdownPlayerLicenseRemainingSecondsForRefreshUseCase,
    private val onlinePlaybackUseCase: OnlinePlaybackUseCase,
    private val offlinePlaybackUseCase: OfflinePlaybackUseCase,
    private val legacyOfflinePlaybackUseCase: LegacyOfflinePlaybackUseCase,
    private val setQualityToPlaybackManagerWhenFirstLoadedUseCase: SetQualityToPlaybackManagerWhenFirstLoadedUseCase,
    internal val selectQualityUseCase: SelectQualityUseCase,
    private val onlineHlsPlaybackUseCase: OnlineHlsPlaybackUseCase,
    private val isHlsEnabled: Boolean,
    private val job: CompletableJob,
    private val scope: CoroutineScope
) : UniPlayer {

    /**
     * Told about loading, progress, playing state and errors (the player view's presenter sets it).
     */
    var modelCallback: ModelCallback? = null

    /**
     * Whether the item plays as soon as it is ready.
     */
    var playWhenReady: Boolean = false
        /**
         * Set only by startPlayback, pauseForDialog and stop; startBundle passes it to the player
         * core when preparing.
         */
        private set

    /**
     * The last error reported, null while none.
     */
    var lastError: UniErrorEvent? = null
        /**
         * Set by onError and cleared at the start of each load.
         */
        private set

    /**
     * The licence capability of the player flags' tenant, once validated.
     */
    var capability: Capability? = null
        /**
         * Set by onCapability, either from a load's VALIDATE_LICENSE result or from the refresh
         * manager; a held capability goes into the next licence request.
         */
        private set

    var thumbnails: List<ThumbnailMetadata> = emptyList()
        /**
         * Replaced after each startBundle by a separately launched coroutine, and stays at its
         * previous value until that finishes.
         */
        private set

    /**
     * The player flags from the last GET_PLAYER_FLAGS result, passed into the next licence
     * request.
     */
    private var flagContent: FlagContent? = null
    /**
     * Cancelled by the next load and by stop.
     */
    private var loadJob: Job? = null
    private var progressJob: Job? = null

    init {
        // A refreshed capability takes the same path as a validated one: it is stored, its token
        // goes to analytics and it is passed to the countdown use case.
        licenseTokenRefreshManager.onRefreshed = ::onCapability
        playerModel.player.setEventListener(object : BVPlayerEventListener {
            override fun onPlayerError(error: BVPlaybackError) {
                // Progress stops before the error is reported, so no progress update follows it.
                stopProgressUpdates()
                // When the error has no message, the error type's name is used instead.
                onError(UniErrorEvent.PlaybackError(error.message ?: error.type.name))
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playerState: BVPlayerState) {
                // Only ENDED is handled here; the callback hears that playing stopped, but
                // playWhenReady keeps its value.
                if (playerState == BVPlayerState.ENDED) {
                    analytics.eventHandler.logEvent(LogEvent.VIDEO_PLAYBACK_ENDED, emptyMap())
                    modelCallback?.onPlayingChanged(false)
                }
            }
        })
    }

    fun setMediaConfigs(mediaConfigs: List<MediaConfig>) {
        // A new list moves back to the first item, forgets the chosen quality and leaves offline
        // mode; nothing loads until loadCurrentMedia.
        playbackManager.mediaConfigs.clear()
        playbackManager.mediaConfigs.addAll(mediaConfigs)
        playbackManager.currentIndex = 0
        playbackManager.currentQuality = null
        playbackManager.isOffline = false
    }

    /**
     * Plays a downloaded DASH item, by the manifest URL it was downloaded from.
     */
    fun setOfflineMediaConfig(offlineMediaConfig: OfflineMediaConfig) {
        setMediaConfigs(
            listOf(MediaConfig(MediaConfig.Source(offlineMediaConfig.mpdUrl, MediaConfig.Protocol.DASH), offlineMediaConfig.title))
        )
        // Offline mode is set after setMediaConfigs, because that call clears it.
        playbackManager.isOffline = true
    }

    /**
     * Loads the current item of the play list; it plays once ready if play() was called.
     */
    fun loadCurrentMedia() {
        // The old load and progress loop are cancelled, and the old playback and error are
        // cleared, before anything of the new item starts.
        loadJob?.cancel()
        stopProgressUpdates()
        playbackManager.playback = null
        lastError = null
        // An empty play list ends the call here, with the state already cleared and no log event.
        if (playbackManager.mediaConfigs.isEmpty()) return
        val mediaConfig = playbackManager.getCurrentMediaConfig()
        analytics.eventHandler.logEvent(LogEvent.PLAYBACK_BEGAN_PLAYER_LOADING, emptyMap())
        loadJob = scope.launch {
            when {
                // Offline mode is checked before the protocol. An HLS item takes its own path only
                // while isHlsEnabled is true; otherwise it goes the DASH licence way.
                playbackManager.isOffline -> offlinePlaybackUseCase.execute(Unit).collect(::handleResult)
                isHlsEnabled && mediaConfig.source.protocol == MediaConfig.Protocol.HLS ->
                    onlineHlsPlaybackUseCase.execute(Unit).collect(::handleResult)
                else -> {
                    val param = RequestFlagAndLicenseUseCase.Param(0L, ActionFlag.VALIDATE_LICENSE, flagContent, capability) {}
                    var validCapability: Capability? = null
                    requestFlagAndLicenseUseCase(param).collect { result ->
                        handleResult(result)
                        // Only a VALIDATE_LICENSE success that carries a Capability is kept, and
                        // the last one collected wins.
                        if (result is Result.Success && result.actionFlag == ActionFlag.VALIDATE_LICENSE) {
                            validCapability = result.data as? Capability
                        }
                    }
                    // Nothing is played unless this load's licence check passed.
                    val capability = validCapability ?: return@launch
                    // The manifest validation URL is worked out only after the licence check has
                    // passed.
                    val manifestValidationUrl = getManifestValidationUseCase(mediaConfig)
                    onlinePlaybackUseCase.execute(OnlinePlaybackUseCase.OnlinePlaybackParam(capability, manifestValidationUrl))
                        .collect(::handleResult)
                }
            }
        }
    }

    private fun handleResult(result: Result) {
        when (result) {
            is Result.Error -> onError(result.error)
            is Result.Success -> when (result.actionFlag) {
                // Unlike the other branches this is a hard cast: a non-null value of another type
                // throws ClassCastException, and null clears the stored flags.
                ActionFlag.GET_PLAYER_FLAGS -> flagContent = result.data as FlagContent?
                ActionFlag.VALIDATE_LICENSE -> (result.data as? Capability)?.let(::onCapability)
                // A manifest result needs no action here.
                ActionFlag.DOWNLOAD_MANIFEST -> Unit
                ActionFlag.GET_CONTENT_INFO -> (result.data as? Content)?.let { modelCallback?.onContentLoaded(it) }
                // Online and offline bundles both start through startBundle.
                ActionFlag.START_ONLINE, ActionFlag.START_OFFLINE -> (result.data as? MediaBundle)?.let(::startBundle)
            }
        }
    }

    private fun onCapability(capability: Capability) {
        // The capability is stored before analytics and the countdown use case see it.
        this.capability = capability
        analytics.eventHandler.analyticsManager.onLicenseTokenChanged(capability.licenseToken)
        countdownPlayerLicenseRemainingSecondsForRefreshUseCase(capability)
    }

    private fun onError(error: UniErrorEvent) {
        lastError = error
        // Logged with the error's toString under the ERROR property.
        analytics.eventHandler.logEvent(LogEvent.PLAYBACK_ERROR_OCCURRED, mapOf(LogProperty.ERROR.key to error.toString()))
        modelCallback?.onError(error)
    }

    /**
     * Hands a prepared item to the player core.
     */
    private fun startBundle(bundle: MediaBundle) {
        // Only online bundles bring qualities and a PSE config; any other bundle gets an empty
        // list and a default PseConfig.
        val qualities = (bundle as? MediaBundle.OnlineMediaBundle)?.manifest?.quality ?: emptyList()
        val pseConfig = (bundle as? MediaBundle.OnlineMediaBundle)?.pseConfig ?: PseConfig()
        playbackManager.playback = Playback(Playback.ContentParameter(qualities), Playback.SettingParameter(pseConfig))
        (bundle as? MediaBundle.OnlineMediaBundle)?.content?.let { modelCallback?.onContentLoaded(it) }
        // PSE_QUALITY is not a height, so it is turned into one: the highest height in PREMIUM
        // mode, otherwise the highest height that is not premium. For example, heights 1080, 720
        // and 480 with premium 1080 give 720 in STANDARD mode. A null quality or no match leaves
        // the quality unset.
        setQualityToPlaybackManagerWhenFirstLoadedUseCase()?.let { quality ->
            (if (quality == PSE_QUALITY) selectQualityUseCase.findPseQuality(pseConfig.mode == PseConfig.Mode.PREMIUM) else quality)
                ?.let { playerModel.setQuality(it) }
        }
        // playWhenReady, as set by earlier play or pause calls, decides whether the item starts by
        // itself once prepared.
        playerModel.setMediaBundle(context, bundle, playWhenReady)
        playerModel.prepare()
        analytics.eventHandler.logEvent(LogEvent.PLAYBACK_BEGAN_PLAYER_STARTUP_TIME, emptyMap())
        modelCallback?.onPlayerReady(playerModel.player, playWhenReady)
        // Progress runs from here until stop, a player error or the next load.
        startProgressUpdates()
        // Launched straight on scope rather than inside loadJob, so cancelling a later load does
        // not cancel it.
        scope.launch { thumbnails = createPlaybackSeekDataProviderUseCase() }
    }

    fun play() {
        analytics.eventHandler.logEvent(LogEvent.PLAY, emptyMap())
        // play logs first and then goes through startPlayback, which callers that should not log
        // call directly.
        startPlayback()
    }

    /**
     * Plays the prepared item (or the next one prepared).
     */
    fun startPlayback() {
        // Stored so that an item prepared later also starts by itself.
        playWhenReady = true
        playerModel.player.play()
        modelCallback?.onPlayingChanged(true)
    }

    fun pause() {
        analytics.eventHandler.logEvent(LogEvent.PAUSE, emptyMap())
        pauseForDialog()
    }

    /**
     * Pauses without a log event, while a dialog is up.
     */
    fun pauseForDialog() {
        // Cleared so that an item prepared later waits for play.
        playWhenReady = false
        playerModel.player.pause()
        modelCallback?.onPlayingChanged(false)
    }

    fun seekTo(position: Long) {
        analytics.eventHandler.logEvent(LogEvent.SEEK, mapOf(LogProperty.POSITION.key to position))
        // The seek events of a scrub are logged by beginSeek and endSeek instead of here.
        playerModel.seekTo(position)
    }

    fun beginSeek() {
        analytics.eventHandler.logEvent(LogEvent.VIDEO_SEEKING_BEGAN, emptyMap())
    }

    fun endSeek(position: Long) {
        // The seek is issued before the end event is logged.
        playerModel.seekTo(position)
        analytics.eventHandler.logEvent(LogEvent.VIDEO_SEEKING_ENDED, mapOf(LogProperty.POSITION.key to position))
    }

    /**
     * The duration of the prepared item in milliseconds, 0 while unknown.
     */
    fun getDuration(): Long = playerModel.player.duration.coerceAtLeast(0L)

    fun isLive(): Boolean = playerModel.player.isCurrentWindowLive()

    /**
     * Stops loading and playing; reset also drops the prepared item.
     */
    fun stop(reset: Boolean) {
        // The load is cancelled before the core stops, so no later result of it is handled.
        loadJob?.cancel()
        stopProgressUpdates()
        playWhenReady = false
        playerModel.player.stop(reset)
        modelCallback?.onPlayingChanged(false)
    }

    /**
     * Frees the player; it can't be used afterwards.
     */
    fun release() {
        // Stopping comes first, so the load and the progress loop end before the refresh manager,
        // the player core and the job are shut down.
        stop(true)
        licenseTokenRefreshManager.cancel()
        playerModel.player.release()
        job.cancel()
    }

    /**
     * Back to the quality the item's config asks for (no cap when none).
     */
    fun playDefaultQuality() {
        // Clearing the quality makes the first-load use case read the config's quality again; a
        // null from it becomes 0 for the player.
        playbackManager.currentQuality = null
        playerModel.setQuality(setQualityToPlaybackManagerWhenFirstLoadedUseCase() ?: 0)
    }

    /**
     * The subtitles of the prepared item, after the "off" item.
     */
    fun getSubtitles(): List<TrackInfo.Subtitle> =
        listOf(TrackInfo.Subtitle(context.getString(R.string.subtitle_off_item), null)) + playerModel.getSubtitleTracks()

    fun setSpeed(speed: Float) {
        playerModel.player.speed = speed
        analytics.eventHandler.logEvent(LogEvent.SPEED_SETTING_CHANGE, mapOf(LogProperty.SPEED.key to speed))
    }

    fun setRepeatEnabled(enabled: Boolean) {
        playerModel.player.enableRepeatMode(enabled)
        // Logged under a literal "loop" key rather than a LogProperty key.
        analytics.eventHandler.logEvent(LogEvent.LOOP_SETTING_CHANGE, mapOf("loop" to enabled))
    }

    /**
     * Applies the auto-repeat toggle.
     */
    fun applySettingValue(value: Boolean) = setRepeatEnabled(value)

    fun onSettingMenuExited() {
        // Analytics hears of the exit before the model callback does.
        analytics.onExitSettingMenu()
        modelCallback?.onSettingMenuExited()
    }

    fun getCurrentVolume(): Float = playerModel.player.volume

    private fun startProgressUpdates() {
        progressJob?.cancel()
        // The previous loop is cancelled first, so only one loop is kept; this one reports every
        // PROGRESS_INTERVAL_MS (1000 ms) while it is active.
        progressJob = scope.launch {
            while (isActive) {
                val player = playerModel.player
                // Reports the position, buffered position, duration (0 while unknown) and live
                // flag, in the order the callback takes them.
                modelCallback?.onProgressUpdate(player.currentPosition, player.bufferedPosition, getDuration(), isLive())
                delay(PROGRESS_INTERVAL_MS)
            }
        }
    }

    private fun stopProgressUpdates() {
        progressJob?.cancel()
        progressJob = null
    }

    companion object {
        /**
         * Equal to PSEConfigHelper.PSE_QUALITY; startBundle recognises the PSE option only while
         * the two stay equal.
         */
        private const val PSE_QUALITY = -720
        private const val PROGRESS_INTERVAL_MS = 1000L
    }
}
