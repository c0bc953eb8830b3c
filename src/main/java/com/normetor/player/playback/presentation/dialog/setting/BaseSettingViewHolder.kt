/*
 * Base for the setting dialog's row holders; each subclass fills its view from one SettingDataItem
 * in bind.
 */
package com.normetor.player.playback.presentation.dialog.setting

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseSettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: SettingDataItem)
}
