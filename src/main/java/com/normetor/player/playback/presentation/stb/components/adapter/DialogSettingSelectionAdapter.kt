/*
 * Shows a list of SettingDataItem values as a selection list with two row kinds: TitleItem becomes
 * a header row and every other subtype becomes a selectable row. ListAdapter diffs each submitted
 * list with SettingDataItemDiffCallback. getItemViewType maps each item to a view type,
 * onCreateViewHolder inflates the matching binding, and onBindViewHolder hands the item to the
 * holder's bind. Clicks reach the listener stored here, which is given to each selectable holder
 * when it is created.
 */
package com.normetor.player.playback.presentation.stb.components.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.normetor.player.playback.databinding.AdapterVersionPanelItemBinding
import com.normetor.player.playback.databinding.AdapterVersionPanelTitleBinding
import com.normetor.player.playback.presentation.dialog.setting.BaseSettingViewHolder
import com.normetor.player.playback.presentation.dialog.setting.SettingDataItem

internal class DialogSettingSelectionAdapter : ListAdapter<SettingDataItem, BaseSettingViewHolder>(
    SettingDataItemDiffCallback()
) {

    /**
     * Read only in onCreateViewHolder, so setOnItemClickListener must be called before rows are
     * created; holders built earlier keep the listener they were given, even null.
     */
    private var onItemClickListener: OnItemClickListener? = null

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; the two
     * values must stay distinct.
     */
    companion object {
        const val TYPE_TITLE = 0
        const val TYPE_ITEM = 1
    }

    fun setOnItemClickListener(
        onItemClickListener: OnItemClickListener?
    ) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    override fun getItemViewType(position: Int): Int {
        // This when is an expression with no else branch, so it compiles only because these
        // branches cover every SettingDataItem subtype; a new subtype needs a branch here.
        return when (getItem(position)) {
            is SettingDataItem.QualityItem -> {
                TYPE_ITEM
            }

            is SettingDataItem.AudioTrackItem -> {
                TYPE_ITEM
            }

            is SettingDataItem.SubtitleTrackItem -> {
                TYPE_ITEM
            }

            is SettingDataItem.SpeedItem -> {
                TYPE_ITEM
            }

            is SettingDataItem.TitleItem -> {
                TYPE_TITLE
            }
        }
    }

    override fun onBindViewHolder(holder: BaseSettingViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseSettingViewHolder {
        return when (viewType) {
            TYPE_TITLE -> {
                val binding: AdapterVersionPanelTitleBinding =
                    AdapterVersionPanelTitleBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                SelectedVersionTitleViewHolder(binding)
            }

            TYPE_ITEM -> {
                val binding: AdapterVersionPanelItemBinding =
                    AdapterVersionPanelItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                SelectedVersionViewHolder(binding, onItemClickListener)
            }

            else -> {
                // Reached only for a view type other than the two constants, which getItemViewType
                // never returns.
                throw IllegalArgumentException("Invalid view type")
            }
        }
    }
}
