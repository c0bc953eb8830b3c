/*
 * Tells ListAdapter's DiffUtil how to compare old and new SettingDataItem lists.
 */
package com.normetor.player.playback.presentation.stb.components.adapter

import androidx.recyclerview.widget.DiffUtil
import com.normetor.player.playback.presentation.dialog.setting.SettingDataItem

internal class SettingDataItemDiffCallback : DiffUtil.ItemCallback<SettingDataItem>() {
    /**
     * Both checks use equals, so an item with any changed field, such as its selected flag, is
     * treated as removed and re-inserted rather than updated in place.
     */
    override fun areItemsTheSame(oldItem: SettingDataItem, newItem: SettingDataItem): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: SettingDataItem, newItem: SettingDataItem): Boolean {
        return oldItem == newItem
    }
}
