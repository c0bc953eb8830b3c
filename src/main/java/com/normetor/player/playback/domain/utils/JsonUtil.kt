/*
 * Holds one process-wide Gson instance; @JvmField exposes it to Java callers as a plain static
 * field instead of a getter.
 */
package com.normetor.player.playback.domain.utils

import com.google.gson.Gson

object JsonUtil {
    @JvmField
    val gson: Gson = Gson()
}
