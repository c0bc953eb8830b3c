/*
 * Success holds data and Failure holds an error. Nothing lets each variant fit any result type.
 */
package com.normetor.player.playback.domain.usecase.base

internal sealed class UseCaseResult<out SuccessData, out FailureError> {
    data class Success<out Data>(internal val data: Data) : UseCaseResult<Data, Nothing>()
    data class Failure<out Error>(internal val error: Error) : UseCaseResult<Nothing, Error>()
}
