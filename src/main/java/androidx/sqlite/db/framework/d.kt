/*
 * Handles a corruption report from SQLite by deleting the affected database files. It first
 * resolves the framework database to its wrapped handle through the shared ref holder and logs
 * that path. If the database is already closed, only its main file is deleted. Otherwise it reads
 * the attached databases, closes the handle, and deletes every listed file.
 */
package androidx.sqlite.db.framework

import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.util.Log
import android.util.Pair
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.io.IOException

class d(@JvmField val a: SupportSQLiteOpenHelper.Callback, @JvmField val b: FrameworkSQLiteOpenHelper.DBRefHolder) : DatabaseErrorHandler {
    override fun onCorruption(dbObj: SQLiteDatabase?) {
        val wrappedDb = FrameworkSQLiteOpenHelper.OpenHelper.Companion.getWrappedDb(b, dbObj!!)

        Log.e("SupportSQLite", "Corruption reported by sqlite on database: ${wrappedDb.path}")

        val sQLiteDatabase = wrappedDb.delegate
        if (!sQLiteDatabase.isOpen) {
            val path = sQLiteDatabase.getPath()
            if (path != null) {
                SupportSQLiteOpenHelper.Callback.deleteDatabaseFile(path)
                return
            }
            return
        }
        // A failure in getAttachedDbs is swallowed and leaves this null. The finally block then
        // falls back to deleting only the main path. The same fallback applies if close throws
        // something other than IOException.
        var list: List<Pair<String, String>>? = null
        try {
            try {
                list = sQLiteDatabase.getAttachedDbs()
            } catch (unused: SQLiteException) {
            }
            try {
                wrappedDb.close()
            } catch (unused2: IOException) {
            }
        } finally {
            if (list != null) {
                for (pair in list) {
                    SupportSQLiteOpenHelper.Callback.deleteDatabaseFile(pair.second)
                }
            } else {
                val path2: String? = sQLiteDatabase.getPath()
                if (path2 != null) {
                    SupportSQLiteOpenHelper.Callback.deleteDatabaseFile(path2)
                }
            }
        }
    }
}
