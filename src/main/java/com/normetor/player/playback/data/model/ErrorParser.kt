/*
 * Maps server answers and throwables to UniErrorEvent.ServerResponseError.
 */
package com.normetor.player.playback.data.model

import com.google.gson.JsonParseException
import com.normetor.player.playback.presentation.error.UniErrorEvent

object ErrorParser {
    /**
     * Keeps the HTTP status, its message and the answer body.
     */
    fun parseServerResponseError(code: Int, message: String, detail: String): UniErrorEvent =
        UniErrorEvent.ServerResponseError(ServerResponseErrorType.HTTP_ERROR(code, message, detail))

    /**
     * Gson's JsonSyntaxException extends JsonParseException, so malformed JSON gives PARSE_ERROR.
     * Any other throwable gives NETWORK_ERROR. A null message becomes "".
     */
    fun parseThrowable(throwable: Throwable): UniErrorEvent = UniErrorEvent.ServerResponseError(
        when (throwable) {
            is JsonParseException -> ServerResponseErrorType.PARSE_ERROR(throwable.message.orEmpty())
            else -> ServerResponseErrorType.NETWORK_ERROR(throwable.message.orEmpty())
        }
    )
}
