/*
 * Wraps the flags fetch in a flow of Result.
 */
package com.normetor.player.network.data.repository.flag

import com.normetor.player.common.domain.model.flag.FlagContent
import com.normetor.player.network.data.remote.data_source.flag.FlagNetworkDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class FlagNetworkRepositoryImpl(private val dataSource: FlagNetworkDataSource) {
    /**
     * Each collection makes a fresh request and emits exactly one Result, success or failure.
     */
    fun getPlayerFlags(): Flow<Result<FlagContent>> = flow {
        emit(runCatching { dataSource.getPlayerFlags() })
    }
}
