/*
 * Passes the panel listener a copy of the bound setting item with isOn set to the switch's new
 * state; nothing happens when no listener is set.
 */
package com.normetor.player.playback.presentation.adapter

import android.widget.CompoundButton
import com.normetor.player.playback.domain.model.SettingItem

class CheckedChangeRouter(private val adapter: SettingGroupAdapter, private val item: SettingItem) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        adapter.panel.listener?.onSettingItemSelected(
            item.copy(isOn = isChecked)
        )
    }
}
