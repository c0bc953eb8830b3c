/*
 * Shows the first level of the in-player setting panel as a list with two row kinds: rows that
 * open a group's options and rows with an on/off switch. Callers fill items with Row values. On
 * each bind the row's labels are set and a router is installed. A group click reaches ClickRouter,
 * which fills and shows the panel's option list. A switch change reaches CheckedChangeRouter,
 * which reports the updated item to the panel listener. The view type comes from the row class,
 * and the holder casts in binding rely on that mapping.
 */
package com.normetor.player.playback.presentation.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.normetor.player.playback.R
import com.normetor.player.playback.databinding.ViewSettingItemGroupBinding
import com.normetor.player.playback.databinding.ViewSettingItemToggleBinding
import com.normetor.player.playback.domain.model.SettingItem
import com.normetor.player.playback.presentation.model.setting.SettingGroup
import com.normetor.player.playback.presentation.panel.InPlayerSettingPanel

/**
 * SettingGroupAdapter 負責顯示設定面板中的第一層級群組（例如「畫質」、「語言」、「播放速度」等）以及開關（例如「自動播放」）。
 * 這是一個多型 (ViewType) Adapter，根據傳入的資料渲染成 Group 或 Toggle 畫面。
 */
class SettingGroupAdapter(val panel: InPlayerSettingPanel) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 表格上要排列出來的條目資料
    val items = ArrayList<Row>()

    /**
     * The when has no else branch because Row is sealed with two subclasses. Adding a subclass
     * stops this from compiling until it is mapped.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is Row.Group -> groupViewType
            is Row.Toggle -> toggleViewType
        }
    }

    /**
     * Inflates with attachToParent false because RecyclerView attaches the item view itself; an
     * unknown view type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // 建立畫面長相
            groupViewType -> GroupViewHolder(
                binding = ViewSettingItemGroupBinding.inflate(
                    inflater,
                    parent,
                    false
                )
            )

            toggleViewType -> ToggleViewHolder(
                binding = ViewSettingItemToggleBinding.inflate(
                    inflater,
                    parent,
                    false
                )
            )

            else -> throw IllegalArgumentException("Unknown viewType $viewType")
        }
    }

    // 會有多少筆設定選項
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * System 會不斷呼叫這個把資料「印」到 Holder 上面
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each branch's holder cast holds because getItemViewType picked the holder type from the
        // same row class at this position.
        when (val row = items[position]) {
            // 假如是一個展開列 (Group)
            is Row.Group -> {
                val holder = holder as GroupViewHolder
                val group = row.group
                holder.binding.apply {
                    // 【多國語與格式轉換】判斷目前的 Group 到底是什麼類型，以便套用正確的語系標題
                    val fieldName = when (group) {
                        is SettingGroup.Quality -> root.context.getString(R.string.t_quality)
                        is SettingGroup.Audio -> root.context.getString(R.string.t_language)
                        is SettingGroup.Speed -> root.context.getString(R.string.t_speed)
                        is SettingGroup.Subtitle -> root.context.getString(R.string.t_subtitle)
                    }

                    // The group name comes from a string resource chosen by group subtype, so it
                    // follows the app's language.
                    textFieldName.text = fieldName
                    textValue.text = group.selectedValue // 顯示目前選取的值

                    // 使用者點選整列時交由 ClickRouter 處理
                    root.setOnClickListener(ClickRouter(ClickRouter.GROUP_ADAPTER_ON_ITEM_CLICKED, this@SettingGroupAdapter, group))
                }
            }

            // 假如是一個純開關卡 (Toggle)
            is Row.Toggle -> {
                val holder = holder as ToggleViewHolder
                val item = row.item
                holder.binding.apply {
                    val root = root
                    val toggle = toggle
                    val subTitle = textSubTitle
                    val title = textTitle
                    val context = root.context

                    // 依開關類型套用標題與說明文字
                    when (item.type) {
                        SettingItem.Type.AUTO_PLAY -> {
                            title.text = context.getString(R.string.t_auto_play)
                            subTitle.text = context.getString(R.string.t_if_a_video_is_ended_and_no_next_video_is_set_the_auto_play_is_started_with_a_5_seconds_countdown)
                        }

                        else -> {
                            // Every type other than AUTO_PLAY shares this one title and subtitle
                            // pair, given as numeric resource ids.
                            title.text = context.getString(2131951668)
                            subTitle.text = context.getString(2131951669)
                        }
                    }

                    // 1. 把開關「亮燈或關燈」的狀態寫入畫面
                    toggle.setOnCheckedChangeListener(null)
                    // The old listener was cleared just above. A recycled switch still holds the
                    // router for the item it showed before, and setting isChecked with it attached
                    // would report a change for that earlier item.
                    toggle.isChecked = item.isOn

                    // 2. 【綁定點選事件】當 OS 發動開關時，轉呼叫 CheckedChangeRouter 去處理
                    toggle.setOnCheckedChangeListener(
                        CheckedChangeRouter(
                            adapter = this@SettingGroupAdapter,
                            item = item
                        )
                    )
                }
            }
        }
    }

    // ==========================================
    // ============= Inner Classes ==============
    // ==========================================

    /**
     * 顯示群組列的 ViewHolder，持有該列的 Binding。
     */
    inner class GroupViewHolder(val binding: ViewSettingItemGroupBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Holds the toggle row's binding with its switch, title and subtitle views.
     */
    inner class ToggleViewHolder(val binding: ViewSettingItemToggleBinding) :
        RecyclerView.ViewHolder(binding.root)

    // 監聽介面（目前無成員）
    interface Listener

    // Sealed 表明只會有有限的種類：總共只有 Row.Group 與 Row.Toggle 兩種
    sealed class Row {
        /**
         * Wraps any setting group; its subtype decides the row label and the option type built
         * when the row is clicked.
         */
        data class Group(val group: SettingGroup<*>) : Row()
        /**
         * Wraps one switchable setting item; its type picks the texts and its isOn value sets the
         * switch.
         */
        data class Toggle(val item: SettingItem) : Row()
    }

    companion object {
        // 各列的 ViewType
        private const val groupViewType = 0
        /**
         * getItemViewType produces only these two values; any other value reaching
         * onCreateViewHolder throws.
         */
        private const val toggleViewType = 1
    }
}
