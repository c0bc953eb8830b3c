package q7;

import j7.AppSession;
import n7.FlowRequest;
import tw.com.gardatro.flow.step.LoadBookStep;
import tw.com.gardatro.flow.step.RefreshBookStep;

/**
 * Switches the reading to a sub-account of the signed-in account: it becomes the session's
 * sub-account, its books are loaded, and the shelves reload.
 */
public class DownloadRequest extends FlowRequest {

    public DownloadRequest(String subAccountId) {
        AppSession.getInstance().putString(AppSession.KEY_SUB_ACCOUNT, subAccountId);
        addStep(new LoadBookStep(subAccountId));
        addStep(new RefreshBookStep());
    }
}
