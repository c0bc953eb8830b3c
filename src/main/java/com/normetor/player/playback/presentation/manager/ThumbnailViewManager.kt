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
    val thumbnailView: View = panel.findViewById(R.id.thumbnailView)
    val timeText: TextView = panel.findViewById(R.id.thumbnailTimeText)
    val timeBar: PaaSTimeBar = panel.findViewById(R.id.timeline)
    val timeFormatter: PaaSBaseControlPanel = panel
}
