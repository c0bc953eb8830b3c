/*
 * Matches setting rows for DiffUtil by full data-class equality in both checks, so a row whose
 * selected flag flips counts as a new item rather than a changed one.
 */
package com.normetor.player.playback.presentation.dialog.setting

import androidx.recyclerview.widget.DiffUtil

class SettingDataItemDiffCallback :
    DiffUtil.ItemCallback<SettingDataItem>() {
    override fun areItemsTheSame(oldItem: SettingDataItem, newItem: SettingDataItem) =
        oldItem == newItem

    override fun areContentsTheSame(
        oldItem: SettingDataItem,
        newItem: SettingDataItem
    ) =
        oldItem == newItem
}
