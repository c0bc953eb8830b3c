/*
 * Declares the suspend player flags fetch.
 */
package com.normetor.player.network.data.remote.data_source.flag

import com.normetor.player.common.domain.model.flag.FlagContent

interface FlagNetworkDataSource {
    suspend fun getPlayerFlags(): FlagContent
}
