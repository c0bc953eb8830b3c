/*
 * Each create call hands out a new BVPlayerImpl, typed as BVPlayer.
 */
package com.normetor.ottfs.player

object BVPlayerFactory {
    @JvmStatic
    fun create(): BVPlayer = BVPlayerImpl()
}
