package com.normetor.player.playback.presentation.manager

import com.normetor.player.playback.domain.delegate.UniContract

/**
 * Shows and hides the views of the control panel.
 */
class ControlPanelVisibilityManager(val view: UniContract.View)
