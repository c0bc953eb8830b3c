package tw.com.gardatro.flow.step;

import s7.StepContext;

/** Fetches the brief (detail page) of a book; afterExecute gets its text in a StringBuilder. */
public abstract class ContentStep implements Step<Object, Object> {

    protected final String id;

    public ContentStep(String id) {
        this.id = id;
    }

    @Override
    public Object execute(Object... params) throws Exception {
        return new StringBuilder(new StepContext("brief").param("id", id).get());
    }
}
