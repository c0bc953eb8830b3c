/*
 * Prepares the result for online playback. invoke moves the work onto the Default dispatcher and
 * hands it to a new PrepareContentBundleUseCaseInvoke, which reaches the manager, the DCSL
 * repository and the PSE helper through this class's internal properties. getDrm turns the current
 * source's DRM info into a Drm model. It asks the DCSL repository for a Widevine security level
 * only when the configured level is AUTO.
 */
package com.normetor.player.playback.domain.usecase.online_playback

import com.normetor.player.common.data.extension.toDcslUrl
import com.normetor.player.common.domain.model.playback.Capability
import com.normetor.player.common.domain.repository.dcsl.DCSLNetworkRepository
import com.normetor.player.common.presentation.model.drm.DrmSecurityLevel
import com.normetor.player.playback.domain.manager.PlaybackManagerImpl
import com.normetor.player.playback.domain.model.Content
import com.normetor.player.playback.domain.model.Drm
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase
import com.normetor.player.playback.domain.usecase.pse.PSEConfigHelper
import com.normetor.player.playback.presentation.model.MediaConfig
import com.google.android.exoplayer2.C
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * The constructor properties are internal so that PrepareContentBundleUseCaseInvoke, in the same
 * module, can read them.
 */
class PrepareContentBundleUseCase(
    internal val playbackManager: PlaybackManagerImpl,
    internal val dcslNetworkRepository: DCSLNetworkRepository,
    internal val pseConfigHelper: PSEConfigHelper
) {

    private val dispatcher: CoroutineDispatcher = Dispatchers.Default

    suspend operator fun invoke(manifestXml: String, capability: Capability?, content: Content): FlowBaseUseCase.Result {
        return withContext(dispatcher) {
            // Each call builds its own invoke object, so no per-call state is kept on this class
            // between calls.
            PrepareContentBundleUseCaseInvoke(this@PrepareContentBundleUseCase, manifestXml, capability, content).invoke()
        }
    }

    internal suspend fun getDrm(drmInfo: MediaConfig.DrmInfo?): Drm {
        return when (drmInfo) {
            is MediaConfig.DrmInfo.Widevine -> {
                // Only AUTO triggers a network lookup. Any explicit level is passed through as its
                // value.
                if (drmInfo.securityLevel == DrmSecurityLevel.AUTO) {
                    // Only the first emission of the DCSL flow is awaited. A failed Result falls
                    // back to the L1 value through getOrDefault.
                    val securityLevel = dcslNetworkRepository.checkDcsl(
                        drmInfo.licenseUrl.toDcslUrl(),
                        C.WIDEVINE_UUID
                    ).first().getOrDefault(DrmSecurityLevel.L1.value).let {
                        // The reply is compared with the literals "L1" and "L3". Any other reply,
                        // including an unexpected level name, is mapped to L1.
                        when (it) {
                            "L1" -> DrmSecurityLevel.L1.value
                            "L3" -> DrmSecurityLevel.L3.value
                            else -> DrmSecurityLevel.L1.value // default
                        }
                    }
                    Drm(
                        response = drmInfo.licenseUrl,
                        type = "WIDEVINE",
                        securityLevel = securityLevel
                    )
                } else {
                    Drm(
                        response = drmInfo.licenseUrl,
                        type = "WIDEVINE",
                        securityLevel = drmInfo.securityLevel.value
                    )
                }
            }

            is MediaConfig.DrmInfo.ClearKey -> {
                // ClearKey carries only its type, so the license URL and security level keep the
                // Drm defaults.
                Drm(type = "CLEARKEY")
            }

            else -> {
                // A null drmInfo, or any other kind, gives a Drm with all default values.
                Drm()
            }
        }
    }

    companion object
}
