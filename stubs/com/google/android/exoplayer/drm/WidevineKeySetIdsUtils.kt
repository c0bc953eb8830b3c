/*
 * Stand-in: the fork's holder of offline Widevine key set ids, handed to the fork's
 * DefaultDrmSessionManager.setKeySetIdsUtils (see ForkMembers.kt), which ExoPlayer 2 lacks. The
 * app only constructs it.
 */
package com.google.android.exoplayer.drm

import android.content.Context

class WidevineKeySetIdsUtils(val context: Context)
