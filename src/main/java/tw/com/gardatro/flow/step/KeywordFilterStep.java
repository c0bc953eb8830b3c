package tw.com.gardatro.flow.step;

import event.EventType;
import j7.AppSession;
import s7.StepContext;
import tw.com.gardatro.db.DBRunner;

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
        DBRunner.shareInstance().insertOrUpdateContents(LoadBookStep.contents(call.json().getJSONArray("contents")));
        return call;
    }

    @Override
    public void afterExecute(Object result) throws Exception {
        AppSession.getInstance().post(EventType.BOOKCASE_RELOAD);
    }
}
