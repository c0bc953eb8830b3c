/*
 * A sealed set of dialog events: some carry a setting item, a repeat flag or a settings list, and
 * the rest are singletons, so a `when` over DialogIntent can be checked for exhaustiveness.
 */
package com.normetor.player.playback.presentation.model.internal

import com.normetor.player.playback.domain.model.SettingItem
import com.normetor.player.playback.presentation.dialog.setting.SettingDataItem

/**
 * Because the class is sealed, a new variant makes every exhaustive `when` over DialogIntent fail
 * to compile until it handles the new case.
 */
internal sealed class DialogIntent {

    data object OnInfoMenuDismiss : DialogIntent()

    data object OnPseConfirmMenuDismiss : DialogIntent()

    data object OnSettingMenuDismiss : DialogIntent()

    data object OnPseReload : DialogIntent()

    /**
     * Carries any kind of setting item.
     */
    data class OnSettingConfirm(val item: SettingDataItem) : DialogIntent()

    data object PlayDefaultQuality : DialogIntent()

    data class OnRepeatEnabled(val isEnabled: Boolean) : DialogIntent()

    data object OnErrorMenuDismiss : DialogIntent()

    data class UpdateSettings(val settings: List<SettingItem>) : DialogIntent()
}
