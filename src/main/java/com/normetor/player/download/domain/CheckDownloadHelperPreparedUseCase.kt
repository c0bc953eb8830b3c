package com.normetor.player.download.domain

import com.google.android.exoplayer2.offline.DownloadHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Success (with its period count) when the helper has prepared its media, failure otherwise.
 */
class CheckDownloadHelperPreparedUseCase {
    operator fun invoke(params: Params): Flow<Result<Int>> = flow {
        emit(runCatching { params.downloadHelper.periodCount })
    }

    data class Params(val downloadHelper: DownloadHelper)
}
