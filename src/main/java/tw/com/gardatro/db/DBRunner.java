/*
 * Wraps the app's SQLite database, reached through AppSession.getInstance().database, behind one
 * lazily created shared instance that callers get from shareInstance(). Sync methods take lists of
 * model beans and either wipe a table and reinsert it, or replace rows, inside one transaction
 * that usually commits even when single rows fail and are only printed. Read methods run queries
 * scoped by the logged-in account or the device model and turn cursor rows into beans, maps of
 * column values, or parallel key/value string arrays. A reflection layer maps @Column-annotated
 * fields to columns through get/set methods derived from field names; insert and fetchSingle use
 * it.
 */
package tw.com.gardatro.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import b8.Logger;

import j7.AppSession;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.json.JSONObject;

import tw.com.gardatro.db.annotations.Column;
import tw.com.gardatro.db.annotations.Table;
import tw.com.gardatro.db.model.Ages;
import tw.com.gardatro.db.model.ContentUsageLog;
import tw.com.gardatro.db.model.Content_age_ship;
import tw.com.gardatro.db.model.Content_assignment;
import tw.com.gardatro.db.model.Content_available;
import tw.com.gardatro.db.model.Contents;
import tw.com.gardatro.db.model.MonthLikeContent;
import tw.com.gardatro.db.model.News;
import tw.com.gardatro.db.model.PaidContent;
import tw.com.gardatro.db.model.Ranking;
import tw.com.gardatro.db.model.SubCategory;
import tw.com.gardatro.layer.TopRankLayer;

public class DBRunner {
    /**
     * The single shared instance, created on the first shareInstance() call and never cleared
     * afterwards.
     */
    private static DBRunner dbRunner;

    
    /**
     * Private so that the only way to get an instance is shareInstance().
     */
    private DBRunner(){
    	
    }
    
    private String getTableName( Class<?> clazz ){
    	if (clazz.isAnnotationPresent(Table.class)) {
            Table table = clazz.getAnnotation(Table.class);
            return table.value();
       }
    	return "";
    }

