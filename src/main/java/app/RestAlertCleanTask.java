package app;

import tw.com.gardatro.MovieViewActivity;
import tw.com.gardatro.MusicViewActivity;

/**
 * On the movie screen the rest is over: the rest alert goes and the movie plays on. On the music
 * screen, back at a playing track, the player view takes the focus.
 */
public final class RestAlertCleanTask implements Runnable {

    private final Runnable action;

    public RestAlertCleanTask(MovieViewActivity activity, int which) {
        action = () -> {
            MovieViewActivity.removeRestAlert(activity);
            MovieViewActivity.resumeAfterRest(activity);
        };
    }

    public RestAlertCleanTask(MusicViewActivity activity, int which) {
        action = () -> MusicViewActivity.requestVideoFocus(activity);
    }

    @Override
    public void run() {
        action.run();
    }
}
