package com.normetor.player.playback.data.provider

import com.normetor.player.playback.data.repository.PlayerModelImpl

/**
 * Gives analytics the player it reports on.
 */
class DefaultAnalyticsPlaybackProvider(val playerModel: PlayerModelImpl)
