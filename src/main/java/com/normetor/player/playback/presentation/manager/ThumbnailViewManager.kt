package com.normetor.player.playback.presentation.manager

import android.view.View
import android.widget.TextView
import com.normetor.player.playback.R
import com.normetor.player.playback.presentation.panel.PaaSBaseControlPanel
import com.normetor.player.playback.presentation.panel.PaaSTimeBar

/**
 * The seek preview of a control panel: its image, its time label and the time bar it follows.
 */
class ThumbnailViewManager(panel: PaaSBaseControlPanel) {
    val thumbnailView: View = panel.requireViewById<View>(R.id.thumbnailView)
    val timeText: TextView = panel.requireViewById<TextView>(R.id.thumbnailTimeText)
    val timeBar: PaaSTimeBar = panel.requireViewById<PaaSTimeBar>(R.id.timeline)
    val timeFormatter: PaaSBaseControlPanel = panel
}
