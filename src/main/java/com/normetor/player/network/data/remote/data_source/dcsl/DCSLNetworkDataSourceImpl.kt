/*
 * Asks the DCSL API for a device security level.
 */
package com.normetor.player.network.data.remote.data_source.dcsl

import com.normetor.player.network.data.remote.api.dcsl.DCSLAPI
import java.util.UUID

class DCSLNetworkDataSourceImpl(private val api: DCSLAPI) : DCSLNetworkDataSource {
    /**
     * A missing security_level comes back as "" rather than null.
     */
    override suspend fun checkDcsl(url: String, uuid: UUID): String =
        api.checkDcsl(url, uuid.toString()).securityLevel.orEmpty()
}
