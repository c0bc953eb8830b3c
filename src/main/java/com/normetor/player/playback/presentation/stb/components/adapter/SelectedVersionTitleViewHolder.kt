/*
 * Header row holder that writes an item's title into the header text view; it sets no click
 * listener, so header rows never report clicks.
 */
package com.normetor.player.playback.presentation.stb.components.adapter

import com.normetor.player.playback.databinding.AdapterVersionPanelTitleBinding
import com.normetor.player.playback.presentation.dialog.setting.BaseSettingViewHolder
import com.normetor.player.playback.presentation.dialog.setting.SettingDataItem

internal class SelectedVersionTitleViewHolder(
    val binding: AdapterVersionPanelTitleBinding
) : BaseSettingViewHolder(binding.root) {

    override fun bind(item: SettingDataItem) {
        binding.title.text = item.title
    }
}
