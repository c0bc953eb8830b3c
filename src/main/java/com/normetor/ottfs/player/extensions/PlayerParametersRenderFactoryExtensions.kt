/*
 * Creates the default renderers factory and switches on Samsung HDR only when both the parameters
 * and the device allow it.
 */
package com.normetor.ottfs.player.extensions

import android.content.Context
import com.normetor.ottfs.player.BVPlayerParameters
import com.google.android.exoplayer.setEnableSamsungHdr
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.RenderersFactory

internal fun BVPlayerParameters.buildRenderFactory(context: Context): RenderersFactory {
    return DefaultRenderersFactory(context).apply {
        // HDR needs hdrEnabled and the device's hdr_capable system feature; if either is missing,
        // it stays off.
        setEnableSamsungHdr(hdrEnabled && context.packageManager.hasSystemFeature("com.samsung.feature.hdr_capable"))
    }
}
