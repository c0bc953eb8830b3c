/*
 * Builds the app's download objects lazily and keeps them. The tracker needs the manager, and the
 * manager needs the cache and database provider. Each getter builds what it lacks, so they can be
 * called in any order. Each getter is synchronized on this object, so at most one instance of each
 * is ever created.
 */
package com.normetor.player.download.domain.util

import android.content.Context
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File
import java.util.concurrent.Executors

/**
 * The one download cache, download manager and tracker of the app. Downloads are kept apart from
 * the player's own cache folder ("downloads"), since a folder holds one cache.
 */
object DownloadUtil {
    /**
     * Folder under the files directory that holds the download cache.
     */
    private const val DOWNLOAD_FOLDER = "uni_downloads"

    /**
     * Shared by the cache and the download manager, so both use one database.
     */
    private var databaseProvider: DatabaseProvider? = null
    private var downloadCache: Cache? = null
    private var downloadManager: DownloadManager? = null
    private var downloadTracker: DownloadTracker? = null

    /**
     * Nested calls from other synchronized getters take the same monitor again; JVM monitors are
     * reentrant, so this does not deadlock.
     */
    @Synchronized
    private fun getDatabaseProvider(context: Context): DatabaseProvider =
        databaseProvider ?: ExoDatabaseProvider(context.applicationContext).also { databaseProvider = it }

    /**
     * Uses external app storage when it exists, otherwise internal storage. NoOpCacheEvictor never
     * removes content, so downloads stay until they are deleted.
     */
    @Synchronized
    fun getDownloadCache(context: Context): Cache = downloadCache ?: SimpleCache(
        File(context.getExternalFilesDir(null) ?: context.filesDir, DOWNLOAD_FOLDER),
        NoOpCacheEvictor(),
        getDatabaseProvider(context)
    ).also { downloadCache = it }

    /**
     * Uses the application context. Downloads fetch through a plain DefaultHttpDataSource and run
     * on a pool of four threads.
     */
    @Synchronized
    fun getDownloadManager(context: Context): DownloadManager = downloadManager ?: DownloadManager(
        context.applicationContext,
        getDatabaseProvider(context),
        getDownloadCache(context),
        DefaultHttpDataSource.Factory(),
        Executors.newFixedThreadPool(4)
    ).also { downloadManager = it }

    /**
     * Wraps the one shared manager, so what the tracker sees matches what the service runs.
     */
    @Synchronized
    fun getDownloadTracker(context: Context): DownloadTracker =
        downloadTracker ?: DownloadTracker(getDownloadManager(context)).also { downloadTracker = it }
}
