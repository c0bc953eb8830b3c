package com.normetor.player.playback.presentation.manager

import com.normetor.player.playback.domain.delegate.UniContract
import com.normetor.player.playback.presentation.presenter.UniPlayerImpl
import com.normetor.player.playback.presentation.presenter.UniPresenterImpl
import com.normetor.player.playback.presentation.state.ControlPanelState
import com.normetor.player.playback.presentation.state.ErrorControlState
import com.normetor.player.playback.presentation.state.InitControlState
import com.normetor.player.playback.presentation.state.NormalControlState
import com.normetor.player.playback.presentation.state.SeekModeControlState

/**
 * The control panel's state: loading, normal, seeking or failed.
 */
internal class ControlStateManager(
    val view: UniContract.View,
    private val presenter: UniPresenterImpl,
    private val autoHideController: AutoHideControlPanelController
) {
    val initControlState = InitControlState()
    val normalControlState = NormalControlState()
    val seekModeControlState = SeekModeControlState()
    val errorControlState = ErrorControlState()

    var currentState: ControlPanelState = initControlState
        private set

    val player: UniPlayerImpl?
        get() = presenter.playerImpl

    /**
     * position is where a seek ends (normal state) or starts (seek state); Long.MAX_VALUE for none.
     */
    fun changeState(state: ControlPanelState, position: Long) {
        currentState = state
        state.onEnter(this, position)
    }

    /**
     * The panel hides by itself only in the normal state.
     */
    fun restartAutoHide() {
        if (currentState is NormalControlState) autoHideController.restart() else autoHideController.cancel()
    }
}
