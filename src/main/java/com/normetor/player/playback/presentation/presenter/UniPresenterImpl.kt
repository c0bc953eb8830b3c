/*
 * Presenter for the player view: it turns control taps, scrub gestures and settings choices into
 * calls on the current UniPlayerImpl, its playback manager, its player model and its analytics.
 * Most actions do nothing until onPlayerImplChanging has installed a player. That call also hooks
 * defaultPlayerCallback up to the player as its model callback. The settings button pauses
 * playback and records in resumeAfterSettings whether it was playing. It then sends option lists
 * either to a dialog listener or to the in-player panel. Choices come back through
 * handleDialogIntent, and dismiss intents call resetPendingState, which resumes playback only if
 * it was playing before.
 */
package com.normetor.player.playback.presentation.presenter

import android.content.Context
import android.util.Log

import androidx.core.content.edit

import com.normetor.player.common.presentation.model.log.LogEvent
import com.normetor.player.playback.R
import com.normetor.player.playback.domain.delegate.DefaultPlayerCallback
import com.normetor.player.playback.domain.delegate.DialogEventListener
import com.normetor.player.playback.domain.delegate.UniContract
import com.normetor.player.playback.domain.delegate.UniContract.View.ViewType
import com.normetor.player.playback.domain.delegate.UniProvider
import com.normetor.player.playback.domain.extension.toQualityItems
import com.normetor.ottfs.log.OttLog
import com.normetor.player.playback.domain.model.AudioTrackItem
import com.normetor.player.playback.domain.model.DialogEvent
import com.normetor.player.playback.domain.model.PseConfig
import com.normetor.player.playback.domain.model.PseConfirmDialogData
import com.normetor.player.playback.domain.model.SettingDialogData
import com.normetor.player.playback.domain.model.SettingItem
import com.normetor.player.playback.domain.model.SpeedItem
import com.normetor.player.playback.domain.model.SubtitleTrackItem
import com.normetor.player.playback.presentation.delegate.UserInterfaceButtonEventListener
import com.normetor.player.playback.presentation.dialog.setting.SettingDataItem
import com.normetor.player.playback.presentation.manager.AutoHideControlPanelController
import com.normetor.player.playback.presentation.manager.ControlPanelVisibilityManager
import com.normetor.player.playback.presentation.manager.ControlState
import com.normetor.player.playback.presentation.manager.ControlStateManager
import com.normetor.player.playback.presentation.manager.KeepScreenOnWrapper
import com.normetor.player.playback.presentation.manager.SettingItemHelper
import com.normetor.player.playback.presentation.model.InPlayerFunctionEvent
import com.normetor.player.playback.presentation.model.SettingOptionConfig
import com.normetor.player.playback.presentation.model.TrackInfo
import com.normetor.player.playback.presentation.model.internal.DialogIntent
import com.normetor.player.playback.presentation.model.internal.UniConfig
import com.normetor.player.playback.presentation.model.setting.SettingData
import com.normetor.player.playback.presentation.model.setting.SettingOption
import com.normetor.player.playback.presentation.panel.InPlayerSettingPanel
import com.normetor.player.playback.presentation.state.NormalControlState
import com.normetor.player.playback.presentation.state.type.PlayerControlStateType

import kotlin.math.max
import kotlin.math.min

/**
 * Acts both as the view's presenter and as the UniProvider that is handed to ControlStateManager
 * and DefaultPlayerCallback. Those helpers therefore read this object's state, such as playerImpl,
 * rather than holding their own copy. keepScreenOnWrapper may be null, and every use goes through
 * ?. so screen-on handling is then skipped.
 */
