package tw.com.gardatro.flow.step;

import android.database.Cursor;

import java.util.List;

import event.EventType;
import j7.AppSession;
import s7.StepContext;
import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.db.model.Contents;

/**
 * Searches the web API's catalogue for a keyword and stores the books found, so that the shelf's
 * keyword filter also shows those not synced yet; the shelves then reload.
 */
public class KeywordFilterStep implements Step<Object, Object> {

    protected final String keyword;

    public KeywordFilterStep(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public Object execute(Object... params) throws Exception {
        StepContext call = new StepContext("search").param("keyword", keyword)
                .param("session", AppSession.getInstance().loginData.getSessionKey());
        call.get();
        List<Contents> found = LoadBookStep.contents(call.json().getJSONArray("contents"));
        // A book the account has keeps the account's tag, which its stored row holds (see
        // DBRunner.insertOrUpdateContent_available), in place of the catalogue's.
        for (Contents c : found) {
            try (Cursor t = DBRunner.shareInstance().rawQuery("select tag from contents where id = ? and id in"
                    + " (select content_id from content_available where account = ?)",
                    new String[] {c.getId(), AppSession.getInstance().loginData.account})) {
                if (t.moveToFirst()) {
                    c.setTag(t.getString(0));
                }
            }
        }
        DBRunner.shareInstance().insertOrUpdateContents(found);
        return call;
    }

    @Override
    public void afterExecute(Object result) throws Exception {
        AppSession.getInstance().post(EventType.BOOKCASE_RELOAD);
    }
}
