package com.normetor.player.playback.presentation.state

import com.normetor.player.playback.presentation.manager.ControlStateManager

internal abstract class ControlPanelState {
    abstract fun onEnter(manager: ControlStateManager, position: Long)
}

/**
 * Loading: the controls start over.
 */
internal class InitControlState : ControlPanelState() {
    override fun onEnter(manager: ControlStateManager, position: Long) {
        manager.view.resetControls()
    }
}

/**
 * Playing or paused: a seek in progress ends at position, and the panel hides by itself again.
 */
internal class NormalControlState : ControlPanelState() {
    override fun onEnter(manager: ControlStateManager, position: Long) {
        if (position != Long.MAX_VALUE) manager.player?.endSeek(position)
        manager.view.setControlsEnabled(true)
        manager.restartAutoHide()
    }
}

/**
 * Scrubbing the time bar: the panel stays on screen until the seek ends.
 */
internal class SeekModeControlState : ControlPanelState() {
    override fun onEnter(manager: ControlStateManager, position: Long) {
        manager.player?.beginSeek()
        manager.view.setControlPanelVisibility(true)
        manager.restartAutoHide()
    }
}

/**
 * Failed: the controls are off until another item loads.
 */
internal class ErrorControlState : ControlPanelState() {
    override fun onEnter(manager: ControlStateManager, position: Long) {
        manager.view.setControlsEnabled(false)
        manager.restartAutoHide()
    }
}
