/*
 * Declares the playback network calls, each as a flow of one Result: licence validation (V1, V2)
 * and manifest download.
 */
package com.normetor.player.common.domain.repository.playback

import com.normetor.player.common.domain.model.playback.Capability
import kotlinx.coroutines.flow.Flow

interface PlaybackNetworkRepository {
    fun validateLicenseV1(tenantId: String, licenseKey: String): Flow<Result<Capability>>

    fun validateLicenseV2(tenantId: String, licenseKey: String): Flow<Result<Capability>>

    /**
     * The result holds the manifest text.
     */
    fun downloadManifest(url: String): Flow<Result<String>>
}
