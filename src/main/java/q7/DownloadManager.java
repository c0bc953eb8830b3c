package q7;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import b8.Logger;
import j7.AppSession;
import n7.DownloadProgress;
import n7.FlowRequest;
import r7.ContentUsageRecord;
import task.Task;
import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.flow.step.Step;

/**
 * The one queue of web API work: runs the queued flows one after the other on a worker thread (see
 * {@link Step} for which hook runs where) and tracks, per book, the download running, queued or
 * being unpacked.
 */
public final class DownloadManager {

    private static final Object lock = new Object();
    private static final Deque<FlowRequest> queue = new ArrayDeque<>();
    private static FlowRequest running;
    private static Thread worker;
    private static final Map<String, DownloadProgress> downloading = new ConcurrentHashMap<>();
    private static final Map<String, DownloadProgress> preparing = new ConcurrentHashMap<>();

    private DownloadManager() {
    }

    /** Queues a flow (an n7.FlowRequest); it runs after those queued before it. */
    public static void enqueue(Task<?> flow) {
        FlowRequest request = (FlowRequest) flow;
        synchronized (lock) {
            queue.add(request);
            if (worker == null) {
                worker = new Thread(DownloadManager::work, "DownloadManager");
                worker.setDaemon(true);
                worker.start();
            }
            lock.notifyAll();
        }
    }

    /** Drops every queued flow and stops the running one after its current step. */
    public static void cancelAll() {
        synchronized (lock) {
            for (FlowRequest r : queue) {
                r.cancel();
            }
            queue.clear();
            if (running != null) {
                running.cancel();
            }
        }
    }

    /** Drops one flow, or stops it after its current step when it runs; null does nothing. */
    public static void cancel(FlowRequest request) {
        if (request == null) {
            return;
        }
        synchronized (lock) {
            request.cancel();
            queue.remove(request);
        }
    }

    /** The download of book id while its bytes arrive, else null. */
    public static DownloadProgress getProgress(String id) {
        return id == null ? null : downloading.get(id);
    }

    /** A download of book id that waits in the queue, else null. */
    public static DownloadProgress getPending(String id) {
        synchronized (lock) {
            for (FlowRequest r : queue) {
                if (id != null && id.equals(r.getBookId())) {
                    return new DownloadProgress(id);
                }
            }
        }
        return null;
    }

    /** The download of book id while it is unpacked after its bytes arrived, else null. */
    public static DownloadProgress findPreparing(String id) {
        return id == null ? null : preparing.get(id);
    }

    /** Records reading time of the signed-in account, to be uploaded later (BookFlowStep). */
    public static void recordUsage(ContentUsageRecord record) {
        DBRunner.shareInstance().insertContentUsageLog(AppSession.getInstance().loginData.account,
                record.getSubAccountId(), record.getStartTime(), record.getEndTime(), record.getBookId());
    }

    /** For the book downloads: progress in percent while fetching, null when done. */
    public static void setProgress(String id, DownloadProgress progress) {
        if (progress == null) {
            downloading.remove(id);
        } else {
            downloading.put(id, progress);
        }
    }

    /** For the book downloads: whether book id is being unpacked. */
    public static void setPreparing(String id, boolean unpacking) {
        if (unpacking) {
            preparing.put(id, new DownloadProgress(id));
        } else {
            preparing.remove(id);
        }
    }

    private static void work() {
        while (true) {
            FlowRequest r;
            synchronized (lock) {
                while (queue.isEmpty()) {
                    running = null;
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                r = queue.poll();
                running = r;
            }
            run(r);
        }
    }

    /** A step's hooks, with the types the flow erases. */
    private interface Hook {
        void run() throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static void run(FlowRequest r) {
        Object result = null;
        for (int i = 0; !r.isCancelled(); i++) {
            Step<Object, Object> step = (Step<Object, Object>) r.getStep(i);
            if (step == null) {
                break;
            }
            try {
                onMain(step::beforeExecute);
                step.updateFlow(r);
                result = step.execute(result);
                final Object stepResult = result;
                if (!r.isCancelled()) {
                    onMain(() -> step.afterExecute(stepResult));
                }
            } catch (Exception e) {
                Logger.error("DownloadManager", step.getClass().getName() + " failed: " + e);
                try {
                    onMain(() -> r.onError(e));
                } catch (Exception e2) {
                    Logger.error("DownloadManager", "onError failed: " + e2);
                }
                break;
            }
        }
    }

    /** Runs hook on the main thread and waits for it; its exception is thrown here. */
    private static void onMain(Hook hook) throws Exception {
        Looper main = Looper.getMainLooper();
        if (Looper.myLooper() == main) {
            hook.run();
            return;
        }
        final Exception[] failure = new Exception[1];
        CountDownLatch done = new CountDownLatch(1);
        new Handler(main).post(() -> {
            try {
                hook.run();
            } catch (Exception e) {
                failure[0] = e;
            } catch (Error e) {
                failure[0] = new RuntimeException(e);
            } finally {
                done.countDown();
            }
        });
        done.await();
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
