/*
 * Declares the suspend DCSL lookup.
 */
package com.normetor.player.network.data.remote.data_source.dcsl

import java.util.UUID

interface DCSLNetworkDataSource {
    suspend fun checkDcsl(url: String, uuid: UUID): String
}
