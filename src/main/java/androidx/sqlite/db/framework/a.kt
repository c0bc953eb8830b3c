// FrameworkSQLiteProgram is internal to sqlite-framework (public in its bytecode)
@file:Suppress("INVISIBLE_REFERENCE")

package androidx.sqlite.db.framework

import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

/**
 * Binds the held query's arguments into the compiled query it is given, then builds a cursor over
 * it from the driver and edit table it receives.
 */
class a(@JvmField val c: SupportSQLiteQuery) : Function4<SQLiteDatabase?, SQLiteCursorDriver?, String?, SQLiteQuery?, SQLiteCursor> {
    override fun invoke(db: SQLiteDatabase?, masterQuery: SQLiteCursorDriver?, editTable: String?, query: SQLiteQuery?): SQLiteCursor {
        // A null query fails here. Binding happens before the cursor is created, so the cursor is
        // built over a query whose arguments are already set.
        c.bindTo(FrameworkSQLiteProgram(query!!))
        return SQLiteCursor(masterQuery, editTable, query)
    }
}
