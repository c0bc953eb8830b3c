/*
 * Wraps the DCSL data source in a flow of Result.
 */
package com.normetor.player.network.data.repository.dcsl

import com.normetor.player.common.domain.repository.dcsl.DCSLNetworkRepository
import com.normetor.player.network.data.remote.data_source.dcsl.DCSLNetworkDataSource
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class DCSLNetworkRepositoryImpl(private val dataSource: DCSLNetworkDataSource) : DCSLNetworkRepository {
    /**
     * The flow is cold, so each collection makes a new request. It emits once.
     */
    override fun checkDcsl(url: String, uuid: UUID): Flow<Result<String>> = flow {
        // runCatching turns any thrown error into a failure Result, so collectors get a value
        // instead of an exception.
        emit(runCatching { dataSource.checkDcsl(url, uuid) })
    }
}
