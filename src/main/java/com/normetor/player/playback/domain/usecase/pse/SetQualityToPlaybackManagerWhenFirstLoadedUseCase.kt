package com.normetor.player.playback.domain.usecase.pse

import com.normetor.player.playback.domain.manager.PlaybackManagerImpl

/**
 * On an item's first load the current quality becomes the one its config asks for, if any.
 */
class SetQualityToPlaybackManagerWhenFirstLoadedUseCase(private val playbackManager: PlaybackManagerImpl) {
    operator fun invoke(): Int? {
        if (playbackManager.currentQuality == null) {
            playbackManager.currentQuality = playbackManager.getCurrentMediaConfig().quality
        }
        return playbackManager.currentQuality
    }
}
