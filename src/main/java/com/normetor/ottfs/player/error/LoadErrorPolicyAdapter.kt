/*
 * Lets a LoadErrorPolicy serve as ExoPlayer's LoadErrorHandlingPolicy. Each override unpacks the
 * player's error info, turns its integer data type into a DataType through dataTypeMap, and hands
 * the values to the delegate. A null answer from the delegate becomes C.TIME_UNSET.
 */
package com.normetor.ottfs.player.error

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy

class LoadErrorPolicyAdapter(private val delegate: LoadErrorPolicy): LoadErrorHandlingPolicy {

    companion object {
        /**
         * Maps ExoPlayer's integer data type constants to DataType. Every lookup falls back to
         * DataType.Unknown for an integer that is not listed, such as a custom data type.
         */
        val dataTypeMap = mapOf(
            C.DATA_TYPE_UNKNOWN to DataType.Unknown,
            C.DATA_TYPE_MEDIA to DataType.Media,
            C.DATA_TYPE_MEDIA_INITIALIZATION to DataType.MEDIA_INITIALIZATION,
            C.DATA_TYPE_DRM to DataType.DRM,
            C.DATA_TYPE_MANIFEST to DataType.MANIFEST,
            C.DATA_TYPE_TIME_SYNCHRONIZATION to DataType.TIME_SYNCHRONIZATION,
            C.DATA_TYPE_AD to DataType.AD,
            C.DATA_TYPE_MEDIA_PROGRESSIVE_LIVE to DataType.MEDIA_PROGRESSIVE_LIVE,
        )
    }

    override fun getBlacklistDurationMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        val dataType = dataTypeMap[loadErrorInfo.mediaLoadData.dataType] ?: DataType.Unknown
        val loadDurationMs = loadErrorInfo.loadEventInfo.loadDurationMs
        val exception = loadErrorInfo.exception
        val errorCount = loadErrorInfo.errorCount

        val retryDelayMsFor = delegate.getBlacklistDurationMsFor(dataType, loadDurationMs, exception, errorCount)
        // ExoPlayer reads C.TIME_UNSET here as "do not exclude the track", so a null from the
        // delegate means no blacklisting.
        return retryDelayMsFor ?: C.TIME_UNSET
    }

    override fun getMinimumLoadableRetryCount(dataType: Int): Int {
        val internalDataType = dataTypeMap[dataType] ?: DataType.Unknown
        return delegate.getMinimumLoadableRetryCount(internalDataType)
    }

    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        val dataType = dataTypeMap[loadErrorInfo.mediaLoadData.dataType] ?: DataType.Unknown
        val loadDurationMs = loadErrorInfo.loadEventInfo.loadDurationMs
        val exception = loadErrorInfo.exception
        val errorCount = loadErrorInfo.errorCount

        val retryDelayMsFor = delegate.getRetryDelayMsFor(dataType, loadDurationMs, exception, errorCount)
        // ExoPlayer reads C.TIME_UNSET here as "the error is fatal, do not retry", so a null from
        // the delegate stops further retries.
        return retryDelayMsFor ?: C.TIME_UNSET
    }
}
