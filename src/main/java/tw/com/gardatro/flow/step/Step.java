package tw.com.gardatro.flow.step;

import task.Task;

/**
 * One step of a flow (n7.FlowRequest). q7.DownloadManager calls beforeExecute on the main thread,
 * then updateFlow and execute on its worker thread (execute gets the previous step's result), then
 * afterExecute with that result on the main thread. An exception ends the flow.
 */
public interface Step<P, R> {

    default void beforeExecute() {
    }

    /** Hands the step its flow before it runs, so that it can add steps after itself. */
    default void updateFlow(Task<?> task) {
    }

    R execute(Object... params) throws Exception;

    void afterExecute(R result) throws Exception;
}
