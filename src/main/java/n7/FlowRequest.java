package n7;

import java.util.ArrayList;
import java.util.List;

import task.Task;
import tw.com.gardatro.flow.step.Step;

/**
 * A flow of steps that q7.DownloadManager runs in order on its worker thread. Subclasses are the
 * app's requests; they add their steps in their constructors and may hear of the end.
 */
public class FlowRequest implements Task<Object> {

    private final List<Step<?, ?>> steps = new ArrayList<>();
    private volatile boolean cancelled;

    public FlowRequest() {
    }

    public FlowRequest(Step<?, ?> step) {
        addStep(step);
    }

    @Override
    public synchronized void addStep(Step<?, ?> step) {
        steps.add(step);
    }

    /** The step at index, or null past the last one (the list may grow while the flow runs). */
    public synchronized Step<?, ?> getStep(int index) {
        return index < steps.size() ? steps.get(index) : null;
    }

    /** The book this request downloads, for the download progress; null when it is no book download. */
    public String getBookId() {
        return null;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Called on the main thread when a step failed; the remaining steps do not run. */
    public void onError(Exception e) {
    }
}
