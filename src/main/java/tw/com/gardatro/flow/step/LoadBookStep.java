/*
 * execute fetches the "books" call for ownerId with the session key. It then writes the answer's
 * three arrays inside one database transaction: catalogue rows through contents, the account's
 * available rows, and the account's assignments. The static contents parser is shared with
 * KeywordFilterStep. execute returns the StepContext, and afterExecute does nothing.
 */
package tw.com.gardatro.flow.step;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import j7.AppSession;
import s7.StepContext;
import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.db.model.Content_assignment;
import tw.com.gardatro.db.model.Content_available;
import tw.com.gardatro.db.model.Contents;

/**
 * Loads the books of a service or of a member account of the signed-in account from the web API
 * into the database: their catalogue rows, what the account may read, and what it has borrowed.
 */
public class LoadBookStep implements Step<Object, Object> {

    protected final String ownerId;

    public LoadBookStep(String ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public Object execute(Object... params) throws Exception {
        // The account is read once, before the call, so every row this load writes is stamped with
        // the account that was signed in when the step began.
        String account = AppSession.getInstance().loginData.account;
        StepContext call = new StepContext("books").param("id", ownerId)
                .param("session", AppSession.getInstance().loginData.getSessionKey());
        call.get();
        JSONObject o = call.json();
        DBRunner db = DBRunner.shareInstance();
        // one transaction: a shelf reading meanwhile never sees the catalogue's tags in place of
        // the account's, which insertOrUpdateContent_available copies over them
        SQLiteDatabase sql = AppSession.getInstance().database;
        // If store throws, endTransaction runs without setTransactionSuccessful and rolls back
        // every write of this load, so the tables keep their earlier rows and never hold a partial
        // mix.
        sql.beginTransaction();
        try {
            store(db, account, o);
            sql.setTransactionSuccessful();
        } finally {
            sql.endTransaction();
        }
        return call;
    }

    private static void store(DBRunner db, String account, JSONObject o) throws org.json.JSONException {
        // Catalogue rows are written first, so that insertOrUpdateContent_available, which copies
        // the account's tags over them, runs after them and is not overwritten.
        db.insertOrUpdateContents(contents(o.getJSONArray("contents")));

        List<Content_available> available = new ArrayList<>();
        JSONArray a = o.getJSONArray("available");
        for (int i = 0; i < a.length(); i++) {
            JSONObject r = a.getJSONObject(i);
            Content_available c = new Content_available();
            c.setAccount(account);
            c.setContent_id(r.getString("content_id"));
            // buyout is true only for the number 1. A missing key gives 0, and so does false; a
            // value of 2 also gives false.
            c.setBuyout(r.optInt("buyout") == 1);
            // The null fallback keeps a missing tag null, instead of the empty string that the
            // one-argument optString returns.
            c.setTag(r.optString("tag", null));
            available.add(c);
        }
        db.insertOrUpdateContent_available(available);

        List<Content_assignment> assignments = new ArrayList<>();
        a = o.getJSONArray("assignments");
        for (int i = 0; i < a.length(); i++) {
            JSONObject r = a.getJSONObject(i);
            Content_assignment c = new Content_assignment();
            c.setAccount(account);
            // Without a fallback, a missing sub_account becomes an empty string.
            c.setSub_account(r.optString("sub_account"));
            // content_id and due_date use getString, so a missing one throws JSONException and,
            // inside the transaction, rolls back the whole load.
            c.setContent_id(r.getString("content_id"));
            // A missing "read" gives 0.
            c.setIsRead(r.optInt("read"));
            c.setDuedate(r.getString("due_date"));
            assignments.add(c);
        }
        db.insertOrUpdateContent_assignment(assignments);
    }

    /** Catalogue rows from the web API's "contents" arrays. */
    static List<Contents> contents(JSONArray a) throws org.json.JSONException {
        List<Contents> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Contents c = new Contents();
            // Only id is required, since getString throws when it is absent. Every other field
            // falls back to an empty string or 0, or to null for tag.
            c.setId(o.getString("id"));
            c.setName(o.optString("name"));
            c.setVersion(o.optInt("version"));
            c.setDescription(o.optString("description"));
            c.setThumb_url(o.optString("thumb_url"));
            c.setCategory_id(o.optString("category_id"));
            c.setTag(o.optString("tag", null));
            c.setBaby_coin(o.optInt("baby_coin"));
            c.setSub_category(o.optString("sub_category"));
            list.add(c);
        }
        return list;
    }

    @Override
    public void afterExecute(Object result) throws Exception {
    }
}
