package com.normetor.player.playback.domain.extension

import com.normetor.player.playback.domain.model.QualityItem

/**
 * The qualities as setting rows, the current one selected.
 */
fun List<Int>.toQualityItems(currentQuality: Int?): List<QualityItem> =
    map { QualityItem(it, it == currentQuality) }
