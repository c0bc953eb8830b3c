/*
 * Passes the flags call straight to the API.
 */
package com.normetor.player.network.data.remote.data_source.flag

import com.normetor.player.common.domain.model.flag.FlagContent
import com.normetor.player.network.data.remote.api.flag.FlagAPI

class FlagNetworkDataSourceImpl(private val api: FlagAPI) : FlagNetworkDataSource {
    /**
     * Network and parse exceptions propagate to the caller.
     */
    override suspend fun getPlayerFlags(): FlagContent = api.getPlayerFlags()
}