    /**
     * Lazily creates the instance on the first call and returns that same object on every later
     * call.
     */
    public static DBRunner shareInstance() {
        if (dbRunner == null){
       	 dbRunner = new DBRunner();
        }
        return dbRunner;
    }
    
    
    public <T> void insert(List<T> beanList) {
        if(0 == beanList.size())
            return;

        SQLiteDatabase db = AppSession.getInstance().database;
        db.beginTransaction();

        try {
            // Class, table name and declared fields are taken from the first element only and
            // reused for every bean, so all beans in the list must share that class.
            Class<?> clazz = beanList.get(0).getClass();
            String tableName = getTableName( clazz );
            ContentValues contentValues;
            Field[] declaredFields = clazz.getDeclaredFields();
            for ( T bean : beanList ) {
                contentValues = new ContentValues();
                for (Field field : declaredFields) {
                    if (field.isAnnotationPresent(Column.class)) {
                        Column filedAno = field.getAnnotation(Column.class);
                        String columnName = filedAno.name();
                        // An empty @Column name falls back to the Java field name, e.g. a field
                        // thumb_url with no name maps to column thumb_url.
                        if (null == columnName || 0 == columnName.length())
                            columnName = field.getName();
                        // upper cases Get with field name
                        String upperFieldName = field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
                        // The getter name is "get" plus the field name with its first letter
                        // uppercased, e.g. field category_id gives getCategory_id; a missing
                        // public getter throws here and, through the outer catch, rolls back every
                        // row of the batch.
                        Method method = clazz.getMethod( "get" + upperFieldName );  // java.lang.NoSuchMethodException, SecurityException
                        // The annotation type picks the cast of the getter's result; VARCHAR and
                        // TEXT both store strings, and a field whose type matches none of the four
                        // branches adds no value for its column.
                        if(Column.FieldType.VARCHAR == filedAno.type()) 
                            contentValues.put( columnName, (String) method.invoke(bean) );
                        else if(Column.FieldType.TEXT == filedAno.type())
                            contentValues.put( columnName, (String) method.invoke(bean) );
                        else if(Column.FieldType.BLOB == filedAno.type())
                            contentValues.put( columnName, (byte[]) method.invoke(bean) );
                        else if(Column.FieldType.INTEGER == filedAno.type())
                            contentValues.put( columnName, (Integer) method.invoke(bean) );
                    }
                }
                // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing,
                // so such a row is skipped without rolling back the others.
                db.insert(tableName, null, contentValues);
            }
            // Reached only when no reflection call threw; otherwise endTransaction in finally
            // rolls back the whole list and the exception is only printed.
            db.setTransactionSuccessful();
        } catch( Exception e ) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns an open cursor over every usage-log row of one account; the caller owns it and must
     * close it.
     */
    public Cursor fetchAllContentUsageLog(String accountId) {
        Cursor cursor;

        SQLiteDatabase db = AppSession.getInstance().database;
        String sql = "select * from contentUsageLog where accountID=?";
        cursor = db.rawQuery(sql, new String[] { accountId });

        return cursor;
    }
    
    /**
     * Collects the account's usage-log rows still marked uploaded=0 into beans. The Range lint is
     * suppressed because getColumnIndex may return -1 for an absent column. A null account returns
     * an empty list without querying.
     */
    @SuppressLint("Range")
    public List<ContentUsageLog>getUnuploadContentUsageLog(String accountId) {
    	Logger.debug("getUnuploadContentUsageLog");
        Cursor cursor;
        List<ContentUsageLog> list = new ArrayList<ContentUsageLog>() ;
        
        if(accountId==null)
        	return list;
        
        SQLiteDatabase db = AppSession.getInstance().database;
        String sql = "select * from contentUsageLog where accountID=? and uploaded=0";
        cursor = db.rawQuery(sql, new String[] { accountId });
        Logger.debug("account");
        
        // On an empty result moveToFirst finds no row and isAfterLast is already true, so the loop
        // never runs and the list stays empty.
        cursor.moveToFirst();  
        while (!cursor.isAfterLast()) {    
        	ContentUsageLog usagelog = new ContentUsageLog();
        	Logger.debug("ContentUsageLog.ACCOUNTID="+cursor.getString(cursor.getColumnIndex("accountID")));
            usagelog.setId(cursor.getInt(cursor.getColumnIndex("id")));
            usagelog.setUploaded(cursor.getInt(cursor.getColumnIndex("uploaded")));
            usagelog.setAccountID(cursor.getString(cursor.getColumnIndex("accountID")));
            usagelog.setSubAccountID(cursor.getString(cursor.getColumnIndex("subAccountID")));
            usagelog.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
            usagelog.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
            usagelog.setContentUID(cursor.getString(cursor.getColumnIndex("contentUID")));
           
            list.add(usagelog);
            cursor.moveToNext();
        }   
        cursor.close();
        
        return list;
    }
    
    
    /**
     * Adds one usage-log row with uploaded set to 0, so getUnuploadContentUsageLog returns it
     * until its flag is changed. It runs outside any transaction and ignores the insert's -1
     * failure result.
     */
    public void insertContentUsageLog(String accountId, String subAccountId, String startTime, String endTime, String contentUID){
        SQLiteDatabase db = AppSession.getInstance().database;
        ContentValues contentValues = new ContentValues();

        contentValues.put("accountID", accountId);
        contentValues.put("subAccountID", subAccountId);
        contentValues.put("uploaded", 0);
        contentValues.put("startTime", startTime);
        contentValues.put("endTime", endTime);
        // SQLite column names are case-insensitive, so the key contentUid fills the same column
        // the queries read as contentUID.
        contentValues.put("contentUid", contentUID);

        db.insert("contentUsageLog", null, contentValues);
    }

    // rows without id are inserted, rows with id only get their uploaded flag updated
    public void insertContentUsageLog(List<ContentUsageLog> listContentUsageLog){
        // Null or empty input returns before a transaction is opened.
        if((listContentUsageLog == null) || (listContentUsageLog.size() == 0))
            return;

        SQLiteDatabase db = AppSession.getInstance().database;
        db.beginTransaction();
        try {
            for (ContentUsageLog contentUsageLog : listContentUsageLog) {
                // Each row runs in its own try, so a failing statement is printed and skipped
                // while the remaining rows still run and the transaction still commits.
                try{
                    // A bean with a null id is inserted with whatever uploaded value it carries; a
                    // bean with an id changes only its uploaded column, and its other fields are
                    // not written.
                    if(contentUsageLog.getId() == null)
                        db.execSQL("insert into contentUsageLog (uploaded, accountID, subAccountID, startTime, endTime, contentUID) values (?, ?, ?, ?, ?, ?)", new Object[] { contentUsageLog.getUploaded(), contentUsageLog.getAccountID(), contentUsageLog.getSubAccountID(), contentUsageLog.getStartTime(), contentUsageLog.getEndTime(), contentUsageLog.getContentUID() }  );
                    else
                        db.execSQL("update contentUsageLog set uploaded=? where id=?", new Object[] { contentUsageLog.getUploaded(), contentUsageLog.getId() }  );
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * Deletes usage-log rows by id in one transaction. The list must be non-null, and an exception
     * from any delete leaves setTransactionSuccessful unreached, so every delete of the batch is
     * rolled back.
     */
    public void deleteContentUsageLog(List<Integer> listContentUsageLog){
        SQLiteDatabase db = AppSession.getInstance().database;
        db.beginTransaction();
        try {
            for (Integer usagelogId : listContentUsageLog) {
                    // The id is formatted straight into the statement with %d, e.g. 42 gives
                    // "delete from contentUsageLog where id=42".
                    String cmd = String.format("delete from contentUsageLog where id=%d", usagelogId);
                    Logger.debug("sql:"+cmd);
                    db.execSQL(cmd);
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    private <T> T toDataBean( Class<T> clazz, Cursor cursor ) throws NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        T bean = clazz.newInstance();
        Field[] declaredFields = clazz.getDeclaredFields();
        for (Field field : declaredFields) {
            if (field.isAnnotationPresent(Column.class)) {
            	Column filedAno = field.getAnnotation(Column.class);
                String columnName = filedAno.name();
                if (null == columnName || 0 == columnName.length())
                    columnName = field.getName();
                // getColumnIndex returns -1 for a name the query did not return, e.g. a column
                // left out of the select list.
                int columnIndex = cursor.getColumnIndex(columnName);
                if(-1 == columnIndex){
                    Logger.error("sql query cursor can't find filed:" + columnName);
                    continue;
                }
                // upper cases Set with field name
                String upperFieldName = field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
                // The setter is looked up with the parameter type set by the annotation: String
                // for VARCHAR and TEXT, byte[] for BLOB and Integer for INTEGER, so a setter
                // declared with primitive int is not found and NoSuchMethodException is thrown.
                // cursor.getInt yields 0 for a SQL NULL, boxed to Integer.
                if(Column.FieldType.VARCHAR == filedAno.type()) 
                	clazz.getMethod("set" + upperFieldName, String.class).invoke( bean, cursor.getString(columnIndex) );
                else if(Column.FieldType.TEXT == filedAno.type())
                    clazz.getMethod("set" + upperFieldName, String.class).invoke( bean, cursor.getString(columnIndex) );
                else if(Column.FieldType.BLOB == filedAno.type())
                	clazz.getMethod("set" + upperFieldName, byte[].class).invoke( bean, cursor.getBlob(columnIndex) );
                else if(Column.FieldType.INTEGER == filedAno.type())
                	clazz.getMethod("set" + upperFieldName, Integer.class).invoke( bean, cursor.getInt(columnIndex) );
            }
        }

        return bean;
    }
    
    // fills only the given columns; clazz is required to have a default constructor
    private <T> T toDataBean( Class<T> clazz, String[] fields, Cursor cursor ) throws NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        T bean = clazz.newInstance();     //java.lang.InstantiationException
        Field[] declaredFields = clazz.getDeclaredFields();
        // For each requested column name, checks that the cursor has it, then scans the annotated
        // fields for the one whose effective column name (annotation name, or the field name when
        // that is empty) equals it. A requested name with no cursor column or no matching field
        // sets nothing.
        for ( String filed : fields ) {
            int columnIndex = cursor.getColumnIndex(filed);
            if(-1 == columnIndex){
                Logger.error("sql query cursor can't find filed:" + filed);
                continue;
            }
            for ( Field declaredField : declaredFields ) {
                if ( declaredField.isAnnotationPresent(Column.class)) {
                	Column filedAno = declaredField.getAnnotation(Column.class);
                    String columnName = filedAno.name();
                    if ( null == columnName || 0 == columnName.length() )
                        columnName = declaredField.getName();
                    // The comparison is a case-sensitive String.equals, so a requested "Name" does
                    // not match a column declared as "name".
                    if ( ! filed.equals(columnName) )  // field is not match column name
                        continue;

                    // upper cases Set with field name
                    String upperFieldName = declaredField.getName().substring( 0, 1 ).toUpperCase() + declaredField.getName().substring( 1 );
                    if(Column.FieldType.VARCHAR == filedAno.type()) 
                    	clazz.getMethod("set" + upperFieldName, String.class).invoke( bean, cursor.getString(columnIndex) );
                    else if(Column.FieldType.TEXT == filedAno.type())
                        clazz.getMethod("set" + upperFieldName, String.class).invoke( bean, cursor.getString(columnIndex) );
                    else if(Column.FieldType.BLOB == filedAno.type())
                    	clazz.getMethod("set" + upperFieldName, byte[].class).invoke( bean, cursor.getBlob(columnIndex) );
                    else if(Column.FieldType.INTEGER == filedAno.type())
                    	clazz.getMethod("set" + upperFieldName, Integer.class).invoke( bean, cursor.getInt(columnIndex) );
                    
                    // Stops the scan at the first matching field, so a second field mapped to the
                    // same column is never set.
                    break;  // skip for loop, if current field match declaredField of class
                }
            }
        }

        return bean;
    }

    
    // return selected bean
    public <T> T fetchSingle( Class<T> clazz, String[] fields, String[] args ) {
        // The query always reads the contents table by id, whatever clazz is, and args must hold
        // exactly one value, the id. Null or empty fields select the full mapping; otherwise only
        // the listed columns are filled.
        SQLiteDatabase db = AppSession.getInstance().database;
        Cursor cursor;
        try {
            cursor = db.rawQuery( "select * from contents where id=?", args );
        } catch ( NullPointerException e ) {
            e.printStackTrace();
            return null;
        } catch ( Exception e ) {
            e.printStackTrace();
            return null;
        }
        // When no row matches, moveToFirst leaves no current row, so the first column read inside
        // toDataBean throws and the catch returns null; the cursor is closed in finally either
        // way.
        if( null != cursor )
            cursor.moveToFirst();
        try {
            return ( null == fields || 0 == fields.length ) ? toDataBean(clazz, cursor) : toDataBean(clazz, fields, cursor);
        } catch ( Exception e ) {
            e.printStackTrace();
            return null;
        } finally {
            if( null != cursor )
                cursor.close();
        }
    }

    /**
     * Pass-through that the read helpers below reuse; the returned cursor belongs to the caller,
     * who must close it.
     */
    public Cursor rawQuery(String sql, String[] args) {
        SQLiteDatabase db = AppSession.getInstance().database;
        return db.rawQuery(sql, args);
    }

    /**
     * Writes each Contents bean with SQLite REPLACE, which removes any row conflicting on a unique
     * or primary key before inserting, so contents not in the list stay and listed ones are
     * rewritten in full. Per-row failures are printed and skipped.
     */
    public void insertOrUpdateContents(List<Contents> contentsList){
        if((contentsList == null) || (contentsList.size() == 0))
            return;

        SQLiteDatabase db = AppSession.getInstance().database;
        db.beginTransaction();
        try{
            for (Contents contents : contentsList) {
                try{
                    db.execSQL("replace into contents (id, name, version, description, thumb_url, category_id, tag, baby_coin, sub_category) values (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { contents.getId(), contents.getName(), contents.getVersion(), contents.getDescription(), contents.getThumb_url(), contents.getCategory_id(), contents.getTag(), contents.getBaby_coin(), contents.getSub_category() });
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Counts rows in contents; any failure is printed and 0 returned, the same value as an empty
     * table.
     */
    public int getContentsCount(){
        int totalContents = 0;
        try{
            String sql = "select count(rowid) from contents";
            Cursor cursor;
            DBRunner dbRunner = DBRunner.shareInstance();
            cursor = dbRunner.rawQuery(sql, null);
            cursor.moveToFirst();
            // count() yields exactly one row, so the loop stores its value once.
            while ( ! cursor.isAfterLast() ) {
                totalContents = cursor.getInt(0);
                cursor.moveToNext();
            }

            cursor.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return totalContents;    
    }

    /**
     * Replaces the logged-in account's assignments: rows for loginData.account are deleted, then
     * each bean is inserted with its own account value. A null list throws inside the loop, which
     * ends the transaction without success and so also undoes the delete.
     */
    public void insertOrUpdateContent_assignment(List<Content_assignment> content_assignmentList){

    	SQLiteDatabase db = AppSession.getInstance().database;
        db.beginTransaction();
        
        // The delete runs after beginTransaction, so it commits or rolls back together with the
        // inserts.
        String sql  = "delete from content_assignment where account = ?";
        db.execSQL( sql, new Object[] {AppSession.getInstance().loginData.account} );
        
        try{
            for (Content_assignment content_assignment : content_assignmentList) {
                try{   
                       sql = "insert into content_assignment (account, sub_account, content_id, read , due_date) values (?, ?, ?, ? , ?)";
                       db.execSQL( sql, new Object[] { content_assignment.getAccount(), content_assignment.getSub_account(), content_assignment.getContent_id(), content_assignment.getIsRead(), content_assignment.getDuedate() } );
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            db.setTransactionSuccessful();

        }finally {
        db.endTransaction();
        
    
    }

    }
    
    /**
     * Writes one assignment with REPLACE outside any transaction; a failure is printed only.
     */
    public void insertOrUpdateContent_assignment(Content_assignment content_assignment){
        try{
            AppSession.getInstance().database.execSQL("replace into content_assignment (account, sub_account, content_id, read, due_date) values (?, ?, ?, ? ,?)",
                                                     new Object[] { content_assignment.getAccount(), content_assignment.getSub_account(), content_assignment.getContent_id(), content_assignment.getIsRead(), content_assignment.getDuedate() }  );
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public void deleteContent_assignment(String account, String contentId){
        try{
        	AppSession.getInstance().database.execSQL("DELETE FROM content_assignment WHERE account=? AND content_id=?", new Object[] { account, contentId }  );
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Counts assignment rows for one account and content; 999 is returned when the query throws,
     * which keeps a failure apart from a real count of 0.
     */
    public int getContent_assignmentCount(String account, String contentId){
        int c = 999;
        Cursor cursor = null;

        try{
            String sql = "SELECT COUNT(content_id) FROM content_assignment WHERE account=? AND content_id=?";
            cursor = AppSession.getInstance().database.rawQuery(sql, new String[] { account, contentId} );
            cursor.moveToFirst();
            while ( ! cursor.isAfterLast() ) {
                c = cursor.getInt(0);
                Logger.debug("getContent_assignmentCount="+c);
                cursor.moveToNext();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            if(cursor != null)
                cursor.close();
        }
        return c;
    }

    /**
     * Replaces the logged-in account's available contents and copies each item's tag onto its
     * contents row. Null or empty input returns before the delete, so the old rows stay in place.
     */
    public void insertOrUpdateContent_available(List<Content_available> content_availableList){

        Logger.debug("sqlsql02");
        if((content_availableList == null) || (content_availableList.size() == 0))
            return;

        SQLiteDatabase db = AppSession.getInstance().database;
        db.beginTransaction();
        try{
            db.execSQL("delete from content_available where account = ?", new Object[] { AppSession.getInstance().loginData.account }  );

            for (Content_available content_available : content_availableList) {
                try{
                    // The boolean buyout flag is stored as 1 or 0.
                    db.execSQL("insert into content_available (account, content_id, buyout) values (?, ?, ?)", new Object[] { content_available.getAccount(), content_available.getContent_id(), ( content_available.getBuyoutFlag() ) ? 1 : 0 }  );
                    
                    // Updates the tag of the matching contents row; when no row has that id the
                    // update changes nothing and raises no error.
                    db.execSQL("update contents set tag=? where id=?", new Object[] { content_available.getTag(), content_available.getContent_id() }  );
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }

    }

    /**
     * Looks up one Contents row by id through fetchSingle with the full field mapping; null when
     * no row matches or the mapping throws.
     */
    public Contents getContentsByUid(String uid) {
        Contents contents = null;
        String[] args = { uid };
        contents = fetchSingle( Contents.class, null, args );
        return contents;
    }

    /**
     * Stores the raw response text for an account and tag, stamped with the current time in epoch
     * milliseconds; REPLACE overwrites an earlier row only if the table declares a unique key that
     * the new row conflicts with.
     */
    public void insertOrUpdateOfflineResponse(String account, String tag, String response){
        long updateTime = System.currentTimeMillis();

        SQLiteDatabase db = AppSession.getInstance().database;
        db.execSQL("replace into offlineResponse (account, tag, response, updatetime) VALUES (?, ?, ?, ?)", new Object[] { account, tag, response, updateTime }  );

    }

    /**
     * Returns the stored response for account and tag, or "" when none exists or the query throws;
     * with several matching rows the last one read wins.
     */
    public String getOfflineResponse(String account, String tag){
        Cursor cursor;
        String offlineResponse = "";

        try{
            SQLiteDatabase db = AppSession.getInstance().database;
            String sql = "select response from offlineResponse where account=? and tag=?";
            cursor = db.rawQuery(sql, new String[] { account, tag });
            cursor.moveToFirst();
            while ( ! cursor.isAfterLast() ) {
                offlineResponse = cursor.getString(0);
                cursor.moveToNext();
            }

            cursor.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return offlineResponse;
    }

    /**
     * -1 stands for no stored row or a failed query; otherwise the millisecond stamp written by
     * insertOrUpdateOfflineResponse.
     */
    public long getOfflineResponseUpdateTime(String account, String tag){
        Cursor cursor;
        long updatetime = -1;

        try{
            SQLiteDatabase db = AppSession.getInstance().database;
            String sql = "select updatetime from offlineResponse where account=? and tag=?";
            cursor = db.rawQuery(sql, new String[] { account, tag });
            cursor.moveToFirst();
            while ( ! cursor.isAfterLast() ) {
                updatetime = cursor.getLong(0);
                cursor.moveToNext();
            }

            cursor.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return updatetime;
    }


    /**
     * Wipes the news table and inserts the given list in one transaction; null or empty input
     * leaves the existing news untouched.
     */
    public void insertOrUpdateNews(List<News> newsList){
        if((newsList == null) || (newsList.size() == 0))
            return;

        SQLiteDatabase db = AppSession.getInstance().database;
        db.beginTransaction();
        try{
            db.execSQL("delete from news");

            for (News news : newsList) {
                try{
                    db.execSQL("insert into news (id, title, publish_date, end_date, brief, category, image_url, read) values (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { news.getId(), news.getTitle(), news.getPublish_date(), news.getEnd_date(), news.getBrief(), news.getCategory(), news.getImage_url(), news.getRead() }  );
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Returns two parallel arrays, keys and values, both holding the distinct news categories
     * after one fixed label at index 0. E.g. three categories A, B and C give two arrays of length
     * 4: label, A, B, C.
     */
    @SuppressLint("Range")
    public String[][] getNewsKeyValue(){
        Cursor cursor;
        String[] categoryKeys;
        String[] categoryValues;
        String[][] category;

        String sql = "select category from news group by category";
        cursor = DBRunner.shareInstance().rawQuery(sql, null);

        // The +1 reserves slot 0 for the fixed label, so the cursor rows fill indexes 1 to
        // getCount().
        categoryKeys = new String[cursor.getCount()+1];
        categoryValues = new String[cursor.getCount()+1];

        categoryKeys[0] = categoryValues[0] = "所有類別";

        int i = 1;

        cursor.moveToFirst();
        while ( ! cursor.isAfterLast() ) {
            categoryKeys[i] = categoryValues[i] = cursor.getString(cursor.getColumnIndex("category"));
            cursor.moveToNext();
            i++;
        }

        cursor.close();

        category = new String[][] {
                categoryKeys,
                categoryValues
        };

        Logger.debug("news:" + category[0].length);

        return category;
    }

    /**
     * A null or empty category lists all news, otherwise only that category. The newest
     * publish_date comes first, compared as the column stores it, and equal dates are ordered by
     * id descending. The read column is not copied into the beans.
     */
    @SuppressLint("Range")
    public List<News> getNewsByCategory(String category){
        String sql;
        String[] args;
        if(category != null && category.length() > 0){
            sql = "select * from news where category=? order by publish_date desc, id desc";
            args = new String[]{ category };
        }
        else{
            sql = "select * from news order by publish_date desc, id desc";
            args = null;
        }

        Cursor cursor;
        List<News> news = new ArrayList<News>();
        cursor = DBRunner.shareInstance().rawQuery(sql, args);
        cursor.moveToFirst();
        while ( ! cursor.isAfterLast() ) {
            News n = new News();
            n.setId(cursor.getString(cursor.getColumnIndex("id")));
            n.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            n.setBrief(cursor.getString(cursor.getColumnIndex("brief")));
            n.setCategory(cursor.getString(cursor.getColumnIndex("category")));
            n.setImage_url(cursor.getString(cursor.getColumnIndex("image_url")));
            n.setPublish_date(cursor.getString(cursor.getColumnIndex("publish_date")));
            n.setEnd_date(cursor.getString(cursor.getColumnIndex("end_date")));

            news.add(n);

            cursor.moveToNext();
        }

        cursor.close();

        return news;
    }

    /**
     * Wipes sub_categories and inserts the list in one transaction; null or empty input keeps the
     * old rows.
     */
    public void insertOrUpdateSubCategory(List<SubCategory> subCategoryList){
        if((subCategoryList == null) || (subCategoryList.size() == 0))
            return;

        SQLiteDatabase db = AppSession.getInstance().database;
        db.beginTransaction();
        try{
            db.execSQL("delete from sub_categories");

            for (SubCategory subCategory : subCategoryList) {
                try{
                    db.execSQL("insert into sub_categories (id, name, category) values (?, ?, ?)", new Object[] { subCategory.getId(), subCategory.getName(), subCategory.getCategory() }  );
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Maps one of eight Chinese category names to an English tag, taken from Contents.Category
     * values except for the exam entry, which is a literal. Unknown names return "" and a null
     * name throws NullPointerException.
     */
    public String getCategoryEngTag(String category){
        if(category.equals("故事繪本"))
            return Contents.Category.STORY.value();
        else if(category.equals("英文教材"))
            return Contents.Category.ENGLISH.value();
        else if(category.equals("幼兒學習"))
            return Contents.Category.STUDY.value();
        else if(category.equals("音樂"))
            return Contents.Category.MUSIC.value();
        else if(category.equals("影片"))
            return Contents.Category.MOVIE.value();
        else if(category.equals("測驗評量"))
            return "exam";
        else if(category.equals("報章雜誌"))
            return Contents.Category.MAGAZINE.value();
        else if(category.equals("詩詞館"))
            return Contents.Category.POEM.value();

        return "";
    }


    /**
     * Returns three arrays indexed by the same row: sub-category id, name, and the English tag
     * derived from that row's category through getCategoryEngTag. An empty table gives three
     * zero-length arrays.
     */
    @SuppressLint("Range")
    public String[][] getSubCategoriesKeyValue(){
        Cursor cursor;
        String[] categoryKeys;
        String[] categoryValues;
        String[] categoryEngTags;
        String[][] category;

        String sql = "select * from sub_categories";
        cursor = DBRunner.shareInstance().rawQuery(sql, null);

        categoryKeys = new String[cursor.getCount()];
        categoryValues = new String[cursor.getCount()];
        categoryEngTags = new String[cursor.getCount()];

        int i = 0;

        cursor.moveToFirst();
        while ( ! cursor.isAfterLast() ) {
            categoryKeys[i] = cursor.getString(cursor.getColumnIndex("id"));
            categoryValues[i] = cursor.getString(cursor.getColumnIndex("name"));

            String category_name = cursor.getString(cursor.getColumnIndex("category"));
            categoryEngTags[i] = getCategoryEngTag(category_name);
            cursor.moveToNext();
            i++;
        }

        cursor.close();

        category = new String[][] {
                categoryKeys,
                categoryValues,
                categoryEngTags
        };

        return category;
    }

    /**
     * Wipes ages and inserts the list in one transaction; null or empty input keeps the old rows.
     */
    public void insertOrUpdateAges(List<Ages> agesList){
        if((agesList == null) || (agesList.size() == 0))
            return;

        SQLiteDatabase db = AppSession.getInstance().database;
        db.beginTransaction();

        try{
            db.execSQL("delete from ages");

            for (Ages ages : agesList) {
                try{
                    db.execSQL("insert into ages (id, name, sort) values (?, ?, ?)", new Object[] { ages.getId(), ages.getName(), ages.getSort() }  );
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces age links only for the contents named in the list; links of other contents stay
     * untouched.
     */
    public void insertOrUpdateContentAge(List<Content_age_ship> contentAgeList){
        if((contentAgeList == null) || (contentAgeList.size() == 0))
            return;

        SQLiteDatabase db = AppSession.getInstance().database;
        db.beginTransaction();

        try{
            // All deletes run before any insert, so several entries for one content all survive:
            // for entries (c1, a1) and (c1, a2), c1 is deleted twice and then both links are
            // inserted.
            for (Content_age_ship content_age_ship : contentAgeList) {
                db.execSQL("delete from content_age_ship where content_id=? ", new Object[] { content_age_ship.getContent_id() }  );
            }

            // The try wraps the whole insert loop, so the first failing insert skips the rest, yet
            // the transaction still commits the deletes and the earlier inserts.
            try{
                for (Content_age_ship content_age_ship : contentAgeList) {
                    db.execSQL("insert into content_age_ship (content_id, age_id) values (?, ?)", new Object[] { content_age_ship.getContent_id(), content_age_ship.getAge_id() }  );
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }

            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Returns id and name arrays for all ages ordered by their sort column ascending; index i in
     * both arrays comes from the same row.
     */
    @SuppressLint("Range")
    public String[][] getAgesKeyValue(){
        Cursor cursor;
        String[] ageKeys;
        String[] ageValues;
        String[][] ages;

        String sql = "select * from ages order by sort asc";
        cursor = DBRunner.shareInstance().rawQuery(sql, null);

        ageKeys = new String[cursor.getCount()];
        ageValues = new String[cursor.getCount()];
        int i = 0;

        cursor.moveToFirst();
        while ( ! cursor.isAfterLast() ) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));

            ageKeys[i] = id;
            ageValues[i] = name;

            i++;
            cursor.moveToNext();
        }

        cursor.close();

        ages = new String[][] {
                ageKeys,
                ageValues
        };

        return ages;
    }
    
    
    /**
     * Wipes paid_content and inserts each id/uid pair in one transaction; null or empty input
     * keeps the old rows.
     */
    public void insertOrUpdatePaid_content(List<PaidContent> paidcontentList){
        if((paidcontentList == null) || (paidcontentList.size() == 0))
            return;

        SQLiteDatabase db = AppSession.getInstance().database;
        db.beginTransaction();

        try{
            //1. delete all last table data
            db.execSQL("delete from paid_content ");
            //2. insert data to Paid content table
            for (PaidContent paidContent : paidcontentList) {
                try{
                    db.execSQL("insert into paid_content (id, uid) values (?,?)", new Object[] { paidContent.getID(), paidContent.getUID() } );
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }
    
    
    /**
     * True when at least one ResolutionMapping row names the current device's Build.MODEL; a
     * failed query leaves count at 0 and so returns false.
     */
    public boolean isModelInResolutionMapping() {
    	
    	boolean isIn = true;
        Cursor cursor = null;
        int count=0;
        try{
            String sql = "select count(*) from ResolutionMapping WHERE build_model = ?";
            cursor = AppSession.getInstance().database.rawQuery(sql, new String[] { Build.MODEL });
    
            cursor.moveToFirst();
            while ( ! cursor.isAfterLast() ) {            	
                count=cursor.getInt(0);
                cursor.moveToNext();
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.error("error:"+e.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

		if (count <=0){
			isIn = false;
		}

		return isIn;
	}

    
    /**
     * Looks up the display point stored for a key, the device model and a given cocos2d size and
     * point, returning (0, 0) when no row matches. The size and point are rounded into the SQL
     * with %.0f, e.g. width 1279.6 becomes 1280, so only whole-number rows can match. A non-empty
     * settings string is parsed as JSON and put into settingdata under othersSettings, which then
     * must be non-null and writable.
     */
    @SuppressLint("Range")
    public CGPoint getResolutionMapping(String key, CGSize dSize, CGPoint ccPoint, Map<String,Object> settingdata){
        
    	float displayX=0.0f;
        float displayY=0f;
    	Cursor cursor = null;
        String sql = String.format(
        		"select displaypoint_x, displaypoint_y, settings from ResolutionMapping where key=? and build_model=? and ccdisplaysize_width=%.0f and ccdisplaysize_height=%.0f and ccpoint_x=%.0f and ccpoint_y=%.0f",
        		          dSize.width, dSize.height, ccPoint.x, ccPoint.y);
        Logger.debug("sql:"+sql);
        try{
            cursor = AppSession.getInstance().database.rawQuery(sql, new String[] { key, Build.MODEL });
    
            cursor.moveToFirst();
            // With several matching rows each overwrites the previous one, so the last row read
            // decides the point and the settings.
            while ( ! cursor.isAfterLast() ) {            	
            	displayX=cursor.getFloat(cursor.getColumnIndex("displaypoint_x"));       	
            	displayY=cursor.getFloat(cursor.getColumnIndex("displaypoint_y"));
            	
            	String strSettings = cursor.getString(cursor.getColumnIndex("settings"));
            	if (strSettings!=null && strSettings.length()>0){
            		// A malformed settings string throws JSONException, caught below; that row's
            		// coordinates are already assigned and are still returned.
            		JSONObject settings = new JSONObject(strSettings);           		
            		settingdata.put("othersSettings", settings);
            	}
            	
                cursor.moveToNext();
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.error("error:"+e.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
		
		return CGPoint.ccp(displayX, displayY);
	}
    
    /**
     * Total rows in ResolutionMapping; unlike the other count helpers it has no catch, so a query
     * error reaches the caller.
     */
    public int getResolutionMappingCount() {
        
        Cursor cursor;
        int intReCnt=0 ;
        String sql = "select count(*) from ResolutionMapping";
        cursor = AppSession.getInstance().database.rawQuery(sql, null);
        cursor.moveToFirst();
        
         while ( ! cursor.isAfterLast() ) {
             intReCnt=cursor.getInt(0);
             cursor.moveToNext();          
         }
     cursor.close();
     return  intReCnt;
     
    }
    

    /**
     * Wipes content_monthlike and inserts the list, storing each bean's UID as content_id and its
     * age as age_id.
     */
    public void insertOrUpdateContent_MonthLike(List<MonthLikeContent> monthLikeList){
        if((monthLikeList == null) || (monthLikeList.size() == 0))
            return;

        SQLiteDatabase db = AppSession.getInstance().database;
        db.beginTransaction();

        try{
            db.execSQL("delete from content_monthlike", new Object[] {} );

            for (MonthLikeContent monthLikeContent : monthLikeList) {
                try{
                    db.execSQL("insert into content_monthlike (content_id, age_id, category, subject, eight) values (?, ?, ?, ?, ?)", new Object[] { monthLikeContent.getUID(), monthLikeContent.getAge(), monthLikeContent.getCategory(), monthLikeContent.getSubject(), monthLikeContent.getEight() }  );
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            Log.d("sam xxx", "insert monthlike database OK!!!");
        }
        finally {
            db.endTransaction();
        }
    }
    
    
    /**
     * Returns one map per month-recommended row for an age id, holding id, name, category_id,
     * thumb_url and tag from contents plus subject and eight from content_monthlike. The left join
     * keeps recommendations with no contents row, whose contents-side values come back null.
     */
    @SuppressLint("Range")
    public List<Map<String,Object>>getMonthRecommend(String age_id){
    	Cursor cursor;
    	String sql = "select * from content_monthlike left join contents on content_id=id WHERE age_id=?";  
    	cursor = DBRunner.shareInstance().rawQuery(sql,  new String[] { age_id } );
    	cursor.moveToFirst();
        List<Map<String,Object>> mList = new ArrayList<Map<String,Object>>();
        Map<String,Object> mContentMap;
    	   while ( ! cursor.isAfterLast() ) {    		    		    	  
    		      mContentMap = new HashMap<String, Object>();
                  String content_id=cursor.getString(cursor.getColumnIndex("id")); 
                  String content_name=cursor.getString(cursor.getColumnIndex("name"));
                  String category_id=cursor.getString(cursor.getColumnIndex("category_id"));
                  String thumb_url=cursor.getString(cursor.getColumnIndex("thumb_url"));
                  String tag = cursor.getString(cursor.getColumnIndex("tag"));
                  
                  String subject = cursor.getString(cursor.getColumnIndex("subject"));
                  String eight = cursor.getString(cursor.getColumnIndex("eight"));
                  
                  
                  mContentMap.put("id",content_id );
                  mContentMap.put("name",content_name );
                  mContentMap.put("category_id",category_id );
                  mContentMap.put("thumb_url",thumb_url);
                  mContentMap.put("tag",tag);
                  mContentMap.put("subject",  subject);
                  mContentMap.put("eight",  eight);
                  mList.add(mContentMap);
                  
                  cursor.moveToNext();
              } 
    	cursor.close();
    	
    	return mList;
    	
    }
    
    /**
     * Same shape for the given account's assignments joined with contents, adding due_date; rows
     * with no matching contents entry give null for the contents values.
     */
    @SuppressLint("Range")
    public List<Map<String,Object>>getBorrowBook(String userAccount){
    	Cursor cursor;
    	String sql = "select * from content_assignment left join contents on content_id=id WHERE account=?";  
    	cursor = DBRunner.shareInstance().rawQuery(sql,  new String[] { userAccount } );
    	cursor.moveToFirst();
        List<Map<String,Object>> mList = new ArrayList<Map<String,Object>>();
        Map<String,Object> mContentMap;
    	   while ( ! cursor.isAfterLast() ) {    		    		    	  
    		      mContentMap = new HashMap<String, Object>();
                  String content_id=cursor.getString(cursor.getColumnIndex("id")); 
                  String content_name=cursor.getString(cursor.getColumnIndex("name"));
                  String category_id=cursor.getString(cursor.getColumnIndex("category_id"));
                  String thumb_url=cursor.getString(cursor.getColumnIndex("thumb_url"));
                  String tag = cursor.getString(cursor.getColumnIndex("tag"));
                  
                  String due_date = cursor.getString(cursor.getColumnIndex("due_date"));
                  
                  mContentMap.put("id",content_id );
                  mContentMap.put("name",content_name );
                  mContentMap.put("category_id",category_id );
                  mContentMap.put("thumb_url",thumb_url);
                  mContentMap.put("tag",tag);
                  mContentMap.put("due_date",due_date);
                  
                  Logger.debug("tostring-6"+content_name);
                  Logger.debug("tostring-6"+due_date);
                  
                  mList.add(mContentMap);
                  
                  cursor.moveToNext();
              } 
    	cursor.close();
    	
    	return mList;
    	
    }
    
    /**
     * Counts contents of a category that are available to the logged-in account but not yet read
     * by the current sub-account, and returns the count as text; "0" when anything throws.
     */
    public String getUnReadBookNumber(Contents.Category category)
    {
        String unReadBookNumber = "0";

        try {
            String accountId = AppSession.getInstance().loginData.account;
            String subAccount = AppSession.getInstance().getString("_sub_user_logon_id_");
            ArrayList<String> args = new ArrayList<String>();
            // Read contents are the usage-log UIDs of this account and sub-account; outside
            // funpark mode, assignments marked read=1 are unioned in, with UNION dropping
            // duplicate ids. Each ? gets an args entry added in the same order.
            StringBuilder builder = new StringBuilder("SELECT count(*) FROM content_available" +
                    " LEFT JOIN (SELECT contentUID as content_id FROM contentUsageLog" +
                    " WHERE accountID=? " +
                    "AND subAccountID=?"
            );
            args.add(accountId);
            args.add(subAccount);
            if(!AppSession.getInstance().isFunparkMode()) {   // 公共帳號不做
                builder.append(" UNION SELECT content_id" +
                        " FROM content_assignment" +
                        " WHERE account=? " +
                        "AND sub_account=? " +
                        "AND read=1"
                );
                args.add(accountId);
                args.add(subAccount);
            }
            // The left join leaves read_contents.content_id NULL for unread items, which the final
            // IS NULL filter keeps; COLLATE NOCASE makes the account comparison ignore case.
            builder.append(" ) read_contents ON content_available.content_id = read_contents.content_id" +
                    " WHERE account=? COLLATE NOCASE"
            );
            args.add(accountId );

            // MOVIE also counts music contents: its filter becomes category_id in (MOVIE's value,
            // 'music'), with the literal added next to the bound value.
            if(category == Contents.Category.MOVIE)
            {
                builder.append(" AND content_available.content_id" +
                        " IN (SELECT id FROM contents" +
                        " WHERE category_id in (?," +
                        "'music'" + "))"
                );
            }
            else
            {
                builder.append(" AND content_available.content_id" +
                        " IN (SELECT id FROM contents" +
                        " WHERE category_id=?)"
                );
            }
            // Bound last because the category placeholder is the final ? in both branches.
            args.add(category.value());
            builder.append(" AND read_contents.content_id IS NULL");

            String sql = builder.toString();
            Logger.debug("sql:" + sql);
            Logger.debug("sql:" + accountId);
            Logger.debug("sql:".concat(subAccount));
            Logger.debug("sql:" + category.value());

            // args holds 4 values in funpark mode and 6 otherwise: account and sub-account,
            // optionally account and sub-account again, then account and category.
            Cursor c = shareInstance().rawQuery(sql, args.toArray(new String[]{}));

            c.moveToFirst();
            while(!c.isAfterLast())
            {
                unReadBookNumber = String.valueOf(c.getInt(0));
                c.moveToNext();
            }

            c.close();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return unReadBookNumber;
    }

    /**
     * Counts contents of a category available to the logged-in account, joining content_available
     * to contents by id; 0 on failure. OPEN711 also needs the name to contain OPEN, matched by
     * SQLite LIKE, which ignores ASCII case.
     */
    public Integer getCategoryBookSize(Contents.Category category)
    {
        Integer categoryBookSize = 0;
        try {

            String accountId = AppSession.getInstance().loginData.account;
            String subAccount = AppSession.getInstance().getString("_sub_user_logon_id_");

            ArrayList<String> args = new ArrayList<String>();

            StringBuilder builder = new StringBuilder("SELECT count(*) FROM content_available a " +
                    "LEFT JOIN contents b on a.content_id=b.id " +
                    "where a.account=? " +
                    "and b.category_id=?"
            );
            args.add(accountId);
            args.add(category.value());
            if(category == Contents.Category.OPEN711)
                builder.append(" and b.name LIKE '%OPEN%'");

            String sql = builder.toString();
            Logger.error("sql:" + sql);
            Logger.error("sql:" + accountId);
            Logger.error("sql:".concat(subAccount));
            Logger.error("sql:" + category.value());

            Cursor c = shareInstance().rawQuery(sql, args.toArray(new String[]{}));

            c.moveToFirst();
            while(!c.isAfterLast())
            {
                categoryBookSize = c.getInt(0);
                c.moveToNext();
            }

            // The cursor is closed before the MOVIE case recurses for MUSIC, whose count is added,
            // e.g. 12 movie titles and 5 music titles give 17; the recursion stops there since
            // MUSIC does not recurse again.
            c.close();

            // movies also count the music titles
            if(category == Contents.Category.MOVIE)
                categoryBookSize += getCategoryBookSize(Contents.Category.MUSIC);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return categoryBookSize;
    }

    /**
     * Lists contents available to the logged-in account as maps of id, name, category_id and
     * thumb_url. WEEK and MONTH keep only contents ranked for that period, ordered by ranking sort
     * ascending; any other type ranks all available contents by a tag score.
     */
    @SuppressLint("Range")
    public List<Map<String,Object>>getRanking( TopRankLayer.RankingType type ){

        Cursor cursor;
                final StringBuilder builder = new StringBuilder( "SELECT id, name, thumb_url, tag, category_id " +
                                                                 "FROM contents  " +
                                                                 "WHERE EXISTS (SELECT * FROM content_available WHERE account=? AND content_id=contents.id)" );
                switch( type ){
                    case WEEK:
                        builder.append( " AND EXISTS (SELECT * FROM ranking WHERE type='week' AND content_id=contents.id) order by (SELECT sort FROM ranking WHERE type='week' AND content_id=contents.id)" );
                        break;
                    case MONTH:
                        builder.append( " AND EXISTS (SELECT * FROM ranking WHERE type='month' AND content_id=contents.id) order by (SELECT sort FROM ranking WHERE type='month' AND content_id=contents.id)" );
                        break;
                    default:
                        // The score adds 4 for a tag containing Hot, 2 for New and 1 for Free,
                        // highest first, then id descending; e.g. tag "Hot,Free" scores 5 and
                        // comes before "New" at 2. LIKE ignores ASCII case here.
                        builder.append( " order by case when tag like '%Hot%' then 4 else 0 end+case when tag like '%New%' then 2 else 0 end+case when tag like '%Free%' then 1 else 0 end desc, id desc" );
                        break;
                }

                Logger.debug( "sql:" + builder.toString() );

                // Only the account is bound; the period names are literals in the SQL.
                final String[] args = new String[]{ AppSession.getInstance().loginData.account };
                cursor = DBRunner.shareInstance().rawQuery( builder.toString(), args );

                final List<Map<String,Object>> mList = new ArrayList<Map<String,Object>>();
                Map<String,Object> mRankingMap;

                cursor.moveToFirst();
                while ( ! cursor.isAfterLast() ) {

                    mRankingMap = new HashMap<String, Object>();

                    final String content_id   = cursor.getString(cursor.getColumnIndex("id"));
                    final String content_name = cursor.getString(cursor.getColumnIndex("name"));
                    final String category_id  = cursor.getString(cursor.getColumnIndex("category_id"));
                    final String thumb_url    = cursor.getString(cursor.getColumnIndex("thumb_url"));

                    mRankingMap.put( "id",            content_id );
                    mRankingMap.put( "name",          content_name );
                    mRankingMap.put( "category_id",   category_id );
                    mRankingMap.put( "thumb_url",     thumb_url );
                    mList.add( mRankingMap );

                    cursor.moveToNext();
                }

                cursor.close();
                return mList;
    }

    /**
     * Counts ranking rows of every type together; 0 on failure or when empty.
     */
    public int getRankingCount(){
        int totalContents = 0;
        try{
            String sql = "select count(rowid) from ranking";
            Cursor cursor;
            DBRunner dbRunner = DBRunner.shareInstance();
            cursor = dbRunner.rawQuery(sql, null);
            cursor.moveToFirst();
            while ( ! cursor.isAfterLast() ) {
                totalContents = cursor.getInt(0);
                cursor.moveToNext();
            }

            cursor.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return totalContents;
    }

    /**
     * Replaces only the week rows of ranking and leaves month rows intact; null or empty input
     * deletes nothing.
     */
    public void cleanAndInsertWeekRanking(List<Ranking> rankings){
        if((rankings == null) || (rankings.size() == 0))
            return;

        SQLiteDatabase db = AppSession.getInstance().database;
        db.beginTransaction();

        try{
            db.execSQL("DELETE FROM ranking WHERE type='week'");

            for (Ranking ranking : rankings) {
                try{
                    db.execSQL("INSERT INTO ranking" +
                            " (type, content_id, sort)" +
                            " VALUES (?, ?, ?)", new Object[] { "week", ranking.getContent_id(), ranking.getSort() }  );
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Month counterpart of cleanAndInsertWeekRanking; week rows stay, and null or empty input
     * deletes nothing.
     */
    public void cleanAndInsertMonthRanking(List<Ranking> rankings){
        if((rankings == null) || (rankings.size() == 0))
            return;

        SQLiteDatabase db = AppSession.getInstance().database;
        db.beginTransaction();

        try{
            db.execSQL("DELETE FROM ranking WHERE type='month'");

            for (Ranking ranking : rankings) {
                try{
                    db.execSQL("INSERT INTO ranking" +
                            " (type, content_id, sort)" +
                            " VALUES (?, ?, ?)", new Object[] { "month", ranking.getContent_id(), ranking.getSort() }  );
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }
}
