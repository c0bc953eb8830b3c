/*
 * Lists the choices of one setting group, shows a check mark on the selected one and passes the
 * tapped option to the callback given at construction. The options list is filled from outside, as
 * ClickRouter does when a group row is clicked, and the caller must notify the adapter afterwards.
 */
package com.normetor.player.playback.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.normetor.player.playback.databinding.ViewSettingOptionItemBinding
import com.normetor.player.playback.presentation.model.setting.SettingOption

/**
 * 用於顯示單一設定群組內部「可用選項」（例如畫質為 1080P 或 720P ）的 Adapter。
 * 當使用者在 [SettingGroupAdapter] 點選了比如「畫質」，這個 Adapter 就會將所有可選畫質和目前正在播的畫質標記出來。
 */
class SettingOptionAdapter(
    val onItemClick: (SettingOption) -> Unit
) : RecyclerView.Adapter<SettingOptionAdapter.SettingOptionViewHolder>() {

    /**
     * Public and mutable; the adapter does not copy it, so changes appear only after a notify
     * call.
     */
    val options = ArrayList<SettingOption>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingOptionViewHolder {
        // 載入 view_setting_option_item 版面
        return SettingOptionViewHolder(
            ViewSettingOptionItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return options.size
    }

    /**
     * Each bind installs a new router that captures this row's option, so a recycled view never
     * reports the option it showed before.
     */
    override fun onBindViewHolder(holder: SettingOptionViewHolder, position: Int) {
        val option = options[position]
        holder.binding.apply {
            // 將選項文字灌入畫面
            textTitle.text = option.title

            // 選項為目前選取的值時亮出打勾圖示 (imageViewCheck)
            // 否則藏起打勾
            imageViewCheck.visibility = if (option.isSelected) View.VISIBLE else View.GONE

            // 這列選項被點擊時，交由 ClickRouter 把這筆資料傳給外部
            holder.itemView.setOnClickListener(ClickRouter(ClickRouter.SETTING_OPTION_ADAPTER_ON_ITEM_CLICKED, this@SettingOptionAdapter, option))
        }
    }

    // 顯示單一選項的 ViewHolder
    inner class SettingOptionViewHolder(val binding: ViewSettingOptionItemBinding) :
        RecyclerView.ViewHolder(binding.root)
}
