package com.normetor.player.network.data.remote

import com.normetor.player.network.data.remote.model.common.exception.ClientErrorException
import com.normetor.player.network.data.remote.model.common.exception.NetworkFailureException
import com.normetor.player.network.data.remote.model.common.exception.ServerErrorException
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Turns a failed call into the SDK's network exceptions: an unreachable server into
 * NetworkFailureException, a 4xx answer into ClientErrorException and a 5xx answer into
 * ServerErrorException (with the answer's body).
 */
open class NetworkInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = try {
            chain.proceed(chain.request())
        } catch (e: IOException) {
            throw e as? NetworkFailureException ?: NetworkFailureException(e)
        }
        if (response.isSuccessful) return response
        val body = response.body?.string()
        response.close()
        throw when (response.code) {
            in 400..499 -> ClientErrorException(response.code, response.message, body)
            else -> ServerErrorException(response.code, response.message, body)
        }
    }
}
