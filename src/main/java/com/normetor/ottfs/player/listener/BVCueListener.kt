/*
 * Single-method callback that receives a list of subtitle cues.
 */
package com.normetor.ottfs.player.listener

import com.normetor.ottfs.player.data.BVCue

fun interface BVCueListener {
    fun onCue(list: List<BVCue>)
}
