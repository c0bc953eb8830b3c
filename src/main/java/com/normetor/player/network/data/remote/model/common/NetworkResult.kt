/*
 * Models a call outcome as a success, an HTTP error or a thrown failure. The error cases use
 * Nothing, so they fit any NetworkResult<T>.
 */
package com.normetor.player.network.data.remote.model.common

sealed class NetworkResult<out T> {
    data class Success<out T>(val data: T) : NetworkResult<T>()
    data class HttpError(val code: Int, val message: String?, val errorBody: String?) : NetworkResult<Nothing>()
    data class NetworkFailure(val exception: Exception) : NetworkResult<Nothing>()
}
