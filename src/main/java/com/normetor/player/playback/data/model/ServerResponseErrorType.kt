package com.normetor.player.playback.data.model

/**
 * Errors from a service's answer, or from what it sent.
 */
sealed class ServerResponseErrorType {
    data class UNKNOWN_ERROR(val code: Int = 0) : ServerResponseErrorType()

    data class PARSE_ERROR(val message: String = "") : ServerResponseErrorType()

    /**
     * The service answered with an error status, e.g. the licence server refusing a key.
     */
    data class HTTP_ERROR(val code: Int, val message: String, val detail: String) : ServerResponseErrorType()

    /**
     * The service could not be reached.
     */
    data class NETWORK_ERROR(val message: String) : ServerResponseErrorType()
}
