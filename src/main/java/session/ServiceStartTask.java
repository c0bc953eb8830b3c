package session;

import android.content.Intent;

import tw.com.gardatro.App;
import tw.com.gardatro.MusicService;

/**
 * Starts the music service as a foreground service (Android O and later); the service goes to the
 * foreground in its onCreate (util.MusicNotifier).
 */
public final class ServiceStartTask implements Runnable {

    private final App app;

    public ServiceStartTask(App app, int which) {
        this.app = app;
    }

    @Override
    public void run() {
        app.startForegroundService(new Intent(app, MusicService.class));
    }
}
