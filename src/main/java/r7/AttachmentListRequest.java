package r7;

import java.io.File;

import event.AlertEvent;
import j7.AppSession;
import n7.FlowRequest;
import s7.StepContext;
import t7.AttachmentList;
import tw.com.gardatro.flow.step.Step;

/**
 * Downloads the attachment list of a book into its folder (t7.AttachmentList), then tells the
 * listeners with an AlertEvent for that book.
 */
public class AttachmentListRequest extends FlowRequest {

    protected final String uid;

    public AttachmentListRequest(String uid) {
        this.uid = uid;
        addStep(new Step<Object, File>() {
            @Override
            public File execute(Object... params) throws Exception {
                return new StepContext("attachments").param("id", uid)
                        .download(AttachmentList.getFile(uid), null);
            }

            @Override
            public void afterExecute(File result) {
                done(new AlertEvent(uid));
            }
        });
    }

    /** Tells of the stored list. */
    protected void done(AlertEvent event) {
        AppSession.getInstance().post(event);
    }
}
