package com.normetor.player.common.data.extension

import android.view.View

/**
 * A disabled view stays on screen at half opacity.
 */
fun View.setViewEnabled(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1F else 0.5F
}

fun View.setViewVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setVisible(visible: Boolean) = setViewVisible(visible)

fun View.visible(visible: Boolean) = setViewVisible(visible)

/**
 * The check mark of a selectable row: shown for the selected row, kept in place for the others.
 */
fun View.updateSelected(selected: Boolean) {
    isSelected = selected
    visibility = if (selected) View.VISIBLE else View.INVISIBLE
}
