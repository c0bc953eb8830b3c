/*
 * Wraps each playback data-source call in a cold flow that emits one Result. Errors become
 * failures instead of being thrown.
 */
package com.normetor.player.network.data.repository.playback

import com.normetor.player.common.domain.model.playback.Capability
import com.normetor.player.common.domain.repository.playback.PlaybackNetworkRepository
import com.normetor.player.network.data.remote.data_source.playback.PlaybackNetworkDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class PlaybackNetworkRepositoryImpl(
    private val dataSource: PlaybackNetworkDataSource
) : PlaybackNetworkRepository {

    /**
     * Nothing is sent until the flow is collected, and it is sent again on each collection.
     */
    override fun validateLicenseV1(tenantId: String, licenseKey: String): Flow<Result<Capability>> = flow {
        emit(runCatching { dataSource.validateLicenseV1(tenantId, licenseKey) })
    }

    override fun validateLicenseV2(tenantId: String, licenseKey: String): Flow<Result<Capability>> = flow {
        emit(runCatching { dataSource.validateLicenseV2(tenantId, licenseKey) })
    }

    /**
     * A failure carries the exception from the interceptor or the body read.
     */
    override fun downloadManifest(url: String): Flow<Result<String>> = flow {
        emit(runCatching { dataSource.downloadManifest(url) })
    }
}
