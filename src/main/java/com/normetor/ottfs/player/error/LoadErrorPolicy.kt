package com.normetor.ottfs.player.error

import java.io.IOException

/**
 * A policy that defines how load errors are handled.
 */
interface LoadErrorPolicy {

    /**
     * Returns the number of milliseconds to wait before attempting the load again, or null to use
     * [com.google.android.exoplayer2.C.TIME_UNSET].
     *
     * @param dataType The type of the data that failed to load.
     * @param loadDurationMs The duration in milliseconds of the load attempt that failed.
     * @param exception The exception encountered during the last load attempt.
     * @param errorCount The number of errors this load task has encountered, including this last
     * one.
     * @return The retry delay in milliseconds, or null to use [com.google.android.exoplayer2.C.TIME_UNSET].
     */
    fun getRetryDelayMsFor(
        dataType: DataType,
        loadDurationMs: Long,
        exception: IOException?, errorCount: Int
    ): Long?


    /**
     * Returns the track blacklist duration in milliseconds, or null to use
     * [com.google.android.exoplayer2.C.TIME_UNSET].
     *
     * @param dataType The type of the data that failed to load.
     * @param loadDurationMs The duration in milliseconds of the load attempt that failed.
     * @param exception The exception encountered during the last load attempt.
     * @param errorCount The number of errors this load task has encountered, including this last
     * one.
     * @return The track blacklist duration in milliseconds, or null to use
     * [com.google.android.exoplayer2.C.TIME_UNSET].
     */
    fun getBlacklistDurationMsFor(
        dataType: DataType,
        loadDurationMs: Long,
        exception: IOException?,
        errorCount: Int
    ): Long?

    /**
     * Returns the minimum number of times to retry a load in the case of a load error, before
     * propagating the error.
     *  @param dataType Load data type for which the minimum retry will be asked for.
     */
    fun getMinimumLoadableRetryCount(dataType: DataType): Int
}
