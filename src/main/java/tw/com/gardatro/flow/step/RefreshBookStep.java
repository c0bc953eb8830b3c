package tw.com.gardatro.flow.step;

import event.EventType;
import event.RefreshEvent;
import j7.AppSession;

/** Ends a load of books: tells the shelves to reload and the book page to refresh its state. */
public class RefreshBookStep implements Step<Object, Object> {

    @Override
    public Object execute(Object... params) {
        return null;
    }

    @Override
    public void afterExecute(Object result) throws Exception {
        AppSession.getInstance().post(EventType.BOOKCASE_RELOAD);
        AppSession.getInstance().post(new RefreshEvent());
    }
}
