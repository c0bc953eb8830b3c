package com.normetor.player.playback.presentation.stb.components.event

/**
 * The focusable controls of the TV control bar.
 */
enum class ControlViewType { PLAY_PAUSE, PREVIOUS, NEXT, SEEK_BAR, TO_LIVE, VERSION }

enum class PlaybackStateState { PLAYING, PAUSED, ENDED }

/**
 * The TV title panel's look.
 */
enum class Theme { LIGHT, DARK }

class PlayerComposeControlView {
    /**
     * The actions of the TV control bar's buttons.
     */
    interface OnPlayerControlListener
}
