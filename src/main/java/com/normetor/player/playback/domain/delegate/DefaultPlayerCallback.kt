/*
 * Turns player events into presenter state and view updates. Readiness sets the control state to
 * NORMAL and the player control state to READY, and episode switches reset the control state to
 * INIT. Errors set it to ERROR, show the control panel and open an error panel. Playing changes
 * also drive the keep-screen-on wrapper when one is given. The dialog listener is only stored here
 * and exposed for other code to read.
 */
package com.normetor.player.playback.domain.delegate

import com.normetor.ottfs.player.BVPlayer
import com.normetor.player.playback.domain.model.Content
import com.normetor.player.playback.presentation.error.UniErrorEvent
import com.normetor.player.playback.presentation.manager.ControlPanelVisibilityManager
import com.normetor.player.playback.presentation.manager.ControlState
import com.normetor.player.playback.presentation.manager.KeepScreenOnWrapper
import com.normetor.player.playback.presentation.model.InPlayerFunctionEvent
import com.normetor.player.playback.presentation.presenter.UniPresenterImpl
import com.normetor.player.playback.presentation.state.type.PlayerControlStateType

/**
 * Shows what the player reports on the player view.
 */
internal class DefaultPlayerCallback(
    private val view: UniContract.View,
    private val presenter: UniPresenterImpl,
    private val keepScreenOnWrapper: KeepScreenOnWrapper?,
    private val controlPanelVisibilityManager: ControlPanelVisibilityManager
) : ModelCallback {

    /**
     * Read through dialogEventListener; nothing in this class invokes it.
     */
    private var listener: DialogEventListener? = null

    val dialogEventListener: DialogEventListener?
        get() = listener

    fun setDialogEventListener(dialogEventListener: DialogEventListener?) {
        listener = dialogEventListener
    }

    override fun onPlayerReady(player: BVPlayer, autoPlay: Boolean) {
        presenter.setControlState(ControlState.NORMAL)
        presenter.setPlayerControlState(PlayerControlStateType.READY)
    }

    override fun onContentLoaded(content: Content) {
        view.updateContent(content)
    }

    override fun onPlayingChanged(isPlaying: Boolean) {
        view.updatePlayingState(isPlaying)
        keepScreenOnWrapper?.onKeepScreenOnChanged(isPlaying)
    }

    override fun onProgressUpdate(position: Long, bufferedPosition: Long, duration: Long, isLive: Boolean) {
        // While the time bar is scrubbed it shows the scrub position, not the player's.
        if (presenter.isControlState(ControlState.SEEK)) return
        // The view takes duration before bufferedPosition, and isLive fills its reset parameter,
        // so the argument order differs from the callback's.
        view.updateProgress(position, duration, bufferedPosition, isLive)
    }

    override fun onPreviousEpisode() {
        presenter.setControlState(ControlState.INIT)
    }

    override fun onNextEpisode() {
        presenter.setControlState(ControlState.INIT)
    }

    override fun onVolumeChanged() {
        // Without a player impl the volume counts as 0F, so the mute icon shows muted.
        view.setMuteIcon((presenter.playerImpl?.getCurrentVolume() ?: 0F) == 0F)
    }

    override fun onSettingMenuExited() {
        presenter.resetPendingState()
    }

    override fun onError(error: UniErrorEvent) {
        presenter.setControlState(ControlState.ERROR)
        // The control panel is forced visible before the error panel opens, whatever its
        // visibility was.
        controlPanelVisibilityManager.view.setControlPanelVisibility(true)
        view.showFunctionPanel(InPlayerFunctionEvent.ErrorEvent(error))
    }
}
