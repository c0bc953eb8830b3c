/*
 * Declares the DCSL lookup.
 */
package com.normetor.player.network.data.remote.api.dcsl

import com.normetor.player.network.data.remote.model.dcsl.response.DCSLResponse
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

interface DCSLAPI {
    @GET
    suspend fun checkDcsl(@Url url: String, @Query("system_id") systemId: String): DCSLResponse
}
