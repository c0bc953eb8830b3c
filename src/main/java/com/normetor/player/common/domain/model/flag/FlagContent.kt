package com.normetor.player.common.domain.model.flag

import com.google.gson.annotations.SerializedName

/**
 * The player flags: flag.setting.value names the tenant for licence V1, extra.setting.value for V2.
 */
data class FlagContent(@SerializedName("flags") val flags: Flags) {
    data class Flags(
        @SerializedName("flag") val flag: Flag,
        @SerializedName("extra") val extra: Flag
    )

    data class Flag(@SerializedName("setting") val setting: Setting)

    data class Setting(@SerializedName("value") val value: String)
}
