/*
 * Selectable row holder that shows an item's title and selected mark and forwards row clicks to
 * the adapter's listener.
 */
package com.normetor.player.playback.presentation.stb.components.adapter

import com.normetor.player.common.data.extension.updateSelected
import com.normetor.player.playback.databinding.AdapterVersionPanelItemBinding
import com.normetor.player.playback.presentation.dialog.setting.BaseSettingViewHolder
import com.normetor.player.playback.presentation.dialog.setting.SettingDataItem

internal class SelectedVersionViewHolder(
    val binding: AdapterVersionPanelItemBinding,
    onItemClickListener: DialogSettingSelectionAdapter.OnItemClickListener?,
) : BaseSettingViewHolder(binding.root) {

    init {
        binding.root.setOnClickListener {
            // The position is read at click time, so it follows later list changes; it can be
            // RecyclerView.NO_POSITION if the holder is no longer bound, and a null listener drops
            // the click.
            onItemClickListener?.onItemClick(bindingAdapterPosition)
        }
    }

    override fun bind(item: SettingDataItem) {
        binding.selected.updateSelected(item.selected)
        binding.text.text = item.title
    }
}
