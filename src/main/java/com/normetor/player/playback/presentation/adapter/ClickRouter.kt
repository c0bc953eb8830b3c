/*
 * Routes a click to one of several adapters or callbacks, chosen by the integer code given at
 * construction. The untyped adapter and payload are cast to the types that code expects. The
 * adapters shown build a fresh router on each bind, pairing themselves with that row's data, so a
 * click reaches its target with the data captured at bind time. An adapter or payload that does
 * not match the code throws ClassCastException when the click happens. Any code outside the named
 * constants takes the navigation branch.
 */
package com.normetor.player.playback.presentation.adapter

import android.view.View
import com.normetor.player.common.data.extension.setVisible
import com.normetor.player.playback.presentation.dialog.setting.SettingContentAdapter
import com.normetor.player.playback.presentation.dialog.setting.SettingContentViewHolder
import com.normetor.player.playback.presentation.model.setting.SettingGroup
import com.normetor.player.playback.presentation.model.setting.SettingOption
import com.normetor.player.playback.presentation.stb.components.adapter.DialogSettingSelectionAdapter
import com.normetor.player.playback.presentation.stb.components.adapter.SelectedVersionViewHolder
import kotlin.jvm.internal.Ref
import tw.com.gardatro.funpark.readium.data.model.Bookmark
import tw.com.gardatro.funpark.readium.data.model.Highlight
import tw.com.gardatro.funpark.readium.outline.BookmarkAdapter
import tw.com.gardatro.funpark.readium.outline.HighlightAdapter
import tw.com.gardatro.funpark.readium.outline.NavigationAdapter

// 依 relationship 將點擊事件分派給對應對象的共用監聽器
class ClickRouter(private val relationship: Int, private val adapter: Any?, private val payload: Any?) : View.OnClickListener {

    override fun onClick(v: View?) {
        val target = adapter
        val data = payload
        when (relationship) {
            GROUP_ADAPTER_ON_ITEM_CLICKED -> {
                target as SettingGroupAdapter
                data as SettingGroup<*>
                // Replaces the option list with one entry per value of the clicked group. Only the
                // value equal to the group's selected value is marked. For example, values 1080P
                // and 720P with 720P selected give two options, only the second checked. The
                // options layout is then shown.
                target.run {
                    panel.optionAdapter.apply {
                        options.clear()
                        options.addAll(data.groupList.map { option ->
                            SettingOption(
                                title = option.toString(),
                                isSelected = option == data.selectedValue,
                                type = when (data) {
                                    is SettingGroup.Quality -> SettingOption.Type.QUALITY
                                    is SettingGroup.Audio -> SettingOption.Type.AUDIO
                                    is SettingGroup.Speed -> SettingOption.Type.SPEED
                                    is SettingGroup.Subtitle -> SettingOption.Type.SUBTITLE
                                }
                            )
                        })
                        // The whole list was swapped, so a full refresh is needed; without it the
                        // panel would keep showing the previous group's options.
                        notifyDataSetChanged()
                    }
                    panel.binding.optionsLayout.root.setVisible(true)
                }
            }
            SETTING_OPTION_ADAPTER_ON_ITEM_CLICKED -> {
                target as SettingOptionAdapter
                data as SettingOption
                // Hands the option captured at bind time to the callback the option adapter was
                // built with.
                target.onItemClick(data)
            }
            SETTING_CONTENT_ADAPTER_ON_ITEM_CLICKED -> {
                target as SettingContentAdapter.OnSettingContentClicked
                data as SettingContentViewHolder
                // The position is read at click time, so it reflects moves made since binding. It
                // can be RecyclerView.NO_POSITION (-1) while the holder is not bound to an adapter
                // item.
                target.onContentClicked(data.bindingAdapterPosition)
            }
            DIALOG_SETTING_SELECTION_ADAPTER_ON_ITEM_CLICKED -> {
                // The cast is nullable: with no listener set, the click is ignored.
                target as DialogSettingSelectionAdapter.OnItemClickListener?
                data as SelectedVersionViewHolder
                target?.onItemClick(data.absoluteAdapterPosition)
            }
            READIUM_PAGER_ON_TAP -> {
                target as (View, Any?) -> Unit
                data as Ref.ObjectRef<*>
                // The element is read from the ObjectRef when tapped, so the callback gets
                // whatever was stored there after this router was built. A null view throws here.
                target.invoke(v!!, data.element)
            }
            BOOKMARK_ADAPTER_ON_ITEM_CLICKED -> {
                target as BookmarkAdapter
                data as Bookmark
                target.onBookmarkClick.invoke(data)
            }
            HIGHLIGHT_ADAPTER_ON_ITEM_CLICKED -> {
                target as HighlightAdapter
                data as Highlight
                target.onHighlightClick.invoke(data)
            }
            else -> {
                // Reached by any relationship value not listed above. The callback receives the
                // second element of the payload pair.
                target as NavigationAdapter
                data as Pair<*, *>
                target.onItemClick.invoke(data.second)
            }
        }
    }

    /**
     * Codes 0 to 6, passed as relationship. The adapter and payload given with a code must match
     * that branch's casts.
     */
    companion object {

        const val GROUP_ADAPTER_ON_ITEM_CLICKED = 0
        const val SETTING_OPTION_ADAPTER_ON_ITEM_CLICKED = 1
        const val SETTING_CONTENT_ADAPTER_ON_ITEM_CLICKED = 2
        const val DIALOG_SETTING_SELECTION_ADAPTER_ON_ITEM_CLICKED = 3
        const val READIUM_PAGER_ON_TAP = 4
        const val BOOKMARK_ADAPTER_ON_ITEM_CLICKED = 5
        const val HIGHLIGHT_ADAPTER_ON_ITEM_CLICKED = 6
    }
}
