package task;

import tw.com.gardatro.flow.step.Step;

/** A flow: steps run one after the other by q7.DownloadManager. */
public interface Task<T> {

    /** Adds a step at the end of the flow; a running step may add more. */
    void addStep(Step<?, ?> step);
}
