/*
 * Stand-in: the fork's track-selection controller type, the argument of the fork's
 * AdaptiveTrackSelection.Factory.setTrackSelectionController (see ForkMembers.kt). Nothing in the
 * app calls a member of it.
 */
package com.google.android.exoplayer.trackselection

interface TrackSelectionController
