/*
 * Declares the contract between the player view and its presenter. The View side shows controls,
 * panels, progress and content and attaches the player, and the Presenter side receives view
 * actions and scrub events. The View has two default methods: updatePlayingState maps playing
 * state onto the play or pause button through showPanelView, and toggleFullScreen does nothing.
 * ViewType numbers the panel's views so an id can be turned back into a type.
 */
package com.normetor.player.playback.domain.delegate

import android.content.Context
import com.normetor.ottfs.player.BVPlayer
import com.normetor.player.playback.domain.model.Content
import com.normetor.player.playback.presentation.model.InPlayerFunctionEvent

/**
 * The player view and its presenter.
 */
interface UniContract {

    interface View {
        fun getContext(): Context

        fun setControlsShown(shown: Boolean)

        fun setControlsEnabled(enabled: Boolean)

        fun switchToPseView()

        fun setPanelState(enabled: Boolean, visible: Boolean)

        fun setMuteIcon(isMuted: Boolean)

        fun setControlPanelVisibility(visibility: Boolean)

        fun setViewState(viewType: ViewType, visibility: Boolean)

        fun setPanelEnabled(isEnable: Boolean)

        fun attachPlayer(player: BVPlayer, autoPlay: Boolean)

        fun showPanelView(type: ViewType)

        fun hideSettingPanel()

        fun resetControls()

        fun updateContent(content: Content)

        fun requestClose()

        fun finishActivity()

        fun onPlaybackIdle()

        fun isControlPanelVisible(): Boolean

        /**
         * DefaultPlayerCallback passes its isLive flag as reset.
         */
        fun updateProgress(position: Long, duration: Long, bufferedPosition: Long, reset: Boolean)

        fun showFunctionPanel(uniInPlayerFunctionEvent: InPlayerFunctionEvent)

        fun setKeepLastFrameWhenLoading(isKeepContentOnPlayerReset: Boolean)

        fun setKeepScreenOnMode(turnOn: Boolean)

        /**
         * The play control shows pause while playing and play otherwise.
         */
        fun updatePlayingState(isPlaying: Boolean) {
            showPanelView(if (isPlaying) ViewType.PAUSE_BUTTON else ViewType.PLAY_BUTTON)
        }

        /**
         * Full screen belongs to the host's window; an embedded view has nothing to toggle.
         */
        fun toggleFullScreen() {}

        /**
         * The views of a control panel; id is the key the panel registers each view under.
         */
        enum class ViewType(val id: Int) {
            /**
             * Ids run from 0 to 27 without gaps or repeats, so each id maps to exactly one entry
             * in of.
             */
            CONTROL_PANEL(0),
            BACK_BUTTON(1),
            TITLE(2),
            SETTING_BUTTON(3),
            CAST_BUTTON(4),
            MID_CONTROL_PANEL(5),
            TOP_PANEL(6),
            BOTTOM_PANEL(7),
            PLAY_BUTTON(8),
            PAUSE_BUTTON(9),
            REPLAY_BUTTON(10),
            LOADING(11),
            PREVIOUS_BUTTON(12),
            NEXT_BUTTON(13),
            REWIND_BUTTON(14),
            FORWARD_BUTTON(15),
            FULL_SCREEN_BUTTON(16),
            SMALL_SCREEN_BUTTON(17),
            FIRST_LOGO(18),
            SECOND_LOGO(19),
            LIVE_BUTTON(20),
            TIMELINE(21),
            THIRD_LOGO(22),
            KKTV_PHOTO(23),
            KKS_CONTROL_PANEL(24),
            NEXT(25),
            PREVIOUS(26),
            PLAY_PAUSE(27);

            companion object {
                /**
                 * Linear scan over entries. An id outside 0 to 27, such as 28 or -1, gives null.
                 */
                fun of(id: Int): ViewType? = entries.firstOrNull { it.id == id }
            }
        }
    }

    interface Presenter {
        /**
         * The nullable parameter can take a failed ViewType.of lookup directly.
         */
        fun handleViewAction(type: View.ViewType?)

        fun onScrubStart(position: Long)

        fun onScrubMove(position: Long)

        fun onProgressChanged(position: Long)
    }
}
