/*
 * Applies one audio focus change to an AudioFocusManager and pairs the manager calls with a
 * play-when-ready update on the TtsSessionAdapter behind its player control. The focus code is
 * captured at construction, so the change can be handled whenever the Runnable later runs.
 */
package org.readium.navigator.media.tts.session;

import androidx.media3.common.AudioAttributes;

public final class a implements Runnable {
    public final AudioFocusManager c;
    public final int d;

    public a(AudioFocusManager audioFocusManager, int focusChange) {
        this.c = audioFocusManager;
        this.d = focusChange;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AudioFocusManager.PlayerControl playerControl;
        AudioFocusManager.PlayerControl playerControl2;
        AudioAttributes audioAttributes;
        AudioFocusManager audioFocusManager = this.c;
        int focusChange = this.d;
        // Codes -3 and -2 share this branch. Code -2 always goes on to the adapter update. Code -3
        // does so only when attributes are set and their a field equals 1; otherwise it just calls
        // c(3) and leaves the adapter untouched.
        if (focusChange == -3 || focusChange == -2) {
            if (focusChange != -2 && ((audioAttributes = audioFocusManager.d) == null || audioAttributes.a != 1)) {
                audioFocusManager.c(3);
                return;
            }
            // The adapter is handed back its own current playWhenReady value, not false. The null
            // check covers a manager with no player control registered.
            playerControl = audioFocusManager.c;
            if (playerControl != null) {
                // The control must be the adapter's AudioFocusManagerListener, or this cast throws
                // ClassCastException.
                TtsSessionAdapter ttsSessionAdapter = ((TtsSessionAdapter.AudioFocusManagerListener) playerControl).this$0;
                ttsSessionAdapter.setPlayWhenReady(ttsSessionAdapter.getPlayWhenReady());
            }
            audioFocusManager.c(2);
            return;
        }
        // For code -1, playWhenReady is set to false before the manager's a is called. The value
        // read just before is not used.
        if (focusChange == -1) {
            AudioFocusManager.PlayerControl playerControl3 = audioFocusManager.c;
            if (playerControl3 != null) {
                TtsSessionAdapter ttsSessionAdapter = ((TtsSessionAdapter.AudioFocusManagerListener) playerControl3).this$0;
                ttsSessionAdapter.getPlayWhenReady();
                ttsSessionAdapter.setPlayWhenReady(false);
            }
            audioFocusManager.a();
            return;
        }
        // Any other code, such as 0 or 2, is only logged with the manager's tag and changes
        // nothing.
        if (focusChange != 1) {
            androidx.datastore.preferences.protobuf.a.o(focusChange, "Unknown focus change type: ", "AudioFocusManager");
            return;
        }
        // For code 1 the order is reversed from the loss cases: c(1) runs first, and then the
        // adapter re-applies its playWhenReady.
        audioFocusManager.c(1);
        playerControl2 = audioFocusManager.c;
        if (playerControl2 != null) {
            TtsSessionAdapter ttsSessionAdapter = ((TtsSessionAdapter.AudioFocusManagerListener) playerControl2).this$0;
            ttsSessionAdapter.setPlayWhenReady(ttsSessionAdapter.getPlayWhenReady());
        }
    }
}
