/*
 * Estimates a download's size from each selected track's bitrate multiplied by the DASH duration,
 * and checks it against free space on the external storage root. If the estimate fits, it packs
 * the config extras into JSON bytes, builds a download request, attaches the key set ID when one
 * is given, and hands the request to UniDownloadService. All work runs on the IO dispatcher, and
 * the result is a Result that carries either Unit or UniDownloadErrorEvent.NoSpaceLeftError.
 */
package com.normetor.player.download.domain

import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.util.Log
import com.normetor.player.download.domain.model.ExtraByteArrayData
import com.normetor.player.download.presentation.error.UniDownloadErrorEvent
import com.normetor.player.download.presentation.model.DownloadConfig
import com.normetor.player.download.presentation.service.UniDownloadService
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

class StartDownloadUseCase(
    private val context: Context,
    private val checkSpaceLeftUseCase: CheckSpaceLeftUseCase,
) {
    data class Params(
        val downloadConfig: DownloadConfig,
        val downloadHelper: DownloadHelper,
        val keySetId: List<Byte>?,
    )

    private val dispatcher = Dispatchers.IO

    suspend operator fun invoke(params: Params) = withContext(dispatcher) {
        // check download space left
        val checkSpaceLeftUseCaseParams = CheckSpaceLeftUseCase.Params(
            path = params.downloadConfig.path,
            downloadHelper = params.downloadHelper
        )

        // only a DASH manifest gives a duration; other manifests count as zero size
        val durationMs = (params.downloadHelper.manifest as? DashManifest)?.durationMs ?: 0L
        var totalSize = 0L
        // Only the first format of each track selection counts. For example, a bitrate of
        // 2,000,000 bit/s over 60,000 ms gives 120,000,000,000 / 1000 / 8 = 15,000,000 bytes.
        for (periodIndex in 0 until params.downloadHelper.periodCount) {
            val mappedTrackInfo = params.downloadHelper.getMappedTrackInfo(periodIndex)
            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                val trackGroups = params.downloadHelper.getTrackSelections(periodIndex, rendererIndex)
                for (i in trackGroups.indices){
                    val trackSelection = trackGroups[i]
                    val format = trackSelection.getFormat(0)
                    val bitrate = format.bitrate
                    val sizeBits = bitrate * durationMs
                    val sizeBytes = sizeBits / 1000 / 8
                    totalSize += sizeBytes
                }
            }
        }
        // Free space is measured on the external storage root, not on downloadConfig.path, as
        // available blocks times block size.
        val storeDirectory: File = Environment.getExternalStorageDirectory()
        val stat = StatFs(storeDirectory.path)
        val blockSize = stat.blockSizeLong
        val availableBlocks = stat.availableBlocksLong
        val availableSpace = availableBlocks * blockSize
        // An estimate equal to the free space still fails. A zero estimate passes unless no space
        // is free.
        if (totalSize >= availableSpace){
            return@withContext Result.failure(
                UniDownloadErrorEvent.NoSpaceLeftError(
                    checkSpaceLeftUseCaseParams.path,
                    IOException()
                )
            )
        }

        // On any serialization error the extras are dropped, and the request is built with null
        // data.
        val extraStringReal: ByteArray? = try {
            val extra = ExtraByteArrayData(params.downloadConfig.extras.value)
            val g = Gson()
            g.toJson(extra).toByteArray()
        } catch (e: Exception) {
            Log.w("BV_DOWNLOADER", "Json convert data failed: $e")
            null
        }

        var downloadRequest = params.downloadHelper.getDownloadRequest(
            extraStringReal
        )

        // The byte list is turned into a ByteArray so the request keeps the offline licence's key
        // set ID.
        val keySetId = params.keySetId
        if (keySetId != null) {
            downloadRequest = downloadRequest.copyWithKeySetId(keySetId.toByteArray())
        }

        // The final true asks DownloadService to start as a foreground service.
        DownloadService.sendAddDownload(
            context,
            UniDownloadService::class.java,
            downloadRequest,
            true
        )

        return@withContext Result.success(Unit)
    }
}
