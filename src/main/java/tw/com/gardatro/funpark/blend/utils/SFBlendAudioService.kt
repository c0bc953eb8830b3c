/*
 * onCreate makes a low-importance notification channel on Android O and later, and opens an active
 * media session. It registers the service in the companion's instance and goes foreground with a
 * notification built from the companion's song and albumName. updateMetadata sets the title,
 * album, duration and art URI on the session, then reposts the notification under the same id. It
 * does not store these values in the companion. onDestroy releases the session and clears instance
 * only if instance still points to this service.
 */
package tw.com.gardatro.funpark.blend.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationCompat

/**
 * The foreground media-playback service of the Flutter audio player: it holds the media session
 * and a notification showing the song, album and duration that [updateMetadata] was last given.
 * SFBlendAudioManager starts it; the "dispose" call stops it.
 */
class SFBlendAudioService : Service() {
    var mediaSession: MediaSessionCompat? = null

    override fun onCreate() {
        super.onCreate()
        // NotificationChannel exists only from API 26 on; on earlier versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Audio", NotificationManager.IMPORTANCE_LOW)
            )
        }
        mediaSession = MediaSessionCompat(this, "SFBlendAudioService").apply { isActive = true }
        instance = this
        // song and albumName may be set before the service exists; when null, the notification
        // shows empty text.
        startForeground(NOTIFICATION_ID, buildNotification(song ?: "", albumName ?: ""))
    }

    /**
     * The service cannot be bound, so other code reaches it through instance.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    fun updateMetadata(song: String, albumName: String, duration: Long, thumbUrl: String?) {
        val metadata = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, albumName)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, thumbUrl)
            .build()
        mediaSession?.setMetadata(metadata)
        // Posting under NOTIFICATION_ID replaces the foreground notification instead of adding a
        // second one.
        getSystemService(NotificationManager::class.java)
            ?.notify(NOTIFICATION_ID, buildNotification(song, albumName))
    }

    private fun buildNotification(song: String, albumName: String): Notification =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(song)
            .setContentText(albumName)
            .setOngoing(true)
            .build()

    override fun onDestroy() {
        mediaSession?.release()
        mediaSession = null
        // The identity check keeps a newer service's registration when an older service is
        // destroyed after it.
        if (instance === this) instance = null
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "sf_blend_audio"
        private const val NOTIFICATION_ID = 7301

        /**
         * instance is set in onCreate and cleared in onDestroy, so it is null while no service
         * runs and callers must check it.
         */
        var instance: SFBlendAudioService? = null
        var song: String? = null
        var albumName: String? = null
        var thumbUrl: String? = null
    }
}
