/*
 * Builds and posts a music service's notification under one channel and one id, so each post
 * replaces the last. onPlaying() puts it up through startForeground(), and onPaused() reposts it
 * without leaving the foreground. onReleased() removes it together with the foreground state. On
 * Android 8 and later, the constructor's channel must exist before the first post.
 */
package util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import tw.com.gardatro.funpark.R;

/**
 * The music service's notification, which keeps the service in the foreground: the app's name and
 * the buttons previous, play or pause, and next, which send the service its actions "last",
 * "play", "pause" and "next".
 */
public final class MusicNotifier {

    private static final String CHANNEL = "music";
    private static final int ID = 1;

    public MusicNotifier(Service service) {
        // Channels exist only from Android 8 on; low importance shows the notification without a
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, service.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    /** Playing, or (starting) the service has just started and goes to the foreground at once. */
    public void onPlaying(Service service, boolean starting) {
        // While starting, playing is false, so the notification shows the play button and is not
        // ongoing, as when paused.
        service.startForeground(ID, build(service, !starting));
    }

    public void onPaused(Service service) {
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(ID, build(service, false));
    }

    public void onReleased(Service service) {
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    private static Notification build(Service service, boolean playing) {
        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(service, CHANNEL) : new Notification.Builder(service);
        // playing sets both the ongoing flag and whether the middle button sends "pause" or
        // "play".
        return b
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(service.getString(R.string.app_name))
                .setOngoing(playing)
                .addAction(action(service, android.R.drawable.ic_media_previous, "last"))
                .addAction(playing ? action(service, android.R.drawable.ic_media_pause, "pause")
                        : action(service, android.R.drawable.ic_media_play, "play"))
                .addAction(action(service, android.R.drawable.ic_media_next, "next"))
                .build();
    }

    private static Notification.Action action(Service service, int icon, String name) {
        // The intent goes back to the same service class carrying the action name, and the name's
        // hash gives each button its own request code.
        Intent i = new Intent(service, service.getClass()).setAction(name);
        PendingIntent pi = PendingIntent.getService(service, name.hashCode(), i, PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Action.Builder(icon, name, pi).build();
    }
}
