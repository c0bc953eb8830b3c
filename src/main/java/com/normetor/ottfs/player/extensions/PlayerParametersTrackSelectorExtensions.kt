/*
 * Builds the track selector: adaptive selection hooked to the player's track selection controller,
 * plus the preferred text language and tunneling taken from the parameters.
 */
package com.normetor.ottfs.player.extensions

import android.content.Context
import com.normetor.ottfs.player.BVPlayerParameters
import com.google.android.exoplayer.setTrackSelectionController
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

internal fun BVPlayerParameters.createTrackSelector(context: Context): DefaultTrackSelector {
    val factory = AdaptiveTrackSelection.Factory()
    // The controller is attached before the factory is given to the selector, so every adaptive
    // selection it creates uses the controller.
    factory.setTrackSelectionController(internalTrackSelectionController)
    return DefaultTrackSelector(context, factory).apply {
        setParameters(buildUponParameters().apply {
            setPreferredTextLanguage(preferredTextLanguage)
            // Without viewport limits, video track choice is not capped by the display size, so
            // higher resolutions remain selectable.
            clearViewportSizeConstraints()
            setTunnelingEnabled(tunnelPlaybackEnabled)
        }.build())
    }
}
