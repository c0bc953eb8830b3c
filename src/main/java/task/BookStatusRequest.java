package task;

import event.EventType;
import j7.AppSession;
import n7.FlowRequest;
import s7.StepContext;
import tw.com.gardatro.flow.step.Step;
import tw.com.gardatro.layer.RunningObjectUIListener;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

/**
 * Asks the web API whether the signed-in account may still read a book (1) or not, e.g. a borrowed
 * book given back or past due (0); tells listener with CHECK_BOOK_STATUS, the book id, the status
 * and the tapped sprite.
 */
public class BookStatusRequest extends FlowRequest {

    public BookStatusRequest(RunningObjectUIListener listener, String id, ClickableSprite sprite) {
        addStep(new Step<Object, Integer>() {
            @Override
            public Integer execute(Object... params) throws Exception {
                StepContext call = new StepContext("status").param("id", id)
                        .param("session", AppSession.getInstance().loginData.getSessionKey());
                call.get();
                return call.json().getInt("status");
            }

            @Override
            public void afterExecute(Integer status) {
                listener.handleEvent(EventType.CHECK_BOOK_STATUS, id, status, sprite);
            }
        });
    }
}
