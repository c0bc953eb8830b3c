package com.normetor.player.playback.presentation.dialog.setting

import android.content.Context
import com.normetor.player.playback.R
import com.normetor.player.playback.presentation.dialog.LabelProvider
import java.text.DecimalFormat

class SettingDataItemFactoryImpl(private val labelProvider: LabelProvider) :
    SettingDataItemFactory {
    private val decimalFormat: DecimalFormat = DecimalFormat("#.##")

    fun formatLabel(context: Context, height: Int): String {
        // A non-null label from labelProvider wins; otherwise the string resource is formatted
        // with the height, e.g. 720p (the player library's exo_track_resolution takes a width too).
        return labelProvider.invoke(height) ?: context.getString(
            R.string.track_height,
            height
        )
    }
}
