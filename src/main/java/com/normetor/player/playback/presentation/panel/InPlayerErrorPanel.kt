/*
 * Inflates its layout into itself and shows an error event as text. A tap on the close button
 * removes the panel from its parent.
 */
package com.normetor.player.playback.presentation.panel

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.normetor.player.playback.R
import com.normetor.player.playback.presentation.error.UniErrorEvent

/**
 * The error over the player, with a button that closes it.
 */
class InPlayerErrorPanel(context: Context) : FrameLayout(context) {
    /**
     * Kept by setListener; the Listener interface declares no methods.
     */
    private var errorListener: Listener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_in_player_error_panel, this, true)
        // Removal goes through the parent cast, so if the panel has no ViewGroup parent the tap
        // does nothing.
        requireViewById<Button>(R.id.closeButton).setOnClickListener { (parent as? ViewGroup)?.removeView(this) }
    }

    fun setListener(listener: Listener) {
        errorListener = listener
    }

    fun setError(error: UniErrorEvent) {
        // The text is the event's data-class toString, for example
        // InternalError(errorType=LICENSE_INVALID).
        requireViewById<TextView>(R.id.errorText).text = error.toString()
    }

    interface Listener
}
