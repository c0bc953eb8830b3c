package request;

import event.AlertEvent;
import r7.AttachmentListRequest;
import tw.com.gardatro.layer.RunningObjectUIListener;

/** Downloads the attachment list of a book, then tells listener with an AlertEvent for that book. */
public class AttachmentCheckRequest extends AttachmentListRequest {

    private final RunningObjectUIListener listener;

    public AttachmentCheckRequest(RunningObjectUIListener listener, String uid) {
        super(uid);
        this.listener = listener;
    }

    @Override
    protected void done(AlertEvent event) {
        listener.handleEvent(event);
    }
}
