/*
 * Declares the errors that stop a download before it starts.
 */
package com.normetor.player.download.presentation.error

import java.io.IOException

/**
 * Why a download could not start.
 */
sealed class UniDownloadErrorEvent(message: String, cause: Throwable) : Exception(message, cause) {
    /**
     * Carries the path that lacked room and the IOException behind it.
     */
    class NoSpaceLeftError(val path: String, cause: IOException) :
        UniDownloadErrorEvent("Not enough space left for the download at $path", cause)
}
