/*
 * Inflates its binding into itself and wires two lists. groupAdapter shows one row per non-empty
 * setting group plus one toggle row per setting item. optionAdapter shows the options of a tapped
 * group and passes a tapped option to the listener's applySettingOption. setSettingData rebuilds
 * the group rows and hides the option list; back only hides the option list, and close removes the
 * panel and then tells the listener.
 */
package com.normetor.player.playback.presentation.panel

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.normetor.player.common.data.extension.setVisible
import com.normetor.player.playback.databinding.ViewInPlayerSettingPanelBinding
import com.normetor.player.playback.domain.model.SettingItem
import com.normetor.player.playback.domain.usecase.pse.PSEConfigHelper
import com.normetor.player.playback.presentation.adapter.SettingGroupAdapter
import com.normetor.player.playback.presentation.adapter.SettingOptionAdapter
import com.normetor.player.playback.presentation.dialog.LabelProvider
import com.normetor.player.playback.presentation.dialog.setting.SettingDataItemFactoryImpl
import com.normetor.player.playback.presentation.model.setting.SettingData
import com.normetor.player.playback.presentation.model.setting.SettingGroup
import com.normetor.player.playback.presentation.model.setting.SettingOption

/**
 * The setting panel over the player: the quality, language, speed and subtitle groups and the
 * toggles; tapping a group lists its options.
 */
class InPlayerSettingPanel(context: Context) : FrameLayout(context) {

    val binding = ViewInPlayerSettingPanelBinding.inflate(LayoutInflater.from(context), this, true)

    private var settingListener: Listener? = null
    /**
     * Read-only access to the listener given to setListener; null until then.
     */
    val listener: Listener?
        get() = settingListener

    private val groupAdapter = SettingGroupAdapter(this)
    /**
     * An option tapped while no listener is set is dropped.
     */
    val optionAdapter = SettingOptionAdapter { option -> settingListener?.applySettingOption(option) }

    init {
        binding.groupList.layoutManager = LinearLayoutManager(context)
        binding.groupList.adapter = groupAdapter
        binding.optionsLayout.optionList.layoutManager = LinearLayoutManager(context)
        binding.optionsLayout.optionList.adapter = optionAdapter
        // Back hides only the options layout; the group list under it stays as it was.
        binding.optionsLayout.backButton.setOnClickListener { binding.optionsLayout.root.setVisible(false) }
        binding.closeButton.setOnClickListener {
            // The panel is off its parent before onSettingMenuExited runs.
            hide()
            settingListener?.onSettingMenuExited()
        }
    }

    fun setListener(listener: Listener) {
        settingListener = listener
    }

    /**
     * Rows follow a fixed order: quality, audio, speed, subtitle, then one toggle per setting
     * item; an empty group gets no row.
     */
    fun setSettingData(data: SettingData) {
        val rows = ArrayList<SettingGroupAdapter.Row>()
        if (data.qualityItems.isNotEmpty()) {
            // Labels come from qualityLabel, so PSE_QUALITY (-720) reads "PSE"; for example
            // heights 1080, 720 and -720 give 1080p, 720p and PSE.
            val labels = data.qualityItems.map { qualityLabel(context, it.quality) }
            val selected = data.qualityItems.indexOfFirst { it.selected }
            // With no item selected, indexOfFirst gives -1 and getOrElse falls back to an empty
            // current label.
            rows.add(SettingGroupAdapter.Row.Group(SettingGroup.Quality(labels.getOrElse(selected) { "" }, ArrayList(labels))))
        }
        if (data.audioTrackItems.isNotEmpty()) {
            val selected = data.audioTrackItems.firstOrNull { it.selected }?.name ?: ""
            rows.add(SettingGroupAdapter.Row.Group(SettingGroup.Audio(selected, ArrayList(data.audioTrackItems.map { it.name }))))
        }
        if (data.speedItems.isNotEmpty()) {
            // The current label is the selected speed's toString, while the options list holds the
            // speed values themselves.
            val selected = data.speedItems.firstOrNull { it.selected }?.speed?.toString() ?: ""
            rows.add(SettingGroupAdapter.Row.Group(SettingGroup.Speed(selected, ArrayList(data.speedItems.map { it.speed }))))
        }
        if (data.subtitleTrackItems.isNotEmpty()) {
            val selected = data.subtitleTrackItems.firstOrNull { it.selected }?.name ?: ""
            rows.add(SettingGroupAdapter.Row.Group(SettingGroup.Subtitle(selected, ArrayList(data.subtitleTrackItems.map { it.name }))))
        }
        data.settingItems.forEach { rows.add(SettingGroupAdapter.Row.Toggle(it)) }
        // The list is cleared and refilled in place, and then redrawn as a whole, since
        // notifyDataSetChanged carries no per-row changes.
        groupAdapter.items.clear()
        groupAdapter.items.addAll(rows)
        groupAdapter.notifyDataSetChanged()
        // New data closes any open option list, whose group may have changed.
        binding.optionsLayout.root.setVisible(false)
    }

    /**
     * Takes the panel off the player.
     */
    fun hide() {
        (parent as? ViewGroup)?.removeView(this)
    }

    /**
     * applySettingOption receives options tapped in the option list, and onSettingMenuExited
     * follows the close button.
     */
    interface Listener {
        fun onSettingItemSelected(item: SettingItem)

        fun applySettingOption(option: SettingOption)

        fun onSettingMenuExited()
    }

    /**
     * qualityLabel builds a new factory on each call; its provider answers only for PSE_QUALITY
     * and returns null for every other height, so formatLabel uses its default form.
     */
    companion object {
        /**
         * "PSE" for the PSE option, else the height, e.g. "720p".
         */
        fun qualityLabel(context: Context, quality: Int): String =
            SettingDataItemFactoryImpl(LabelProvider { if (it == PSEConfigHelper.PSE_QUALITY) "PSE" else null })
                .formatLabel(context, quality)
    }
}
