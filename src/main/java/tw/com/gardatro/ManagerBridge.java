/*
 * Hands MusicService a playback callback through which its code reaches the MusicManager.
 */
package tw.com.gardatro;

final class ManagerBridge implements MusicService.PlaybackCallback {

    final MusicManager manager;

    ManagerBridge(MusicManager musicManager) {
        manager = musicManager;
    }
}
