/*
 * Mirrors the client error type for server errors. Data-class equality compares only code, message
 * and errorBody.
 */
package com.normetor.player.network.data.remote.model.common.exception

import com.normetor.player.common.domain.model.network.NetworkException
import java.io.IOException

data class ServerErrorException(
    override val code: Int,
    override val message: String?,
    val errorBody: String?
): IOException("Server error $code: $message $errorBody"), NetworkException {
    override fun errorCode(): Int? = code

    override fun errorBody(): String? = errorBody
}
