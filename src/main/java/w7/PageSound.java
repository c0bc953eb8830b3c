package w7;

import android.media.MediaPlayer;
import android.net.Uri;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.sound.SoundEngine;

import java.io.File;

/**
 * A sound of a page, played once through the engine's sound player, which stops it with the
 * page's other sounds.
 */
public class PageSound extends PageElement {

    private final File sound;
    private MediaPlayer.OnCompletionListener listener;

    public PageSound(File sound) {
        super(0, null, 0, 0);
        this.sound = sound;
    }

    /** Told when the sound has played to its end; the listener set at that time is told. */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.listener = listener;
    }

    /** Plays the sound for owner (the page layer or the sprite tapped). */
    public void play(Object owner) {
        SoundEngine.sharedEngine().playSound(CCDirector.sharedDirector().getActivity(), Uri.fromFile(sound),
                false, mp -> {
                    if (listener != null) {
                        listener.onCompletion(mp);
                    }
                });
    }
}
