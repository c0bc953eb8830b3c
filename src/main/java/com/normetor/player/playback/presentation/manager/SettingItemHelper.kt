package com.normetor.player.playback.presentation.manager

import com.normetor.player.playback.presentation.presenter.UniPlayerImpl
import com.normetor.player.playback.presentation.presenter.UniPresenterImpl

/**
 * After a setting is applied the setting is done: playback resumes if it was playing before.
 */
internal class SettingItemHelper {
    fun onSettingItemApplied(presenter: UniPresenterImpl, player: UniPlayerImpl) {
        presenter.resetPendingState()
    }
}
