package com.normetor.player.playback.domain.delegate

/**
 * What gives the player's view its player (the presenter).
 */
interface UniProvider
