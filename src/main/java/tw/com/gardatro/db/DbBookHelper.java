/*
 * Manages one local SQLite database file that holds reading records, favourites, bookmarks,
 * content catalogues, news, usage logs and cached responses. getInstance hands out one shared
 * helper. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when DATABASE_VERSION is
 * higher than the stored version; both build the schema through createTables. Upgrading does not
 * migrate data: it drops every user table and recreates them empty. copy writes a byte-for-byte
 * duplicate of the database file next to the original.
 */
package tw.com.gardatro.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import b8.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DbBookHelper extends SQLiteOpenHelper {

    /**
     * Shared instance, created on the first getInstance call and returned unchanged to every later
     * caller.
     */
    private static DbBookHelper _dbHelper;
    //The Android's default system path of your application database.
    private String DB_PATH;

    private static final String DB_NAME = "HaFamilyBook.sqlite";

    private SQLiteDatabase myDataBase;

    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open, which wipes all
     * stored rows. For example, a stored version 9 against 10 drops and recreates every table.
     */
    private static final int DATABASE_VERSION = 10;

    /**
     * Creates the helper and works out the folder that holds the database file.
     *
     * @param context
     */
    private DbBookHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);

        // This is the folder in the app's private data where the database file is expected. copy
        // reads from and writes to this folder.
        this.DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";

    }

    /**
     * The first context passed fixes the helper's context and path; contexts passed on later calls
     * are ignored.
     */
    public static DbBookHelper getInstance(Context context) {
        if (_dbHelper == null)
            _dbHelper = new DbBookHelper(context);

        return _dbHelper;
    }

    @Override
    public synchronized void close() {

        if (myDataBase != null) {

            myDataBase.endTransaction();
            myDataBase.close();
        }
        // super.close closes any database handle opened through getReadableDatabase or
        // getWritableDatabase.
        super.close();

    }

    /**
     * Copies HaFamilyBook.sqlite to copy_HaFamilyBook.sqlite in the same folder, overwriting any
     * earlier copy. An open or read failure, such as a missing source file, is thrown as
     * IOException, and try-with-resources closes both streams either way.
     */
    public void copy() throws IOException {
        String oldFile = DB_PATH + DB_NAME;
        String newFile = DB_PATH + "copy_" + DB_NAME;
        int len = 0;
        try (FileInputStream i = new FileInputStream(oldFile); OutputStream o = new FileOutputStream(newFile)) {
            byte buffer[] = new byte[1024];
            // read returns -1 at end of file, which ends the loop. Each pass writes only the len
            // bytes actually read; a 2500-byte file, for example, is written as 1024, 1024 and 452
            // bytes.
            while ((len = i.read(buffer)) > 0) {
                o.write(buffer, 0, len);
            }
            o.flush();
        }
    }

    void createTables(SQLiteDatabase db) {
        // Every statement uses "if not exists", so running this on a database that already has the
        // tables leaves them and their rows untouched. This is what lets onUpgrade call it again
        // after dropping.
        db.execSQL("create table if not exists AlreadyReadBook (accountID VARCHAR, subAccountID VARCHAR, bookID VARCHAR)");
        // Columns declared with no type, as in this table, store whatever type each inserted value
        // has. The composite key allows one row per main id, sub id, book and page.
        db.execSQL("create table if not exists MyBookmarkMagazine (" +
                "main_id NOT NULL , " +
                "sub_id NOT NULL , " +
                "book_id NOT NULL , " +
                "page NOT NULL, " +
                "PRIMARY KEY (main_id, sub_id, book_id, page ) " +
                ")");

        // The favourite tables share one shape; the key allows a book to appear once per main and
        // sub id in each table.
        db.execSQL("create table if not exists MyFavoriteEnglish (" +
                "main_id  NOT NULL , " +
                "sub_id  NOT NULL , " +
                "bookid NOT NULL ," +
                "bookname ," +
                " bookpath, " +
                "PRIMARY KEY (main_id, sub_id, bookid) " +
                ")");

        db.execSQL("create table if not exists MyFavoriteMagazine (" +
                "main_id  NOT NULL , " +
                "sub_id  NOT NULL , " +
                "bookid  NOT NULL ," +
                "bookname ," +
                " bookpath, " +
                "PRIMARY KEY (main_id, sub_id, bookid) " +
                ")");

        db.execSQL("create table if not exists MyFavoriteMovie (" +
                "main_id  NOT NULL , " +
                "sub_id  NOT NULL , " +
                "bookid  NOT NULL ," +
                "bookname ," +
                " bookpath, " +
                "PRIMARY KEY (main_id, sub_id, bookid) " +
                ")");

        db.execSQL("create table if not exists MyFavoriteMusic (" +
                "main_id  NOT NULL , " +
                "sub_id  NOT NULL , " +
                "bookid  NOT NULL ," +
                "bookname ," +
                " bookpath, " +
                "PRIMARY KEY (main_id, sub_id, bookid) " +
                ")");

        db.execSQL("create table if not exists MyFavoriteStory (" +
                "main_id  NOT NULL , " +
                "sub_id  NOT NULL , " +
                "bookid  NOT NULL ," +
                "bookname ," +
                " bookpath, " +
                "PRIMARY KEY (main_id, sub_id, bookid) " +
                ")");

        db.execSQL("create table if not exists MyFavoriteStudy (" +
                "main_id  NOT NULL , " +
                "sub_id  NOT NULL , " +
                "bookid  NOT NULL ," +
                "bookname ," +
                " bookpath, " +
                "PRIMARY KEY (main_id, sub_id, bookid) " +
                ")");

        // There is no primary key or unique index here, so repeated inserts with the same key
        // value add extra rows.
        db.execSQL("create table if not exists ResolutionMapping (" +
                "key VARCHAR NOT NULL ," +
                "build_model VARCHAR NOT NULL , " +
                "ccdisplaysize_width FLOAT NOT NULL , " +
                " ccdisplaysize_height FLOAT NOT NULL ," +
                "ccpoint_x FLOAT NOT NULL ," +
                "ccpoint_y FLOAT NOT NULL ," +
                "displaypoint_x INTEGER NOT NULL ," +
                "displaypoint_y INTEGER NOT NULL ," +
                "settings VARCHAR" +
                ")");

        db.execSQL("create table if not exists StudyBoat (" +
                "book_id NOT NULL , " +
                "boat_id NOT NULL , " +
                "main_id NOT NULL , " +
                "sub_id NOT NULL , " +
                "enter_count INTEGER, " +
                "PRIMARY KEY (book_id, boat_id,main_id, sub_id) " +
                ")");

        db.execSQL("create table if not exists bookBabycoin (accountID VARCHAR, subAccountID VARCHAR, bookID VARCHAR)");
        // id INTEGER PRIMARY KEY aliases the rowid, so an insert that leaves id out gets the next
        // number automatically.
        db.execSQL("create table if not exists contentUsageLog (id INTEGER PRIMARY KEY, uploaded INTEGER, accountID VARCHAR, subAccountID VARCHAR, startTime VARCHAR, endTime VARCHAR, contentUID VARCHAR)");
        db.execSQL("create table if not exists contents (id VARCHAR PRIMARY KEY, name VARCHAR, version INTEGER, description VARCHAR, thumb_url VARCHAR, category_id VARCHAR, tag VARCHAR, baby_coin INTEGER, sub_category VARCHAR)");
        db.execSQL("create index if not exists content_category_idx on contents (category_id)");
        db.execSQL("create table if not exists news (id VARCHAR PRIMARY KEY, title VARCHAR, publish_date VARCHAR, end_date VARCHAR, brief VARCHAR, category VARCHAR, image_url VARCHAR, read INTEGER DEFAULT 0)");
        db.execSQL("create index if not exists news_order_idx on news (publish_date desc, id desc)");
        db.execSQL("create index if not exists news_category_idx on news (category)");
        db.execSQL("create table if not exists sub_categories (id VARCHAR PRIMARY KEY, name VARCHAR, category VARCHAR)");
        db.execSQL("create index if not exists sub_categories_idx on sub_categories (category)");
        db.execSQL("create table if not exists content_available (account VARCHAR NOT NULL, content_id VARCHAR NOT NULL, buyout INTEEGER)");
        // This unique index allows one row per account and content id. A second insert with the
        // same pair violates it unless the insert names a conflict rule.
        db.execSQL("create unique index if not exists content_available_unique_idx on content_available (account,content_id)");
        db.execSQL("create index if not exists content_available_account_idx on content_available (account)");
        db.execSQL("create table if not exists content_age_ship (content_id VARCHAR NOT NULL, age_id VARCHAR NOT NULL)");
        db.execSQL("create unique index if not exists content_age_ship_unique_idx on content_age_ship (content_id,age_id)");
        db.execSQL("create table if not exists content_assignment (account VARCHAR NOT NULL,sub_account VARCHAR NOT NULL, content_id VARCHAR NOT NULL, read INTEGER DEFAULT 0 , due_date VARCHAR NOT NULL)");
        db.execSQL("create unique index if not exists content_assignmen_unique_idx on content_assignment (account,sub_account,content_id)");
        db.execSQL("create index if not exists content_assignmen_submember_idx on content_assignment (account,sub_account)");

        db.execSQL("create table if not exists ages (id VARCHAR PRIMARY KEY, name VARCHAR, sort INTEGER);");
        db.execSQL("create table if not exists ranking (type VARCHAR NOT NULL, content_id VARCHAR NOT NULL, sort INTEGER);");
        db.execSQL("create table if not exists contentUsageLog (id INTEGER PRIMARY KEY, uploaded INTEGER, accountID VARCHAR, subAccountID VARCHAR, startTime VARCHAR, endTime VARCHAR, contentUID VARCHAR)");
        db.execSQL("create table if not exists offlineResponse (account VARCHAR NOT NULL, tag VARCHAR NOT NULL, response TEXT NOT NULL, updatetime NUMERIC NOT NULL)");
        // This keeps at most one stored response per account and tag, so a newer response for the
        // same pair must replace or update the old row.
        db.execSQL("create unique index if not exists offlineResponse_unique_idx on offlineResponse (account, tag)");

        db.execSQL("create table if not exists content_monthlike (content_id VARCHAR NOT NULL, age_id VARCHAR NOT NULL, category VARCHAR NOT NULL, subject VARCHAR NOT NULL, eight VARCHAR NOT NULL)");

        db.execSQL("create table if not exists paid_content (uid VARCHAR NOT NULL, id VARCHAR NOT NULL)");
        db.execSQL("create unique index if not exists paid_content_unique_idx on paid_content (uid, id)");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.error("sqllite Upgrading database from version " + oldVersion + " "
                + "to " + newVersion + ", which will destroy all old data");


        // Only a version increase triggers the rebuild.
        if (newVersion > oldVersion) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("sqlite_master");
            List<String> tableNames = new ArrayList<>();
            // Only rows of sqlite_master whose type is table are selected, so indexes are not
            // listed; SQLite removes a table's indexes when the table is dropped.
            Cursor c = qb.query(db, null, "type=?", new String[]{"table"}, null, null, null, null);

            c.moveToFirst();
            Logger.debug("cursor" + c.moveToFirst());
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and nothing is dropped.
            while (!c.isAfterLast()) {
                // column 1 of sqlite_master is the table name
                String tableName = c.getString(1);
                // android_metadata is Android's own locale table and sqlite_sequence is SQLite's
                // internal table, which SQLite refuses to drop. Both are kept.
                if( !tableName.equals("android_metadata") && !tableName.equals("sqlite_sequence"))
                    tableNames.add(tableName);
                c.moveToNext();
            }
            c.close();
            // Names are collected and the cursor is closed before any drop, so no query is still
            // reading sqlite_master while its rows are being removed.
            for(String name: tableNames)
            {
                String dropSql =String.format("DROP TABLE IF EXISTS %s", name);
                Logger.debug("excute sql:"+ dropSql);
                db.execSQL(dropSql);
            }

            // Recreates the full schema with no rows, so all data stored before the upgrade is
            // gone.
            createTables(db);

            // Records newVersion in the file, so the next open with the same DATABASE_VERSION does
            // not run onUpgrade again.
            db.setVersion(newVersion);
        }
    }
}
