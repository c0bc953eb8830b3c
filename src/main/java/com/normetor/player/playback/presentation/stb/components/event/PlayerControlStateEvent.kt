/*
 * Defines the closed set of events the player control component accepts as ComponentEvent values:
 * panel show and hide, seek-bar key handling and preview, playback state and timing, button enable
 * flags, theme, focus, clicks and seeking. Because the class is sealed, a when over these events
 * can be exhaustive. Many payload fields have defaults, so senders may omit them.
 */
package com.normetor.player.playback.presentation.stb.components.event

import android.view.View
import androidx.annotation.StyleRes
import com.normetor.player.playback.presentation.stb.util.component.ComponentEvent

internal sealed class PlayerControlStateEvent : ComponentEvent() {
    /**
     * Carries no payload, so every use is equal and the event acts as a bare signal.
     */
    data object SetUpNextFocusedDirection : PlayerControlStateEvent()
    data class UpdateFocusedViewType(
        val type: ControlViewType,
        val showPreviewProgress: Boolean
    ) : PlayerControlStateEvent()

    data class HidePanel(val animation: Boolean = false) : PlayerControlStateEvent()
    data class ShowPanel(val animation: Boolean = false) : PlayerControlStateEvent()
    /**
     * velocity defaults to 0 when omitted; right picks the key direction.
     */
    data class HandleSeekBarOnLeftRightKeyDown(val right: Boolean, val velocity: Int = 0) :
        PlayerControlStateEvent()

    data class UpdatePreviewSeekBarStatus(val previewProgress: Long, val showPreviewProgress: Boolean) :
        PlayerControlStateEvent()

    data class UpdatePlayPauseStatus(val stateState: PlaybackStateState) : PlayerControlStateEvent()
    data class UpdateContentLoaded(val contentLoaded: Boolean = false) : PlayerControlStateEvent()
    data class UpdateCurrentPosition(val pos: Long = 0L) : PlayerControlStateEvent()
    data class UpdateDuration(val duration: Long = 0L) : PlayerControlStateEvent()
    data class UpdateToLiveEnable(val enable: Boolean = false) : PlayerControlStateEvent()
    data class UpdateNextVideoEnable(val enable: Boolean = false) : PlayerControlStateEvent()
    data class UpdatePreviousVideoEnable(val enable: Boolean = false) : PlayerControlStateEvent()
    /**
     * The default -1 is not a valid style resource id, so it marks that no style was given.
     */
    data class UpdateThemeColorStyle(@StyleRes val styleId: Int = -1) : PlayerControlStateEvent()
    data class UpdateVersionButtonVisibleAndEnable(val enable: Boolean = false) :
        PlayerControlStateEvent()

    data class UpdateMysteriousViewLeftAndRight(val left: Int = 0) : PlayerControlStateEvent()
    data class UpdateViewListFocusable(val isFocusable: Boolean = false) : PlayerControlStateEvent()
    data class UpdateSeekBarVisible(val enable: Boolean = false) : PlayerControlStateEvent()

    /**
     * Holds the View itself, so equality is View identity and the event keeps that View reachable
     * while it is kept.
     */
    data class OnClick(val view: View) : PlayerControlStateEvent()
    data class OnFocusChange(val type: ControlViewType) : PlayerControlStateEvent()
    data class UpdateActionButtons(val actions: PlayerComposeControlView.OnPlayerControlListener) : PlayerControlStateEvent()

    /**
     * Data class equality compares the lambda by reference, so two events with separately written
     * lambdas are unequal even when pos matches.
     */
    data class OnSeekToNewPosition(val pos: Long, val onMilestone: ((Long) -> Unit)?) : PlayerControlStateEvent()
}
