package com.normetor.player.playback.domain.usecase.online_playback

import com.normetor.ottfs.offline.dash.MediaPresentationDescription
import com.normetor.player.common.domain.model.playback.Capability
import com.normetor.player.playback.data.model.ServerResponseErrorType
import com.normetor.player.playback.domain.model.Content
import com.normetor.player.playback.domain.model.Manifest
import com.normetor.player.playback.domain.model.ManifestData
import com.normetor.player.playback.domain.model.MediaBundle
import com.normetor.player.playback.domain.model.Resolution
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase
import com.normetor.player.playback.presentation.error.UniErrorEvent
import com.normetor.player.playback.presentation.model.MediaConfig

internal class PrepareContentBundleUseCaseInvoke(
    private val useCase: PrepareContentBundleUseCase,
    private val manifestXml: String,
    private val capability: Capability?,
    private val content: Content,
) {
    suspend fun invoke(): FlowBaseUseCase.Result {
        // The cast throws if the entry at currentIndex is not a MediaConfig.
        val mediaConfig = useCase.playbackManager.mediaConfigs.get(useCase.playbackManager.currentIndex) as MediaConfig
        val manifestUrl = mediaConfig.source.url

        // Only a ContentProtection element with a closing tag sets this; a self-closing one does
        // not.
        val isAvailableDASH = manifestXml.contains("</ContentProtection>")
        val drm = useCase.getDrm(mediaConfig.source.drmInfo)

        // The player core's DASH parser; only the first period is read.
        val allSets = MediaPresentationDescription.create(manifestUrl, manifestXml).periods[0].adaptationSets

        // Video sets are those declaring both maxWidth and maxHeight, as -1 is the default for a
        // missing attribute. Only the first video set counts. Its heights are deduplicated and
        // sorted ascending, so 720, 360, 720, 1080 becomes [360, 720, 1080]. With no video set,
        // the list is empty.
        val adaptationSet = allSets.filter {
            it.maxHeight != -1 && it.maxWidth != -1 // Filter video adaptation set
        }.ifEmpty {
            null
        }?.let {
            (it[0].representations).map { representation ->
                representation.videoHeight
            }.toSet().sortedWith(naturalOrder()).toMutableList()
        } ?: mutableListOf()

        val pseConfig = useCase.pseConfigHelper.createPseConfig(
            isAvailableDASH = isAvailableDASH,
            capability = capability,
            mediaConfig = mediaConfig,
            internalBitrateList = adaptationSet
        )

        val resolutionList = useCase.pseConfigHelper.resolutions.toList()
        val source = mediaConfig.source
        val manifestDataList = listOf(
            ManifestData(
                source.protocol.value,
                source.url,
                resolutionList.map { Resolution(it) },
                isAvailableDASH
            )
        )
        val options = mediaConfig.options
        // The list holds a single entry, so this returns an error whenever the source protocol
        // value is not "dash".
        val manifestData = manifestDataList.firstOrNull { it.type == "dash" }
            ?: return FlowBaseUseCase.Result.Error(
                UniErrorEvent.ServerResponseError(ServerResponseErrorType.UNKNOWN_ERROR())
            )

        val manifest = Manifest(
            manifestData.type,
            manifestData.resolutions.map { it.value },
            manifestData.url,
            manifestData.isAvailableDASH
        )

        val bundle = MediaBundle.OnlineMediaBundle(
            drm,
            content,
            manifest,
            emptyList(),
            options,
            pseConfig
        )

        return FlowBaseUseCase.Result.Success(bundle, FlowBaseUseCase.ActionFlag.START_ONLINE)
    }

}
