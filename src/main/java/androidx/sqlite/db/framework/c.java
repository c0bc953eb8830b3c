/*
 * Function0 that builds a fresh OpenHelper each time it is invoked: it reads the outer
 * FrameworkSQLiteOpenHelper's context and name, gives the new helper its own DBRefHolder whose
 * reference starts null, passes the helper's field e through, and applies the write-ahead-logging
 * flag from field s before returning it.
 */
package androidx.sqlite.db.framework;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class c implements Function0 {
    public final FrameworkSQLiteOpenHelper c;

    public c(FrameworkSQLiteOpenHelper frameworkSQLiteOpenHelper) {
        this.c = frameworkSQLiteOpenHelper;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        FrameworkSQLiteOpenHelper frameworkSQLiteOpenHelper = this.c;
        Context context = frameworkSQLiteOpenHelper.c;
        String name = frameworkSQLiteOpenHelper.d;
        FrameworkSQLiteOpenHelper.DBRefHolder dBRefHolder = new FrameworkSQLiteOpenHelper.DBRefHolder();
        dBRefHolder.a = null;
        FrameworkSQLiteOpenHelper.OpenHelper openHelper = new FrameworkSQLiteOpenHelper.OpenHelper(context, name, dBRefHolder, frameworkSQLiteOpenHelper.e);
        openHelper.setWriteAheadLoggingEnabled(frameworkSQLiteOpenHelper.s);
        return openHelper;
    }
}
