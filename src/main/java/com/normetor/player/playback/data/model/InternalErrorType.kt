package com.normetor.player.playback.data.model

/**
 * Errors the SDK finds itself, without a server answer.
 */
enum class InternalErrorType {
    LICENSE_INVALID,
    CONTENT_NOT_DOWNLOADED,
    INVALID_URL
}
