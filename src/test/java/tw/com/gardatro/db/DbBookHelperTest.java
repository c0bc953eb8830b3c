/*
 * Checks the book database helper in one pass. Opening it creates HaFamilyBook.sqlite with at
 * least 20 tables. An upgrade to a higher version drops every row while rebuilding the same
 * tables, and an upgrade to the same version keeps the rows. MyFavoriteStory accepts several rows
 * for one main_id.
 */
package tw.com.gardatro.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DbBookHelperTest {

    /**
     * Reads the first column of the first row as an int; meant for count(*) queries, which return
     * exactly one row, and try-with-resources closes the cursor.
     */
    private static int count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void createsTheSchemaAndAnUpgradeRebuildsItEmpty() {
        DbBookHelper helper = DbBookHelper.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertTrue(new File(db.getPath()).getName().equals("HaFamilyBook.sqlite"));
        // Kept so the later check compares against the same number rather than a fixed one.
        int tables = count(db, "select count(*) from sqlite_master where type='table'");
        assertTrue(tables >= 20);

        db.execSQL("insert into contents (id, name, version, category_id) values ('b1', 'Book', 1, '3')");
        assertEquals(1, count(db, "select count(*) from contents"));

        // Going from 9 to 10 takes contents from 1 row to 0, while the table count stays equal to
        // the saved value.
        helper.onUpgrade(db, 9, 10);
        assertEquals(tables, count(db, "select count(*) from sqlite_master where type='table'"));
        assertEquals(0, count(db, "select count(*) from contents"));

        db.execSQL("insert into contents (id, name, version, category_id) values ('b2', 'Book', 1, '3')");
        // With equal old and new versions, row b2 survives and the count stays 1.
        helper.onUpgrade(db, 10, 10);
        assertEquals(1, count(db, "select count(*) from contents"));

        db.execSQL("insert into MyFavoriteStory (main_id, sub_id, bookid) values ('reader', '', 'story-1')");
        db.execSQL("insert into MyFavoriteStory (main_id, sub_id, bookid) values ('reader', '', 'story-2')");
        // The first two rows share main_id and sub_id and differ only in bookid, and the third
        // repeats story-1 under another sub_id; all three inserts must succeed.
        db.execSQL("insert into MyFavoriteStory (main_id, sub_id, bookid) values ('reader', 'kid', 'story-1')");
        assertEquals("one account keeps several favourites", 3, count(db, "select count(*) from MyFavoriteStory"));
    }
}
