package app;

import android.media.MediaPlayer;

import tw.com.gardatro.MovieViewActivity;
import tw.com.gardatro.VideoViewActivity;

/** A video ended: the movie screen plays the next attachment, the video screen returns. */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {

    private final Runnable done;

    public CompletionListener(MovieViewActivity activity, int which) {
        done = () -> MovieViewActivity.playNextAttachment(activity);
    }

    public CompletionListener(VideoViewActivity activity, int which) {
        done = () -> VideoViewActivity.finishWithResultFromCompletion(activity);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        done.run();
    }
}
