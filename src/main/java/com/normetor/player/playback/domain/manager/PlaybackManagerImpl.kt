package com.normetor.player.playback.domain.manager

import com.normetor.player.playback.domain.model.Playback
import com.normetor.player.playback.presentation.model.MediaConfig

/**
 * The play list and the state of its current item, shared by the player and its use cases.
 */
class PlaybackManagerImpl {
    val mediaConfigs: MutableList<MediaConfig> = mutableListOf()
    var currentIndex: Int = 0

    /**
     * The chosen height (-720 for PSE); null until an item is first loaded.
     */
    var currentQuality: Int? = null

    /**
     * The loaded item's qualities and PSE setting; null until its bundle is ready.
     */
    var playback: Playback? = null

    /**
     * True while the play list holds downloaded items.
     */
    var isOffline: Boolean = false

    fun getCurrentMediaConfig(): MediaConfig = mediaConfigs[currentIndex]

    fun hasNext(): Boolean = currentIndex < mediaConfigs.lastIndex

    fun hasPrevious(): Boolean = currentIndex > 0
}
