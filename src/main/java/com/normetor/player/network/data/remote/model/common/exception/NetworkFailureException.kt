/*
 * Wraps a non-HTTP failure as an IOException that reports no status or body.
 */
package com.normetor.player.network.data.remote.model.common.exception

import com.normetor.player.common.domain.model.network.NetworkException
import java.io.IOException

data class NetworkFailureException(
    val causeThrowable: Exception
): IOException(causeThrowable), NetworkException {
    /**
     * IOException(cause) alone would report cause.toString(). This keeps the cause's own message,
     * which may be null.
     */
    override val message: String? = causeThrowable.message

    override fun errorCode(): Int? = null

    override fun errorBody(): String? = null
}
