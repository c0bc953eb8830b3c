/*
 * Wraps a BVTrackSelectionController so it can be passed where the library's
 * TrackSelectionController is expected.
 */
package com.normetor.ottfs.player.trackselection

import com.google.android.exoplayer.trackselection.TrackSelectionController

class TrackSelectionControllerAdapter(val controller: BVTrackSelectionController) : TrackSelectionController
