/*
 * Shows a settings header row by binding only the item's title text; its selected and divider
 * flags are ignored.
 */
package com.normetor.player.playback.presentation.dialog.setting

import com.normetor.player.playback.databinding.ViewSettingTitleItemBinding

class SettingTitleViewHolder(
    val binding: ViewSettingTitleItemBinding
) :
    BaseSettingViewHolder(binding.root) {

    override fun bind(item: SettingDataItem) {
        binding.titleTextView.text = item.title
    }
}
