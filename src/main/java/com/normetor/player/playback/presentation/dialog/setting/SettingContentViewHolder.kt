/*
 * A RecyclerView row holder for the setting content list, with no binding of its own.
 */
package com.normetor.player.playback.presentation.dialog.setting

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SettingContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