internal class UniPresenterImpl(
    val view: UniContract.View,
    private val settingItemHelper: SettingItemHelper,
    val keepScreenOnWrapper: KeepScreenOnWrapper?
) : UniContract.Presenter, UniProvider {

    /**
     * The player being driven, or null when none is attached. Each handler reads it once into a
     * local or through ?. so a null player turns the action into a no-op. Replace it through
     * onPlayerImplChanging rather than by assignment, because that method also moves the model
     * callback and resets the control state.
     */
    var playerImpl: UniPlayerImpl? = null
    /**
     * Passed unchanged into SettingDialogData when the settings dialog path is used. The in-player
     * panel path does not read it.
     */
    var settingOptionConfig = SettingOptionConfig()

    /**
     * Shares the same view as controlStateManager and defaultPlayerCallback, so visibility changes
     * made by either helper land on one set of widgets.
     */
    val controlPanelVisibilityManager = ControlPanelVisibilityManager(view)
    /**
     * Drives the init, normal, seek-mode and error control states that isControlState and
     * setControlState map ControlState values onto. It also owns the auto-hide timer that most
     * handlers restart.
     */
    val controlStateManager = ControlStateManager(
        view,
        this,
        AutoHideControlPanelController(view)
    )
    /**
     * Installed as the player's modelCallback by onPlayerImplChanging. Its own
     * dialogEventListener, not this class's field, receives the PSE confirm event in
     * handleDialogIntent.
     */
    val defaultPlayerCallback = DefaultPlayerCallback(
        view,
        this,
        keepScreenOnWrapper,
        controlPanelVisibilityManager
    )

    /**
     * Last state stored by setPlayerControlState. It starts at INIT, which is the only state from
     * which moving to READY enables the controls.
     */
    private var playerControlState = PlayerControlStateType.INIT

    /**
     * When set, the settings button sends a SettingDialogEvent to this listener. When it is null,
     * the button opens the in-player function panel instead.
     */
    var dialogEventListener: DialogEventListener? = null

    /**
     * Holds three states: null means no play state has been recorded yet, and true or false is
     * playWhenReady as it was when a dialog first paused playback. Writers only fill it while it
     * is null, so a second dialog opened before dismissal keeps the original value.
     * resetPendingState reads it and then clears it.
     */
    var resumeAfterSettings: Boolean? = null

    var pendingFlag: Boolean? = null

    /**
     * Told about user interaction after most taps; see the check at the end of handleViewAction.
     */
    var userInterfaceButtonListener: UserInterfaceButtonEventListener? = null

    /**
     * Dispatches one view tap; a null type falls to else and only the trailing auto-hide restart
     * and interaction report run. Every branch that touches the player goes through the local
     * copy, so a null playerImpl skips the playback work.
     */
    override fun handleViewAction(type: ViewType?) {
        val localPlayerImpl = playerImpl

        when (type) {
            ViewType.PLAY_BUTTON -> {
                localPlayerImpl?.play()
            }
            ViewType.PAUSE_BUTTON -> {
                localPlayerImpl?.pause()
            }
            ViewType.REPLAY_BUTTON -> {
                localPlayerImpl?.run {
                    // Seeks the model to the start before calling play, so replay after the end
                    // always begins at position 0.
                    playerModel.seekTo(0L)
                    play()
                }

            }
            ViewType.PREVIOUS_BUTTON -> {
                localPlayerImpl?.let { playerImpl ->
                    val playbackManager = playerImpl.playbackManager

                    // Analytics session is closed and reopened so the previous episode is counted
                    // as a new session. The current quality is copied from the outgoing media
                    // config so the next load keeps it.
                    if (playbackManager.hasPrevious()) {
                        val analytics = playerImpl.analytics

                        if (playbackManager.hasPrevious()) {
                            OttLog.logger.debug("PaaSLogger", "onPlayPreviousEpisode()")

                            analytics.eventHandler.logEvent(LogEvent.PREVIOUS_EPISODE, emptyMap())

                            analytics.endSession()
                            analytics.startSession()
                            playbackManager.currentQuality = playbackManager.getCurrentMediaConfig().quality
                            // The index is decremented and then clamped at 0. For example, from
                            // index 0 it would become -1 and is reset to 0, so loadCurrentMedia
                            // reloads the first item.
                            playbackManager.currentIndex -= 1
                            if (playbackManager.currentIndex < 0) {
                                playbackManager.currentIndex = 0
                            }
                            playerImpl.loadCurrentMedia()
                        }

                        // Reported to modelCallback after the reload, whenever hasPrevious was
                        // true on entry.
                        playerImpl.modelCallback?.onPreviousEpisode()
                    }
                }
            }
            ViewType.NEXT_BUTTON -> {
                localPlayerImpl?.let { playerImpl ->
                    val playbackManager = playerImpl.playbackManager

                    if (playbackManager.hasNext()) {
                        val analytics = playerImpl.analytics

                        if (playbackManager.hasNext()) {
                            OttLog.logger.debug("PaaSLogger", "onPlayNextEpisode()")

                            analytics.eventHandler.logEvent(LogEvent.NEXT_EPISODE, emptyMap())

                            analytics.endSession()
                            analytics.startSession()
                            playbackManager.currentQuality = playbackManager.getCurrentMediaConfig().quality
                            // The index is clamped to lastIndex, or to 0 when mediaConfigs is
                            // empty and lastIndex is -1. For example, with three configs at index
                            // 2 it becomes 3 and is clamped back to 2.
                            playbackManager.currentIndex += 1

                            if (playbackManager.currentIndex > (playbackManager.mediaConfigs.lastIndex).let { if (it < 0) 0 else it}) {
                                playbackManager.currentIndex = (playbackManager.mediaConfigs.lastIndex).let { if (it < 0) 0 else it}
                            }

                            playerImpl.loadCurrentMedia()
                        }

                        playerImpl.modelCallback?.onNextEpisode()
                    }
                }
            }
            ViewType.REWIND_BUTTON -> {
               localPlayerImpl?.run {
                   analytics.onRewindPlayback()
                   // Target is currentPosition minus 10_000, floored at 0. For example, a position
                   // of 4_000 seeks to 0 and a position of 25_000 seeks to 15_000.
                   seekTo(max(playerModel.player.currentPosition - 10_000L, 0L))
               }
            }
            ViewType.FORWARD_BUTTON -> {
                localPlayerImpl?.let { playerImpl ->
                    playerImpl.analytics.onForwardPlayback()

                    // Target is currentPosition plus 10_000, capped at getDuration. For example, a
                    // position of 55_000 with a duration of 60_000 gives 60_000.
                    playerImpl.playerModel.player.let { player ->
                        val newPosition = min(
                            player.currentPosition + 10_000L,
                            playerImpl.getDuration()
                        )

                        // The seek is bracketed by beginSeek and endSeek. In between,
                        // modelCallback gets a progress update that already shows the new
                        // position, with the current buffered position, duration and live flag.
                        playerImpl.beginSeek()
                        val bufferedPosition = player.bufferedPosition
                        val duration = playerImpl.getDuration()
                        val isLive = playerImpl.isLive()
                        playerImpl.modelCallback?.onProgressUpdate(
                            newPosition,
                            bufferedPosition,
                            duration,
                            isLive
                        )

                        playerImpl.endSeek(newPosition)
                    }
                }
            }
            ViewType.SETTING_BUTTON -> {
                // This is the only branch that reports interaction before acting; the check at the
                // end of the method skips SETTING_BUTTON so the tap is not reported twice.
                userInterfaceButtonListener?.onInteraction()
                localPlayerImpl?.let { playerImpl ->
                    val localPlayerModel = playerImpl.playerModel
                    val localPlaybackManager = playerImpl.playbackManager
                    val localMediaPlayer = localPlayerModel.player

                    // Records the play state only if no earlier dialog did, then pauses so the
                    // video waits while options are chosen.
                    if (resumeAfterSettings == null) resumeAfterSettings = playerImpl.playWhenReady
                    playerImpl.pauseForDialog()

                    // The block after ?: builds the in-player panel instead. It runs when this run
                    // block yields null, which includes dialogEventListener being unset.
                    dialogEventListener?.run {
                        val context = view.getContext()
                        val options = settingOptionConfig
                        // Picks one of two string resources depending on whether the playback's
                        // PSE config mode is PREMIUM. Any other or missing mode takes the second
                        // one.
                        val pseModeText = if (localPlaybackManager.playback?.settingParameter?.pseConfig?.mode == PseConfig.Mode.PREMIUM) {
                            view.getContext().getString(2131952240)
                        } else {
                            view.getContext().getString(2131952241)
                        }
                        // Quality items come from the playback's content parameters, with
                        // currentQuality marked. Missing parameters give an empty list.
                        val qualityItems = (localPlaybackManager.playback?.contentParameter?.qualities ?: emptyList())
                            .toQualityItems(localPlaybackManager.currentQuality)
                        val settingItems = UniConfig.createSettingItems(context, localMediaPlayer.isCurrentWindowDynamic())
                        val isLive = localMediaPlayer.isCurrentWindowLive()
                        val currentSpeed = localMediaPlayer.speed
                        // Live windows get no speed choices. Otherwise each entry of
                        // SettingDialogData.speedOptions is marked selected when it equals the
                        // player's current speed exactly.
                        val speedItems = if (!isLive) {
                            SettingDialogData.speedOptions.map { speed -> SpeedItem(speed, speed == currentSpeed) }
                        } else {
                            emptyList()
                        }
                        // Audio track names are sorted. A track is marked selected only on an
                        // exact, case-sensitive match with the player's current audio track.
                        val audioTrackNames = localPlayerModel.getAudioTracks().sorted()
                        val currentAudioTrack = localMediaPlayer.currentAudioTrack
                        val audioTracks = audioTrackNames.map { name ->
                            AudioTrackItem(
                                name,
                                currentAudioTrack.equals(name, ignoreCase = false)
                            )
                        }
                        val subtitleTracks = playerImpl.getSubtitles()
                        val localSubtitle = localPlayerModel.getCurrentSubtitle()
                        val subtitles = subtitleTracks.map {
                            val name = it.name
                            val id = it.id
                            // A subtitle is selected when its name matches the current subtitle.
                            // With no current subtitle, the entry whose name equals the
                            // subtitle_off_item string is selected instead.
                            val isSelected = localSubtitle?.name.equals(name, ignoreCase = false) ||
                                (localSubtitle == null && it.name == context.getString(R.string.subtitle_off_item))

                            SubtitleTrackItem(name, id, isSelected)
                        }

                        // All lists go to the listener in one SettingDialogData, together with
                        // settingOptionConfig and the PSE mode text.
                        onDialogEvent(
                            DialogEvent.SettingDialogEvent(
                                SettingDialogData(
                                    qualityItems,
                                    settingItems,
                                    speedItems,
                                    audioTracks,
                                    subtitles,
                                    options,
                                    pseModeText
                                )
                            )
                        )
                    } ?: run {
                        // Builds the same lists as the dialog path, except that speeds come from
                        // SettingData.speedOptions and the config and PSE text are left out.
                        if (resumeAfterSettings == null) resumeAfterSettings = playerImpl.playWhenReady

                        val context = view.getContext()
                        val qualityItems = (localPlaybackManager.playback?.contentParameter?.qualities ?: emptyList())
                            .toQualityItems(localPlaybackManager.currentQuality)
                        val settingItems = UniConfig.createSettingItems(context, localMediaPlayer.isCurrentWindowDynamic())
                        val isLive = localMediaPlayer.isCurrentWindowLive()
                        val currentSpeed = localMediaPlayer.speed
                        val speedItems = if (!isLive) {
                            SettingData.speedOptions.map { speed -> SpeedItem(speed, speed == currentSpeed) }
                        } else {
                            emptyList()
                        }
                        val audioTrackNames = localPlayerModel.getAudioTracks().sorted()
                        val currentAudioTrack = localMediaPlayer.currentAudioTrack
                        val audioTracks = audioTrackNames.map { name ->
                            AudioTrackItem(
                                name,
                                currentAudioTrack.equals(name, ignoreCase = false)
                            )
                        }
                        val subtitleTracks = playerImpl.getSubtitles()
                        val localSubtitle = localPlayerModel.getCurrentSubtitle()
                        val subtitles = subtitleTracks.map {
                            val name = it.name
                            val id = it.id
                            val isSelected = localSubtitle?.name.equals(name, ignoreCase = false) ||
                                (localSubtitle == null && it.name == context.getString(R.string.subtitle_off_item))

                            SubtitleTrackItem(name, id, isSelected)
                        }

                        // Shows the options in the in-player function panel.
                        view.showFunctionPanel(
                            InPlayerFunctionEvent.SettingEvent(
                                SettingData(
                                    qualityItems,
                                    settingItems,
                                    speedItems,
                                    audioTracks,
                                    subtitles
                                )
                            )
                        )

                        // Only this panel path reports entering the settings menu to analytics.
                        playerImpl.analytics.onEnterSettingMenu()
                    }
                }
            }
            ViewType.FULL_SCREEN_BUTTON, ViewType.SMALL_SCREEN_BUTTON -> {
                view.toggleFullScreen()
            }
            ViewType.FIRST_LOGO, ViewType.SECOND_LOGO, ViewType.THIRD_LOGO -> {
               // Logo taps toggle the control panel only in the normal control state. In any other
               // state the tap changes nothing here.
               if (controlStateManager.currentState is NormalControlState) {
                   controlStateManager.view.run {
                       setControlPanelVisibility(!isControlPanelVisible())
                   }

                   controlStateManager.restartAutoHide()
               }
            }
            ViewType.KKTV_PHOTO -> {
                localPlayerImpl?.run {
                    // Only for non-live content, the model is prepared and playback started. These
                    // calls go through the playerImpl field again rather than the local copy.
                    if (!isLive()) {
                        playerImpl?.playerModel?.prepare()
                        playerImpl?.startPlayback()
                    }
                }
            }
            else -> Unit
        }

        // Runs for every tap type, including a null type, after the branch above.
        controlStateManager.restartAutoHide()

        // Taps on the control panel itself are not reported as user interaction. The settings
        // button has already reported its tap above.
        if (type != ViewType.KKS_CONTROL_PANEL && type != ViewType.SETTING_BUTTON) {
            userInterfaceButtonListener?.onInteraction()
        }
    }

    /**
     * Called by each menu or confirm dismissal. It resumes only when the recorded state is true,
     * so playback paused before the dialog opened stays paused. Clearing the field lets the next
     * dialog record a fresh state.
     */
    fun resetPendingState() {
        // Resume to playing state if it was playing before entered setting
        if (resumeAfterSettings == true) {
            playerImpl?.play()
        }

        resumeAfterSettings = null
    }

    /**
     * Scrubbing enters seek mode at the scrub position. onScrubMove updates progress only while
     * that state holds, and onProgressChanged leaves it.
     */
    override fun onScrubStart(position: Long) {
        controlStateManager.run {
            changeState(
                seekModeControlState,
                position
            )
        }
    }

    override fun onScrubMove(position: Long) {
        controlStateManager.run {
            val localPlayer = player

            // Progress is redrawn only with a player attached and while still in seek mode, using
            // the scrub position with the player's duration, buffered position and live flag.
            if (localPlayer != null && currentState == seekModeControlState) {
                val duration = localPlayer.getDuration()
                view.updateProgress(
                    position,
                    duration,
                    localPlayer.playerModel.player.bufferedPosition,
                    localPlayer.isLive()
                )
            }
        }
    }

    /**
     * Returns the control state to normal with the final scrub position.
     */
    override fun onProgressChanged(position: Long) {
        controlStateManager.run { changeState(normalControlState, position) }
    }

    /**
     * Handles results sent back from the settings, info, error and PSE confirm dialogs.
     */
    fun handleDialogIntent(intent: DialogIntent) {
        when (intent) {
            is DialogIntent.UpdateSettings -> {
                saveSettings(intent.settings)
            }

            is DialogIntent.OnSettingConfirm -> {
                val item = intent.item
                val message = "onSettingItemClick() item: $item"
                // The message is logged only when the PartyBoy tag is loggable at DEBUG.
                if (Log.isLoggable("PartyBoy", Log.DEBUG)) {
                    Log.i("UniPresenterImpl", message)
                }

                playerImpl?.let { playerImpl ->
                    val localPlaybackManager = playerImpl.playbackManager
                    val localMediaPlayer = playerImpl.playerModel.player

                    // According to the item to do the action
                    when (item) {
                        is SettingDataItem.QualityItem -> {
                            val newQuality = item.quality
                            val oldQuality = localPlaybackManager.currentQuality

                            // Work runs when no quality was stored yet or when the quality
                            // changed. Choosing the current quality again skips straight to
                            // onSettingItemApplied.
                            if (oldQuality == null || newQuality != oldQuality) {
                                // Switching between PSE and a fixed quality needs the confirm dialog first
                                val isPseConfirmRequired = if (oldQuality != null && oldQuality * newQuality < 0) {
                                    // The confirm is required only when old and new have opposite
                                    // signs, so their product is negative. For example, old 720
                                    // and new -720 gives a negative product with isCastingPse
                                    // true. Old -720 and new 1080 asks with isCastingPse false.
                                    // Old 480 and new 720 gives a positive product and no confirm.
                                    // A null old quality or a zero on either side never asks.
                                    val isCastingPse = newQuality < 0
                                    // Position is sent only for non-live windows. Live content
                                    // passes null.
                                    val currentPosition = if (!localMediaPlayer.isCurrentWindowLive()) {
                                        localMediaPlayer.currentPosition
                                    } else {
                                        null
                                    }

                                    // Pauses before the confirm dialog appears, recording the play
                                    // state only if nothing recorded it earlier.
                                    // OnPseConfirmMenuDismiss later calls resetPendingState, which
                                    // resumes from it.
                                    this.playerImpl?.let { localPlayerImpl ->
                                        // Save resume state when it's the first event received
                                        if (resumeAfterSettings == null) {
                                            resumeAfterSettings = localPlayerImpl.playWhenReady
                                        }

                                        localPlayerImpl.pauseForDialog()
                                    }

                                    // The confirm data carries the direction, target quality,
                                    // position and PSE mode. It goes to defaultPlayerCallback's
                                    // listener.
                                    defaultPlayerCallback.dialogEventListener?.onDialogEvent(
                                        DialogEvent.PseConfirmEvent(
                                            PseConfirmDialogData(
                                                isCastingPse,
                                                newQuality,
                                                currentPosition,
                                                this.playerImpl?.playbackManager?.playback?.settingParameter?.pseConfig?.mode
                                            )
                                        )
                                    )

                                    true
                                } else {
                                    false
                                }

                                // On the confirm path the method returns here, so currentQuality
                                // is left unchanged and onSettingItemApplied is not called.
                                if (isPseConfirmRequired) {
                                    return
                                }

                                // This runs after the early return, so analytics and the stored
                                // media config record only a quality that is actually applied.
                                onQualitySelectedFromSettingDialog(newQuality)

                                // currentQuality is stored before the PSE value is resolved. If
                                // findPseQuality returns null, the stored value changes but the
                                // model's quality does not.
                                localPlaybackManager.currentQuality = newQuality
                                // A missing PSE config counts as STANDARD.
                                val pseMode = localPlaybackManager.playback?.settingParameter?.pseConfig?.mode
                                    ?: PseConfig.Mode.STANDARD

                                // -720 stands for the PSE quality option
                                val quality = if (newQuality == -720) {
                                    // The premium flag passed to findPseQuality follows the PSE
                                    // mode: STANDARD passes false and PREMIUM passes true.
                                    when (pseMode) {
                                        PseConfig.Mode.STANDARD -> playerImpl.selectQualityUseCase.findPseQuality(false)
                                        PseConfig.Mode.PREMIUM -> playerImpl.selectQualityUseCase.findPseQuality(true)
                                    }
                                } else {
                                    newQuality
                                }

                                quality?.let {
                                    // Normal quality changes
                                    playerImpl.playerModel.setQuality(it)
                                }
                            }

                            // Runs after any quality choice that did not need the confirm,
                            // including a choice of the current quality.
                            settingItemHelper.onSettingItemApplied(this, playerImpl)
                        }

                        is SettingDataItem.SpeedItem -> {
                            // Speed, audio and subtitle choices each apply to the player, and
                            // audio and subtitle are also reported to analytics. Then each one
                            // calls onSettingItemApplied, as quality does.
                            playerImpl.run {
                                setSpeed(
                                    item.speed
                                )
                            }

                            settingItemHelper.onSettingItemApplied(this, playerImpl)

                        }
                        is SettingDataItem.AudioTrackItem -> {
                            playerImpl.run {
                                // The chosen track name is passed to the model as given.
                                playerModel.setAudioTrack(item.audioTrack)

                                analytics.run {
                                    onAudioTrackSettingChange(item.audioTrack)
                                }
                            }

                            settingItemHelper.onSettingItemApplied(this, playerImpl)
                        }
                        is SettingDataItem.SubtitleTrackItem -> {
                            playerImpl.run {
                                playerModel.apply {
                                    // The track id and label are wrapped in a TrackInfo.Subtitle
                                    // before setting, and analytics receives the track id alone.
                                    val trackInfo = TrackInfo.Subtitle(item.subtitleTrack, item.subtitleLabel)
                                    setSubtitle(trackInfo)
                                }

                                analytics.run {
                                    onSubtitleSettingChange(item.subtitleTrack)
                                }
                            }

                            settingItemHelper.onSettingItemApplied(this, playerImpl)
                        }
                        else -> Unit
                    }
                }
            }

            is DialogIntent.OnSettingMenuDismiss -> {
                // Dismissing the settings menu resumes playback if needed and reports leaving the
                // menu to analytics.
                resetPendingState()

                playerImpl?.let { playerImpl ->
                    playerImpl.analytics.onExitSettingMenu()
                }
            }

            is DialogIntent.OnInfoMenuDismiss -> {
                resetPendingState()
            }
            is DialogIntent.OnErrorMenuDismiss -> {
                // Dismissing the error menu toggles full screen, the same action as the full
                // screen buttons.
                view.toggleFullScreen()
            }
            is DialogIntent.OnPseConfirmMenuDismiss -> {
                resetPendingState()
            }
            is DialogIntent.PlayDefaultQuality -> {
                // The control state is reset to INIT before the default quality plays. Afterwards
                // the resulting currentQuality is written into the media config at the current
                // index.
                playerImpl?.let {
                    setControlState(ControlState.INIT)
                    it.playDefaultQuality()

                    playerImpl?.let { localPlayerImpl ->
                        val quality = it.playbackManager.currentQuality
                        val playbackManager = localPlayerImpl.playbackManager
                        val mediaConfig = playbackManager.getCurrentMediaConfig().copy(quality = quality)
                        val mediaConfigs = playbackManager.mediaConfigs

                        // The write happens only when the index lies inside mediaConfigs. An empty
                        // list or an out-of-range index leaves the list unchanged.
                        if (mediaConfigs.isNotEmpty()) {
                            val index = playbackManager.currentIndex
                            if (index >= 0 && index < mediaConfigs.size) {
                                mediaConfigs[index] = mediaConfig
                            }
                        }
                    }
                }
            }
            is DialogIntent.OnRepeatEnabled -> {
                playerImpl?.setRepeatEnabled(intent.isEnabled)
            }

            is DialogIntent.OnPseReload -> {
                // Only fetches the current media config. A thrown exception is swallowed, so this
                // intent never fails outward.
                playerImpl?.run {
                    try {
                        playbackManager.getCurrentMediaConfig()
                    } catch (exception: Exception) {
                        // Nothing to reload without a current media config
                    }
                }
            }
        }
    }

    /**
     * Reports the choice to analytics, then stores the quality in the current media config, so the
     * setting is remembered for that item.
     */
    private fun onQualitySelectedFromSettingDialog(quality: Int) {
        playerImpl?.let { playerImpl ->
            val analytics = playerImpl.analytics
            // Only renditions no taller than the chosen value are kept. For example, heights 360,
            // 720 and 1080 with quality 720 keep 360 and 720, giving minHeight 360 and maxHeight
            // 720.
            val qualitys = playerImpl.playerModel.getQualities().filter { it.resolution.height <= quality }

            // An empty filtered list reports 0 for every integer bound and 0.0f for both frame
            // rates.
            val minHeight = qualitys.minOfOrNull { it.resolution.height } ?: 0
            val maxHeight = qualitys.maxOfOrNull { it.resolution.height } ?: 0

            val minWidth = qualitys.minOfOrNull { it.resolution.width } ?: 0
            val maxWidth = qualitys.maxOfOrNull { it.resolution.width } ?: 0

            val minBitrate = qualitys.minOfOrNull { it.bitrate } ?: 0
            val maxBitrate = qualitys.maxOfOrNull { it.bitrate } ?: 0

            val minFrameRate = qualitys.minOfOrNull { it.frameRate } ?: 0.0f
            val maxFrameRate = qualitys.maxOfOrNull { it.frameRate } ?: 0.0f
            // A non-PSE name is the tallest kept height, not the chosen value. For example,
            // choosing 800 from heights 360 and 720 reports "720".
            val qualityName = if (quality == -720) "PSE" else maxHeight.toString()

            analytics.onQualitySettingChange(
                minHeight,
                maxHeight,
                minWidth,
                maxWidth,
                minBitrate,
                maxBitrate,
                minFrameRate,
                maxFrameRate,
                qualityName
            )
        }

        playerImpl?.let { playerImpl ->
            val playbackManager = playerImpl.playbackManager
            // The config is copied with the new quality and written back only when currentIndex
            // lies inside mediaConfigs.
            val mediaConfig = playbackManager.getCurrentMediaConfig().copy(quality = quality)
            val mediaConfigs = playbackManager.mediaConfigs

            if (mediaConfigs.isNotEmpty()) {
                val index = playbackManager.currentIndex
                if (index >= 0 && index < mediaConfigs.size) {
                    mediaConfigs[index] = mediaConfig
                }
            }
        }
    }

    /**
     * Turns screen-on keeping on, shows the playing state, and sets the mid control panel state to
     * false through updatePanelVisibility.
     */
    fun showControlPanel() {
        keepScreenOnWrapper?.onKeepScreenOnChanged(true)
        view.updatePlayingState(true)
        updatePanelVisibility(false)
    }

    /**
     * The type is fixed to MID_CONTROL_PANEL, which falls to the else branch. The view state set
     * is therefore isVisible.
     */
    fun updatePanelVisibility(isVisible: Boolean) {
        val type = ViewType.MID_CONTROL_PANEL
        val localPlayerImpl = playerImpl

        controlPanelVisibilityManager.view.setViewState(
            type,
            when (type) {
                ViewType.PLAY_BUTTON -> localPlayerImpl != null && !localPlayerImpl.playerModel.player.isPlaying()
                ViewType.PAUSE_BUTTON -> localPlayerImpl?.playerModel?.player?.isPlaying() ?: false
                ViewType.PREVIOUS_BUTTON -> localPlayerImpl?.playbackManager?.hasPrevious() ?: false
                ViewType.NEXT_BUTTON -> localPlayerImpl?.playbackManager?.hasNext() ?: false
                else -> isVisible
            }
        )
    }

    /**
     * Compares the manager's current state object with the one mapped to the given ControlState.
     * For example, SEEK is true only while seekModeControlState is current.
     */
    fun isControlState(state: ControlState) = controlStateManager.run {
        when (state) {
            ControlState.INIT -> currentState == initControlState
            ControlState.NORMAL -> currentState == normalControlState
            ControlState.SEEK -> currentState == seekModeControlState
            ControlState.ERROR -> currentState == errorControlState
        }
    }

    /**
     * Every target state is entered with Long.MAX_VALUE as the position argument.
     */
    fun setControlState(state: ControlState) {
        controlStateManager.run {
            when (state) {
                ControlState.INIT -> changeState(initControlState, Long.MAX_VALUE)
                ControlState.NORMAL -> changeState(normalControlState, Long.MAX_VALUE)
                ControlState.SEEK -> changeState(seekModeControlState, Long.MAX_VALUE)
                ControlState.ERROR -> changeState(errorControlState, Long.MAX_VALUE)
            }
        }
    }

    fun setPlayerControlState(state: PlayerControlStateType) {
        // The auto-hide timer restarts even when the state does not change.
        controlStateManager.restartAutoHide()

        // Setting the same state again only logs and returns, so the READY handling below cannot
        // run twice in a row.
        if (playerControlState == state) {
            OttLog.logger.debug("UniPresenterImpl", "Original player control state is same as new control state ${playerControlState.name}.")

            return
        }

        // Only the move from INIT to READY sets next and previous availability from the playlist
        // and enables the controls. A missing player disables both buttons. A move to READY from
        // any other state just records it.
        if (state == PlayerControlStateType.READY) {
            if (playerControlState == PlayerControlStateType.INIT) {
                view.run {
                    setViewState(ViewType.NEXT_BUTTON, playerImpl?.playbackManager?.hasNext() ?: false)
                    setViewState(ViewType.PREVIOUS_BUTTON, playerImpl?.playbackManager?.hasPrevious() ?: false)
                    setControlsEnabled(true)
                }
            }
        }

        // Stored last, so the INIT check above sees the old state.
        playerControlState = state
        OttLog.logger.debug("UniPresenterImpl", "playerControlState is going to: ${state.name}")
    }

    /**
     * A new player for the view (null detaches): it reports to this presenter and plays on the
     * view's surface.
     */
    fun onPlayerImplChanging(newImpl: UniPlayerImpl?) {
        // The outgoing player loses its callback first, so it no longer reports through
        // defaultPlayerCallback once it is replaced.
        playerImpl?.modelCallback = null
        playerImpl = newImpl
        // The control state returns to INIT for every change, including detaching with null.
        setControlState(ControlState.INIT)
        newImpl?.let {
            // The new player reports through defaultPlayerCallback, and its player is attached to
            // the view with its current playWhenReady.
            it.modelCallback = defaultPlayerCallback
            view.attachPlayer(it.playerModel.player, it.playWhenReady)
        }
    }

    /**
     * An option chosen in the in-player setting panel, applied as the same choice in the setting
     * dialog would be.
     */
    fun handleSettingOption(option: SettingOption) {
        // Nothing happens without a player, or when the option cannot be turned into an item.
        val localPlayerImpl = playerImpl ?: return
        // Each option is matched back by its title. Quality compares the title with qualityLabel
        // for each content quality. Speed parses the title, so "1.5" becomes 1.5f while a
        // non-numeric title gives null. Audio uses the title as the track name. Subtitle matches a
        // subtitle's name.
        val item = when (option.type) {
            SettingOption.Type.QUALITY -> (localPlayerImpl.playbackManager.playback?.contentParameter?.qualities ?: emptyList())
                .firstOrNull { InPlayerSettingPanel.qualityLabel(view.getContext(), it) == option.title }
                ?.let { SettingDataItem.QualityItem(it, option.title, option.isSelected, false) }
            SettingOption.Type.SPEED -> option.title.toFloatOrNull()
                ?.let { SettingDataItem.SpeedItem(it, option.title, option.isSelected, false) }
            SettingOption.Type.AUDIO -> SettingDataItem.AudioTrackItem(option.title, option.title, option.isSelected, false)
            SettingOption.Type.SUBTITLE -> localPlayerImpl.getSubtitles().firstOrNull { it.name == option.title }
                ?.let { SettingDataItem.SubtitleTrackItem(it.name, it.id, option.title, option.isSelected, false) }
        } ?: return
        // It then goes through the same confirm handling as a dialog choice, so a PSE switch made
        // from the panel also asks for confirmation.
        handleDialogIntent(DialogIntent.OnSettingConfirm(item))
    }

    /**
     * Writes each AUTO_PLAY or AUTO_REPEAT item's isOn into UniConfig's preferences as its own
     * edit. An empty list writes nothing, and a repeated type ends with the last value.
     */
    fun saveSettings(settings: List<SettingItem>) {
        val context = view.getContext()

        settings.forEach {
            val localConfig = UniConfig
            val item = it

            when (item.type) {
                SettingItem.Type.AUTO_PLAY -> {
                    val localContext: Context = context
                    val value = item.isOn
                    // androidx edit with no commit argument applies the change asynchronously.
                    localConfig.getPreferences(localContext).run {
                        edit {
                            putBoolean("key_auto_play", value)
                        }
                    }
                }

                SettingItem.Type.AUTO_REPEAT -> {
                    val autoReplay = item.isOn
                    localConfig.getPreferences(context).run {
                        edit {
                            putBoolean("key_auto_replay", autoReplay)
                        }
                    }
                }
            }
        }
    }
}
