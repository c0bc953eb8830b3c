package com.normetor.ottfs.player.trackselection

/**
 * The app's hook into adaptive track selection ([com.normetor.ottfs.player.data.BVPlayerConfig]);
 * handed to the player through [TrackSelectionControllerAdapter].
 */
interface BVTrackSelectionController
