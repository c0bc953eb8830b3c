package com.normetor.player.download.domain

import com.google.android.exoplayer2.offline.DownloadHelper

/**
 * The storage a download goes to: its path and the prepared helper of what it downloads.
 */
class CheckSpaceLeftUseCase {
    data class Params(val path: String, val downloadHelper: DownloadHelper)
}
