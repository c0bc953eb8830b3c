package tw.com.gardatro.flow.step;

import model.LibraryList;
import s7.StepContext;

/** Fetches the libraries one can sign in through; afterExecute gets the {@link LibraryList}. */
public abstract class FlowStep implements Step<Object, Object> {

    @Override
    public Object execute(Object... params) throws Exception {
        return LibraryList.parse(new StepContext("libraries").get());
    }
}
