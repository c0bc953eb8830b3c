/*
 * Carries an HTTP client error status and body as an IOException. The same values are also exposed
 * through the NetworkException accessors.
 */
package com.normetor.player.network.data.remote.model.common.exception

import com.normetor.player.common.domain.model.network.NetworkException
import java.io.IOException

data class ClientErrorException(
    override val code: Int,
    override val message: String?,
    val errorBody: String?
): IOException("Client error $code: $message $errorBody"), NetworkException {
    override fun errorCode(): Int? = code

    override fun errorBody(): String? = errorBody
}
