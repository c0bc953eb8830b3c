/*
 * execute posts the "return" call with the content id and the session key, and returns whatever
 * post gives back. afterExecute ignores that result.
 */
package tw.com.gardatro.flow.step;

import j7.AppSession;
import s7.StepContext;

/** Gives a borrowed book back through the web API. */
public class DeleteBookStep implements Step<Object, Object> {

    protected final String contentId;

    public DeleteBookStep(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public Object execute(Object... params) throws Exception {
        return new StepContext("return").param("id", contentId)
                .param("session", AppSession.getInstance().loginData.getSessionKey()).post();
    }

    @Override
    public void afterExecute(Object result) throws Exception {
    }
}
