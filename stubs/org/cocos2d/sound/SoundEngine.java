// Stand-in for the cocos2d-android engine (no registry serves it): sounds on android.media.MediaPlayer,
// written from the app's calls. A sound is known by an id: its raw resource id, or a new id for a
// sound played from a Uri. The background sound plays on when the other sounds stop.
package org.cocos2d.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SoundEngine {
    private static final String TAG = "SoundEngine";
    private static SoundEngine shared;

    private final Map<Integer, MediaPlayer> players = new LinkedHashMap<>();
    private int nextUriId = -1;
    private int lastPlaySoundId;
    private int backgroundSoundId;
    private boolean mute;

    public static SoundEngine sharedEngine() {
        if (shared == null) {
            shared = new SoundEngine();
        }
        return shared;
    }

    /** Plays a raw resource from its start; the id is the resource id. */
    public void playSound(Context context, int resId, boolean loop) {
        MediaPlayer p = players.get(resId);
        if (p == null) {
            p = MediaPlayer.create(context, resId);
            if (p == null) {
                Log.w(TAG, "cannot play sound resource " + resId);
                return;
            }
            players.put(resId, p);
        } else {
            p.seekTo(0);
        }
        start(resId, p, loop, null);
    }

    /** Plays a file or content Uri; returns its new id. */
    public int playSound(Context context, Uri uri, boolean loop, MediaPlayer.OnCompletionListener listener) {
        int id = nextUriId--;
        MediaPlayer p = MediaPlayer.create(context, uri);
        if (p == null) {
            Log.w(TAG, "cannot play sound " + uri);
            return id;
        }
        players.put(id, p);
        start(id, p, loop, listener);
        return id;
    }

    /** Plays the background sound, which stopSound() leaves playing. */
    public int playBackgroundSound(Context context, Uri uri, boolean loop,
                                   MediaPlayer.OnCompletionListener listener) {
        int id = playSound(context, uri, loop, listener);
        backgroundSoundId = id;
        return id;
    }

    private void start(int id, MediaPlayer p, boolean loop, MediaPlayer.OnCompletionListener listener) {
        p.setLooping(loop);
        p.setOnCompletionListener(listener);
        float v = mute ? 0f : 1f;
        p.setVolume(v, v);
        p.start();
        lastPlaySoundId = id;
    }

    public int getLastPlaySoundId() {
        return lastPlaySoundId;
    }

    public int getBackgroundSoundId() {
        return backgroundSoundId;
    }

    /** Pauses the sound played last. */
    public void pauseSound() {
        MediaPlayer p = players.get(lastPlaySoundId);
        if (p != null && p.isPlaying()) {
            p.pause();
        }
    }

    /** Stops every sound but the background one. */
    public void stopSound() {
        for (Map.Entry<Integer, MediaPlayer> e : players.entrySet()) {
            if (e.getKey() != backgroundSoundId && e.getValue().isPlaying()) {
                e.getValue().pause();
                e.getValue().seekTo(0);
            }
        }
    }

    public void realesSound(int id) {
        MediaPlayer p = players.remove(id);
        if (p != null) {
            p.release();
        }
        if (id == backgroundSoundId) {
            backgroundSoundId = 0;
        }
    }

    /** Releases every sound but the two given ids. */
    public void releaseSoundWithoutId(int keep, int keepToo) {
        for (Integer id : new ArrayList<>(players.keySet())) {
            if (id != keep && id != keepToo) {
                realesSound(id);
            }
        }
    }

    public void realesAllSounds() {
        for (Integer id : new ArrayList<>(players.keySet())) {
            realesSound(id);
        }
    }

    /** Short effects are never played by the app, so there is none to stop. */
    public void stopEffect() {
    }

    /** Short effects are never played by the app, so there is none to release. */
    public void realesAllEffects() {
    }

    public boolean isMute() {
        return mute;
    }

    public void mute() {
        setMute(true);
    }

    public void unmute() {
        setMute(false);
    }

    private void setMute(boolean m) {
        mute = m;
        float v = m ? 0f : 1f;
        for (MediaPlayer p : players.values()) {
            p.setVolume(v, v);
        }
    }
}
