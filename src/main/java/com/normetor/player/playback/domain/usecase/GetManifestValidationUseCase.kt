package com.normetor.player.playback.domain.usecase

import com.normetor.player.playback.presentation.model.MediaConfig

/**
 * The URL to validate an item's manifest against, when the item's options name one.
 */
class GetManifestValidationUseCase {
    operator fun invoke(mediaConfig: MediaConfig): String? = mediaConfig.options["manifestValidationUrl"] as? String
}
