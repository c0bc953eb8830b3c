/*
 * Pairs each DRM scheme with the UUID that ExoPlayer uses for it, held in value.
 */
package com.normetor.ottfs.player.data

import com.google.android.exoplayer2.C
import java.util.UUID

enum class BVDrmScheme(val value: UUID) {
    WIDEVINE(C.WIDEVINE_UUID),
    PLAYREADY(C.PLAYREADY_UUID),
    CLEARKEY(C.CLEARKEY_UUID),
    NONE(C.UUID_NIL),
}
