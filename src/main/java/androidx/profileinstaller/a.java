/*
 * Frame callback that, after a frame, posts a mode-0 b to the main looper after a randomized
 * delay; that b then moves the profile write to a background thread.
 */
package androidx.profileinstaller;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.util.Random;

public final class a implements Choreographer.FrameCallback {
    public final Context c;

    public a(ProfileInstallerInitializer profileInstallerInitializer, Context context) {
        this.c = context;
    }

    @Override // android.view.Choreographer.FrameCallback
    public final void doFrame(long frameTimeNanos) {
        Handler handler;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 28) {
            handler = Handler.createAsync(Looper.getMainLooper());
        } else {
            handler = new Handler(Looper.getMainLooper());
        }
        // Start the profile install a random 5 to 6 seconds after the first frame.
        int nextInt = new Random().nextInt(Math.max(1000, 1));
        // Math.max(1000, 1) is 1000, so nextInt gives 0 to 999 and the delay is 5000 to 5999 ms.
        handler.postDelayed(new b(this.c, 0), nextInt + 5000);
    }
}
