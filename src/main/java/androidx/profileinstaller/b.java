/*
 * Runnable whose mode picks its step: mode 0 starts a one-thread executor and submits a mode-1
 * copy with the same context, and any other mode writes the profile on the current thread.
 */
package androidx.profileinstaller;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class b implements Runnable {
    public final int c;
    public final Context d;

    public b(Context context, int mode) {
        this.c = mode;
        this.d = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.c) {
            case 0:
                // Move the work to a single background thread.
                TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                // A core size of 0 lets the single thread end once it is idle.
                new ThreadPoolExecutor(0, 1, 0L, timeUnit, new LinkedBlockingQueue()).execute(new b(this.d, 1));
                return;
            default:
                ProfileInstaller.writeProfile(this.d);
                return;
        }
    }
}
