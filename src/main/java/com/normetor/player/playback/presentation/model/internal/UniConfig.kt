/*
 * Reads the player's saved toggles from one private SharedPreferences file and turns them into
 * SettingItem values for the settings list, giving live streams none of them.
 */
package com.normetor.player.playback.presentation.model.internal

import android.content.Context
import android.content.SharedPreferences
import com.normetor.player.playback.domain.model.SettingItem

internal object UniConfig {

    /**
     * Each call looks the file up again by name, and MODE_PRIVATE keeps it readable only by this
     * app.
     */
    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(
            "player_setting_config",
            Context.MODE_PRIVATE
        )

    fun createSettingItems(context: Context, isLiveStream: Boolean): ArrayList<SettingItem> {
        val items = arrayListOf<SettingItem>()
        // For live streams the list stays empty, while on-demand content gets exactly two items,
        // auto play first and auto repeat second.
        if (!isLiveStream) {
            // A missing key reads as true, so auto play is on until a value is saved.
            items.add(
                SettingItem(
                    SettingItem.Type.AUTO_PLAY,
                    getPreferences(context).getBoolean(
                        "key_auto_play", true
                    )
                )
            )
            // The stored key is key_auto_replay while the type is AUTO_REPEAT, so renaming the key
            // would lose values already saved under it.
            items.add(
                SettingItem(
                    SettingItem.Type.AUTO_REPEAT,
                    getPreferences(context).getBoolean(
                        "key_auto_replay", false
                    )
                )
            )
        }
        return items
    }
}
