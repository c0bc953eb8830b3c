package tw.com.gardatro;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import tw.com.gardatro.funpark.R;

/**
 * The controller of the music and video screens: the media controller with previous and next
 * (shown once their listeners are set), back and stop (the screen's finish), and the repeat and
 * shuffle buttons whose modes the music screen reads when a track ends.
 */
public class MyMusicController extends MyMediaController {

    /** ONCE plays to the last track, ALL starts again, SINGLE_SONG repeats the track. */
    public enum RepeatMode {
        ONCE, ALL, SINGLE_SONG
    }

    /** RANDOM picks any next track, CIRCLE goes in order. */
    public enum ShuffleMode {
        RANDOM, CIRCLE
    }

    public RepeatMode repeatMode = RepeatMode.ONCE;
    public ShuffleMode shuffleMode = ShuffleMode.CIRCLE;

    private final ImageButton backButton;
    private final ImageButton prevButton;
    private final ImageButton nextButton;
    private final ImageButton stopButton;
    private final ImageButton repeatButton;
    private final ImageButton randomButton;

    public MyMusicController(Activity activity) {
        super(activity);
        backButton = button(android.R.drawable.ic_menu_revert, "back");
        prevButton = button(android.R.drawable.ic_media_previous, "previous");
        nextButton = button(android.R.drawable.ic_media_next, "next");
        stopButton = button(android.R.drawable.ic_menu_close_clear_cancel, "stop");
        repeatButton = button(R.drawable.sf_mc_repeat, "repeat");
        randomButton = button(R.drawable.sf_play_single_btn, "shuffle");
        for (ImageButton b : new ImageButton[]{backButton, prevButton, nextButton, stopButton}) {
            b.setVisibility(GONE);
        }
        int play = bar.indexOfChild(pauseButton);
        bar.addView(backButton, play);
        bar.addView(prevButton, play + 1);
        bar.addView(nextButton, play + 3);
        bar.addView(stopButton, play + 4);
        bar.addView(repeatButton);
        bar.addView(randomButton);
    }

    public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
        nextButton.setOnClickListener(next);
        nextButton.setVisibility(next == null ? GONE : VISIBLE);
        prevButton.setOnClickListener(prev);
        prevButton.setVisibility(prev == null ? GONE : VISIBLE);
    }

    /** The listener gets the repeat button, to show the new mode on it. */
    public void setRepeatListener(View.OnClickListener listener) {
        repeatButton.setOnClickListener(listener);
    }

    /** The listener gets the shuffle button, to show the new mode on it. */
    public void setRandomListener(View.OnClickListener listener) {
        randomButton.setOnClickListener(listener);
    }

    public void setRepeatBtnVisibility(int visibility) {
        repeatButton.setVisibility(visibility);
    }

    public void setRandomBtnVisibility(int visibility) {
        randomButton.setVisibility(visibility);
    }

    public void setBackBtnVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    public void setBackLIstener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /** The stop button shows once the screen says how it finishes. */
    public void setFinishListener(View.OnClickListener listener) {
        stopButton.setOnClickListener(listener);
        stopButton.setVisibility(listener == null ? GONE : VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (ImageButton b : new ImageButton[]{backButton, prevButton, nextButton, stopButton, repeatButton,
                randomButton}) {
            b.setEnabled(enabled);
        }
    }
}
