/*
 * Defines the events the player title component accepts: show and hide with optional animation,
 * text updates for the main title and two subtitle lines, and an animation-state update.
 */
package com.normetor.player.playback.presentation.stb.components.event

import com.normetor.player.playback.presentation.stb.util.component.ComponentEvent

internal sealed class PlayerTitleStateEvent : ComponentEvent() {
    data class HidePanel(val animation: Boolean = false) : PlayerTitleStateEvent()
    data class ShowPanel(val animation: Boolean = false) : PlayerTitleStateEvent()
    data class UpdateMainTitle(val text: String) : PlayerTitleStateEvent()
    data class UpdateSubTitleChannel(val text: String) : PlayerTitleStateEvent()
    data class UpdateSubTitleTime(val text: String) : PlayerTitleStateEvent()
    /**
     * theme is nullable, so the receiver has to handle a missing theme together with the dialog
     * flag.
     */
    data class UpdateAnimationState(val theme: Theme?, val isDialogShowing: Boolean) : PlayerTitleStateEvent()
}
