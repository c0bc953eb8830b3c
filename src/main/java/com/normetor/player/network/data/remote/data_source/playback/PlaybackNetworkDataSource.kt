/*
 * Declares the suspend playback calls.
 */
package com.normetor.player.network.data.remote.data_source.playback

import com.normetor.player.common.domain.model.playback.Capability

interface PlaybackNetworkDataSource {
    suspend fun validateLicenseV1(tenantId: String, licenseKey: String): Capability

    suspend fun validateLicenseV2(tenantId: String, licenseKey: String): Capability

    /**
     * Returns the whole manifest body as text.
     */
    suspend fun downloadManifest(url: String): String
}
