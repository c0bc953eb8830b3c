/*
 * When run, reads the static VolumeChangeReceiver.b value and then calls b on the held
 * StreamVolumeManager.
 */
package org.readium.navigator.media.tts.session;

public final class b implements Runnable {
    public final StreamVolumeManager c;

    public b(StreamVolumeManager streamVolumeManager) {
        this.c = streamVolumeManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int receiverValue = StreamVolumeManager.VolumeChangeReceiver.b;
        this.c.b();
    }
}
