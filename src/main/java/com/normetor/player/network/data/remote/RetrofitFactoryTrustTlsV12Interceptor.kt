package com.normetor.player.network.data.remote

/**
 * The interceptor of the manifest client, whose TLS 1.2 socket factory is set on the client
 * itself; failed calls become the SDK's network exceptions as with [NetworkInterceptor].
 */
class RetrofitFactoryTrustTlsV12Interceptor : NetworkInterceptor()
