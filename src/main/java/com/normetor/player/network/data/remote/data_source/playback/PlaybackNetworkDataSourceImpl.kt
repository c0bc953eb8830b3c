/*
 * Carries out the playback calls with two Retrofit APIs: licence validation and manifest download.
 */
package com.normetor.player.network.data.remote.data_source.playback

import com.normetor.player.common.domain.model.playback.Capability
import com.normetor.player.network.data.remote.api.playback.DownloadManifestAPI
import com.normetor.player.network.data.remote.api.playback.PlaybackAPI
import com.normetor.player.network.data.remote.model.playback.request.ValidateLicenseRequest

class PlaybackNetworkDataSourceImpl(
    private val playbackApi: PlaybackAPI,
    private val downloadManifestApi: DownloadManifestAPI
) : PlaybackNetworkDataSource {

    /**
     * Both versions wrap the same two values; only the endpoint differs.
     */
    override suspend fun validateLicenseV1(tenantId: String, licenseKey: String): Capability =
        playbackApi.validateLicenseV1(ValidateLicenseRequest(tenantId, licenseKey))

    override suspend fun validateLicenseV2(tenantId: String, licenseKey: String): Capability =
        playbackApi.validateLicenseV2(ValidateLicenseRequest(tenantId, licenseKey))

    /**
     * use closes the ResponseBody once it has been read, even if string() throws. The whole
     * manifest is held in memory as one String.
     */
    override suspend fun downloadManifest(url: String): String =
        downloadManifestApi.downloadManifest(url).use { it.string() }
}
