package com.normetor.player.playback.presentation.state.type

/**
 * INIT until the first item is ready, READY from then on.
 */
enum class PlayerControlStateType { INIT, READY }
