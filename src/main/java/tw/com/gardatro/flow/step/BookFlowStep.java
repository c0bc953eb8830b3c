/*
 * execute builds one upload list, either from the given records or from the account's not-uploaded
 * records filtered to bookId. It posts that list as one JSON array to the "usage" call, then sets
 * each record's uploaded flag to 1 and writes the records back. It returns the count sent, or 0
 * when nothing was posted. afterExecute does nothing.
 */
package tw.com.gardatro.flow.step;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import j7.AppSession;
import s7.StepContext;
import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.db.model.ContentUsageLog;

/**
 * Uploads reading-time records to the web API and marks them uploaded in the database: the given
 * records, or, after a book has been read, the not yet uploaded records of that book.
 */
public class BookFlowStep implements Step<Object, Object> {

    /**
     * Exactly one of these two fields is set, because each constructor nulls the other; execute
     * branches on whether logs is null.
     */
    private final String bookId;
    private final List<ContentUsageLog> logs;

    /** After reading book bookId. */
    public BookFlowStep(String bookId) {
        this.bookId = bookId;
        this.logs = null;
    }

    /** For these records. */
    public BookFlowStep(List<ContentUsageLog> logs) {
        this.bookId = null;
        this.logs = logs;
    }

    @Override
    public Object execute(Object... params) throws Exception {
        AppSession session = AppSession.getInstance();
        List<ContentUsageLog> upload = new ArrayList<>();
        if (logs != null) {
            upload.addAll(logs);
        } else {
            for (ContentUsageLog log : DBRunner.shareInstance().getUnuploadContentUsageLog(session.loginData.account)) {
                // A null bookId never matches, so a step built with a null id uploads nothing.
                if (bookId != null && bookId.equals(log.getContentUID())) {
                    upload.add(log);
                }
            }
        }
        // With no records or an empty session key, nothing is posted and no record is marked.
        if (upload.isEmpty() || session.loginData.getSessionKey().isEmpty()) {
            return 0;
        }
        JSONArray a = new JSONArray();
        for (ContentUsageLog log : upload) {
            a.put(new JSONObject().put("contentUID", log.getContentUID())
                    .put("subAccountID", log.getSubAccountID())
                    .put("startTime", log.getStartTime()).put("endTime", log.getEndTime()));
        }
        new StepContext("usage").param("session", session.loginData.getSessionKey())
                .param("logs", a.toString()).post();
        // Records are marked only after post returns. If post throws, the flow ends before any
        // flag is set, and the records stay not uploaded for a later run.
        for (ContentUsageLog log : upload) {
            log.setUploaded(1);
        }
        DBRunner.shareInstance().insertContentUsageLog(upload);
        return upload.size();
    }

    @Override
    public void afterExecute(Object result) throws Exception {
    }
}
