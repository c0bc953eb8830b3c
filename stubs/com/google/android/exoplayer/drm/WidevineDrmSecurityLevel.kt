/*
 * Stand-in: the fork's Widevine security level, and its FrameworkMediaDrm.newInstanceWithLevel as
 * a top-level function. It hands on to ExoPlayer 2's FrameworkMediaDrm and asks the platform
 * MediaDrm for software decryption (property "securityLevel" = "L3") when L3 is chosen.
 */
package com.google.android.exoplayer.drm

import com.google.android.exoplayer2.drm.DummyExoMediaDrm
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import java.util.UUID

enum class WidevineDrmSecurityLevel { L1, L3 }

fun newInstanceWithLevel(uuid: UUID, level: WidevineDrmSecurityLevel): ExoMediaDrm.Provider =
    ExoMediaDrm.Provider { requested ->
        try {
            FrameworkMediaDrm.newInstance(requested ?: uuid).apply {
                if (level == WidevineDrmSecurityLevel.L3) setPropertyString("securityLevel", "L3")
            }
        } catch (e: UnsupportedDrmException) {
            DummyExoMediaDrm()
        }
    }
