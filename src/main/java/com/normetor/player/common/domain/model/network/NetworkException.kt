package com.normetor.player.common.domain.model.network

/**
 * A failed request: the HTTP code and body when the server answered, null for both when it could
 * not be reached.
 */
interface NetworkException {
    fun errorCode(): Int?

    fun errorBody(): String?

    val message: String?

    val code: Int?
        get() = errorCode()

    val detail: String?
        get() = errorBody()
}
