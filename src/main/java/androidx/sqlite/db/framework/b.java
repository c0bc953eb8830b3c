/*
 * Adapts the function held in a to SQLiteDatabase.CursorFactory: newCursor forwards its four
 * arguments unchanged and in the same order, and casts the result to Cursor, so a non-Cursor
 * result throws ClassCastException.
 */
package androidx.sqlite.db.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public final class b implements SQLiteDatabase.CursorFactory {
    public final a a;

    public b(a cursorFactory) {
        this.a = cursorFactory;
    }

    @Override // android.database.sqlite.SQLiteDatabase.CursorFactory
    public final Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
        return (Cursor) this.a.invoke(database, masterQuery, editTable, query);
    }
}
