/*
 * Hides the panel by posting one Runnable on the main looper. restart removes any pending post
 * before posting again, so only one hide is ever queued. That hide fires HIDE_DELAY_MS after the
 * latest restart, and cancel drops it.
 */
package com.normetor.player.playback.presentation.manager

import android.os.Handler
import android.os.Looper
import com.normetor.player.playback.domain.delegate.UniContract

/**
 * Hides the control panel after a while without a tap.
 */
class AutoHideControlPanelController(private val view: UniContract.View) {
    private val handler = Handler(Looper.getMainLooper())
    private val hide = Runnable { view.setControlPanelVisibility(false) }

    fun restart() {
        handler.removeCallbacks(hide)
        handler.postDelayed(hide, HIDE_DELAY_MS)
    }

    fun cancel() {
        handler.removeCallbacks(hide)
    }

    companion object {
        /**
         * 5000 ms, that is five seconds after the last restart.
         */
        const val HIDE_DELAY_MS = 5000L
    }
}
