/*
 * Builds a cold Flow that first checks that the DownloadHelper is prepared and then finds the
 * first track format carrying DRM init data. It then picks a Widevine security level and requests
 * an offline license for that format. The returned keySetId is attached to an already tracked
 * download through DownloadService and is used to estimate the license's remaining seconds. The
 * expiry timestamp derived from that estimate is saved under the mpdUrl. Any exception raised
 * inside the flow becomes a single Result.failure emission. The flow emits at most one value, runs
 * on the injected dispatcher (Default unless overridden) and emits nothing when no track has DRM
 * data.
 */
package com.normetor.player.download.domain

import android.accounts.NetworkErrorException
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.util.Log
import com.normetor.player.common.data.extension.toDcslUrl
import com.normetor.player.common.domain.repository.dcsl.DCSLNetworkRepository
import com.normetor.player.common.presentation.model.drm.DrmSecurityLevel
import com.normetor.player.download.data.LicenseExpiredTimestampDataSourceImpl
import com.normetor.player.download.domain.util.DownloadUtil
import com.normetor.player.download.presentation.model.DownloadConfig
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.drm.DrmInitData
import com.google.android.exoplayer.drm.WidevineDrmSecurityLevel
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadService
import com.normetor.player.download.presentation.service.UniDownloadService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class StartDownloadWidevineOfflineLicenseUseCase(
    private val context: Context,
    private val checkDownloadHelperPreparedUseCase: CheckDownloadHelperPreparedUseCase,
    private val downloadWidevineOfflineLicenseUseCase: DownloadWidevineOfflineLicenseUseCase,
    private val getOfflineLicenseRemainingSecUseCase: GetOfflineLicenseRemainingSecUseCase,
    private val licenseExpiredTimestampDataSource: LicenseExpiredTimestampDataSourceImpl,
    private val dcslNetworkRepository: DCSLNetworkRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default,
) {

    data class Params (
        val downloadConfig: DownloadConfig,
        val downloadHelper: DownloadHelper,
    )

    /**
     * Nothing runs until the returned flow is collected, and each collection repeats the whole
     * sequence, including the network and license requests.
     */
    operator fun invoke(params: Params): Flow<Result<List<Byte>>> {
        val downloadHelper = params.downloadHelper
        val downloadConfig = params.downloadConfig

        return flow {
            // make sure mpdUrl's downloadHelper is prepared
            val isDownloadHelperPrepared = checkDownloadHelperPrepared(downloadHelper)
            // A false result, which includes an empty or failed check, leads to the
            // NetworkErrorException in the else branch, and catch turns it into Result.failure.
            if (isDownloadHelperPrepared) {
                // Select the format.
                var format: Format? = null
                // find the format of the DRM scheme
                periodLoop@ for (periodIndex in 0 until downloadHelper.periodCount) {
                    // The search order is period, then renderer, then track group, then track. The
                    // first format with non-null drmInitData wins, and break@periodLoop leaves all
                    // four loops at once, so the chosen format can belong to any renderer,
                    // whichever comes first in that order.
                    val mappedTracks = downloadHelper.getMappedTrackInfo(periodIndex)
                    var rendererIndex = 0
                    while (rendererIndex < mappedTracks.rendererCount) {
                        val trackGroups = mappedTracks.getTrackGroups(rendererIndex)
                        var groupIndex = 0
                        while (groupIndex < trackGroups.length) {
                            val trackGroup = trackGroups.get(groupIndex)
                            var trackIndex = 0
                            while (trackIndex < trackGroup.length) {
                                val currentFormat: Format = trackGroup.getFormat(trackIndex)
                                val drmInitData: DrmInitData? =
                                    currentFormat.drmInitData
                                if (drmInitData != null) {
                                    format = currentFormat
                                    break@periodLoop
                                }
                                trackIndex++
                            }
                            groupIndex++
                        }
                        rendererIndex++
                    }
                }

                // no track carries DRM data: finish without emitting
                if (format == null) return@flow

                // drmInitData must be not null
                val drmInitData = format?.drmInitData

                val downloadWidevineDrmSecurityLevel = if (drmInitData == null) {
                    // Reject refusing to download non-DRM content.
                    Log.e(
                        "BV_Download",
                        "Downloading content where DRM scheme data is not located in the manifest is not supported",
                    )
                    throw IllegalStateException("DRM scheme data not found in the manifest")
                } else {
                    var downloadWidevineDrmSecurityLevel: DrmSecurityLevel? = null

                    // Only the first scheme data that has a payload decides the level. If
                    // licenseUrl is null at that point, the NullPointerException ends the flow as
                    // a failure before any license request is made.
                    drmInitLoop@ for (schemeDataIndex in 0 until drmInitData.schemeDataCount) {
                        val schemeData = drmInitData[schemeDataIndex]
                        if (schemeData.hasData()) {
                            downloadConfig.licenseUrl
                                ?: throw NullPointerException("Null DRM server url")
                            downloadWidevineDrmSecurityLevel =
                                resolveDrmSecurityLevel(downloadConfig)
                            break@drmInitLoop
                        }
                    }

                    // If no scheme data has a payload, the level stays null and the
                    // IllegalStateException is thrown instead.
                    downloadWidevineDrmSecurityLevel
                        ?: run {
                            Log.e(
                                "BV_Download",
                                "Downloading content where DRM scheme data is not located in the manifest is not supported",
                            )
                            throw IllegalStateException("DRM scheme data not found in the manifest")
                        }
                }

                // The copy carries the resolved level in place of the caller's value, which may
                // have been AUTO. The other fields are passed through unchanged.
                val drmConfig = DownloadConfig(
                    mpdUrl = downloadConfig.mpdUrl,
                    licenseUrl = downloadConfig.licenseUrl,
                    headers = downloadConfig.headers,
                    drmSecurityLevel = downloadWidevineDrmSecurityLevel
                )

                // request widevine offline license and save keySetId
                val takeLicenseResult = downloadWidevineOfflineLicenseUseCase(
                    DownloadWidevineOfflineLicenseUseCase.Params(
                        licenseServerUrl = drmConfig.licenseUrl!!,
                        headers = drmConfig.headers,
                        drmSecurityLevel = when (drmConfig.drmSecurityLevel) {
                            // Only L3 maps to the Widevine L3 level, and every other value maps to
                            // L1.
                            DrmSecurityLevel.L3 -> WidevineDrmSecurityLevel.L3
                            else -> WidevineDrmSecurityLevel.L1
                        }, // default value
                        format
                    ),
                )

                // A null license result fails the flow with NotFoundException. Otherwise the bytes
                // become the List<Byte> that is both emitted and passed on for the remaining-time
                // estimate.
                val keySetId = takeLicenseResult?.toList() ?: throw Resources.NotFoundException(
                    "Can't find DRM license key",
                )

                // The keySetId is attached only when the tracker already holds a download for this
                // mpdUrl: the request is added again with it, which updates the stored download.
                // Otherwise nothing is written here.
                val download = DownloadUtil.getDownloadTracker(context)
                    .getDownload(Uri.parse(drmConfig.mpdUrl))
                if (download != null) {
                    DownloadService.sendAddDownload(
                        context,
                        UniDownloadService::class.java,
                        download.request.copyWithKeySetId(keySetId.toByteArray()),
                        false
                    )
                }

                // Estimate license remaining sec by keySet
                val remainingSec = getOfflineLicenseRemainingSecUseCase(
                    params = GetOfflineLicenseRemainingSecUseCase.Params(
                        downloadConfig = downloadConfig,
                        keySetId = keySetId
                    )
                )

                // Save estimated license expired timestamp
                val expiredTimestamp =
                    if (remainingSec != -1L) {
                        // The value is converted to epoch milliseconds. For example, remainingSec
                        // 3600 at now = 1,000,000 ms gives 1,000,000 + 3,600,000 = 4,600,000. The
                        // value -1 is kept unchanged as a marker.
                        System.currentTimeMillis() + (remainingSec * 1000)
                    } else {
                        remainingSec
                    }
                // The value is stored as its decimal string under the caller's mpdUrl, so a -1
                // result is saved as "-1".
                licenseExpiredTimestampDataSource.saveLicenseExpiredTimestamp(
                    downloadConfig.mpdUrl,
                    expiredTimestamp.toString(),
                )

                // Success is emitted only after the tracker update and the timestamp save have
                // finished, so an exception in either step yields a failure instead.
                emit(Result.success(keySetId))
            } else {
                throw NetworkErrorException("DownloadHelper not prepared. Please check network is connected.")
            }
        }.catch {
            // This catches exceptions from the upstream steps only, not from the collector, and
            // emits each one as the single failure value.
            emit(Result.failure(it))
        }.flowOn(dispatcher)
    }

    /**
     * Only the first emission is read. A success of any value returns true, while a failure or an
     * empty flow returns false.
     */
    private suspend fun checkDownloadHelperPrepared(downloadHelper: DownloadHelper): Boolean {
        val result = checkDownloadHelperPreparedUseCase(CheckDownloadHelperPreparedUseCase.Params(downloadHelper))
            .firstOrNull()

        return result?.fold(
            onSuccess = {
                true
            },
            onFailure = {
                false
            },
        )?: false
    }

    /**
     * A level other than AUTO is returned as given without any network call. AUTO queries the
     * security level from the URL derived from licenseUrl, falling back to an empty string when
     * licenseUrl is null.
     */
    private suspend fun resolveDrmSecurityLevel(downloadConfig: DownloadConfig): DrmSecurityLevel {
        if (downloadConfig.drmSecurityLevel != DrmSecurityLevel.AUTO) {
            return downloadConfig.drmSecurityLevel
        }

        val checkDcslResult = dcslNetworkRepository.checkDcsl(
            downloadConfig.licenseUrl?.toDcslUrl() ?: "",
            C.WIDEVINE_UUID,
        ).first()

        // When the check fails, the fallback is the enum L1 rather than a string, so it falls to
        // the else branch below.
        val dcsl: Any? = checkDcslResult.getOrElse { DrmSecurityLevel.L1 }

        // Only the exact strings "L1" and "L3" are recognised. Any other string, such as "L2", or
        // a failed check resolves to L1.
        return when (dcsl) {
            "L1" -> DrmSecurityLevel.L1
            "L3" -> DrmSecurityLevel.L3
            else -> DrmSecurityLevel.L1
        }
    }
}
