package tw.com.gardatro.flow.step;

import j7.AppSession;
import s7.StepContext;
import t7.AttachmentItem;

/**
 * Asks the web API where an attachment of a book streams from; afterExecute gets the answer's text
 * in a StringBuilder, for t7.AttachmentParser.
 */
public abstract class AsyncFlowStep implements Step<Object, Object> {

    protected final String uid;
    protected final AttachmentItem attachment;

    public AsyncFlowStep(String uid, AttachmentItem attachment) {
        this.uid = uid;
        this.attachment = attachment;
    }

    @Override
    public Object execute(Object... params) throws Exception {
        return new StringBuilder(new StepContext("stream").param("id", uid)
                .param("file", attachment.getFileName())
                .param("session", AppSession.getInstance().loginData.getSessionKey()).get());
    }
}
