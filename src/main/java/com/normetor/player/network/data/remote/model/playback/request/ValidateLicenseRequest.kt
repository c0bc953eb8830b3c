/*
 * Holds the body of a licence validation.
 */
package com.normetor.player.network.data.remote.model.playback.request

import com.google.gson.annotations.SerializedName

/**
 * Gson sends this as {"tenant_id": ..., "license_key": ...}.
 */
data class ValidateLicenseRequest(
    @SerializedName("tenant_id") val tenantId: String,
    @SerializedName("license_key") val licenseKey: String
)
