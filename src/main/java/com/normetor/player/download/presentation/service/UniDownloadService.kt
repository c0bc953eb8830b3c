/*
 * Runs the shared download manager as a foreground service with a progress notification. The
 * channel id is given to the superclass and to the notification builder.
 */
package com.normetor.player.download.presentation.service

import android.app.Notification
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.normetor.player.download.domain.util.DownloadUtil

/**
 * Runs the app's downloads in the foreground, with a progress notification.
 */
class UniDownloadService : DownloadService(
    FOREGROUND_NOTIFICATION_ID,
    DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
    CHANNEL_ID,
    com.google.android.exoplayer2.core.R.string.exo_download_notification_channel_name,
    0
) {
    /**
     * Hands back the shared manager, so the service runs the same downloads the tracker reports.
     */
    override fun getDownloadManager(): DownloadManager = DownloadUtil.getDownloadManager(this)

    /**
     * With no scheduler, nothing restarts the service when download requirements are met while it
     * is stopped.
     */
    override fun getScheduler(): Scheduler? = null

    /**
     * Shows the progress of every download passed in. No content intent and no message are set.
     */
    override fun getForegroundNotification(downloads: MutableList<Download>): Notification =
        DownloadNotificationHelper(this, CHANNEL_ID)
            .buildProgressNotification(this, android.R.drawable.stat_sys_download, null, null, downloads)

    companion object {
        // The foreground notification is posted and updated under this id.
        private const val FOREGROUND_NOTIFICATION_ID = 1
        // The same id is used to create the channel and to build each notification, so the two
        // must match.
        private const val CHANNEL_ID = "uni_download"
    }
}
