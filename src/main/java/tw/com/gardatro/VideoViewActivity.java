/*
 * Shows a full-screen video whose location comes from the launching intent, played in MyVideoView
 * with a MyMusicController as its on-screen controller. The activity registers with the AppSession
 * singleton and reacts to rest-alert events by adding or clearing a dimmed overlay on the UI
 * thread. Back keys, the controller's finish and back hooks, completion and error buttons all lead
 * to finishWithResult. That method releases the player, replaces queued downloads with a request
 * for the current book, and returns extras to the caller. The static helpers take the activity as
 * an argument so that Runnable and listener objects can reach its private members.
 */
package tw.com.gardatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import tw.com.gardatro.funpark.R;

import j7.AppSession;
import app.BackListener;
import app.CleanRestAlertRunnable;
import app.CompletionListener;
import app.ErrorFinishListener;
import app.ErrorDismissListener;
import app.FullScreenClickListener;
import app.PreparedListener;
import app.RestAlertClickListener;
import app.ConsumeTouchListener;
import app.ShowRestAlertRunnable;
import app.VideoErrorListener;
import q7.DownloadManager;
import event.EventType;
import b8.Logger;
import n7.FlowRequest;
import tw.com.gardatro.flow.step.BookFlowStep;

import tw.com.gardatro.layer.RunningObjectUIListener;
import tw.com.gardatro.utilities.Util;

public class VideoViewActivity extends Activity implements RunningObjectUIListener {
    public static final int DEFAULT_FLAG = 0;
    private MyVideoView videoView;
    private String path = "";
    private boolean isClickFinalBoatCar = false;
    private MyMusicController musicController;
    private ConstraintLayout rootLayout;
    private ImageView coverImage;
    /**
     * Each runnable is built once and passed to runOnUiThread every time its event arrives.
     */
    ShowRestAlertRunnable showRestAlertRunnable = new ShowRestAlertRunnable(this, 2);
    CleanRestAlertRunnable cleanRestAlertRunnable = new CleanRestAlertRunnable(this, 2);

    public static void finishWithResultFromRunnable(VideoViewActivity videoViewActivity) {
        videoViewActivity.finishWithResult();
    }

    /**
     * Resets the session's rest timer and covers the screen with a dimmed overlay. Music is paused
     * while the overlay is shown, and the close button's listener receives this activity.
     */
    public static void showRestAlert(VideoViewActivity videoViewActivity) {
        Logger.debug("schedule restalert..");
        AppSession.getInstance().resetRestTimer();
        // 休息提示
        View restAlertView = LayoutInflater.from(videoViewActivity).inflate(2131558557, null);
        restAlertView.setBackgroundColor(Color.argb(195, 10, 10, 10));
        // The overlay gets its own touch listener, so touches on it are not handled by the video
        // and controller beneath it.
        restAlertView.setOnTouchListener(new ConsumeTouchListener());
        ImageButton iBtnClose = restAlertView.findViewById(2131361875);
        iBtnClose.setOnClickListener(new RestAlertClickListener(videoViewActivity, 1));
        // Pauses only when playing; cleanRestAlert mirrors this and calls doPauseResume only when
        // not playing.
        if (videoViewActivity.musicController.isPlaying()) {
            videoViewActivity.musicController.doPauseResume();
        }
        // Added with MATCH_PARENT in both directions, so the overlay spans the whole root layout.
        videoViewActivity.rootLayout.addView(restAlertView, ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Builds a dialog titled from platform resources with an app-specific message. The positive
     * button's listener receives this activity and the negative button's listener is built with 1.
     * Nothing is shown unless the video view is attached to a window.
     */
    public static void showErrorDialog(VideoViewActivity videoViewActivity, int what) {
        // Alpha 0 makes the background fully transparent whatever the colour channels are.
        videoViewActivity.videoView.setBackgroundColor(Color.argb(0, 0, 255, 0));
        if (videoViewActivity.videoView.getWindowToken() != null) {

            Resources resources = Resources.getSystem();
            int positive_button_text = resources.getIdentifier("VideoView_error_button", "string", "android");
            int title_text = resources.getIdentifier("VideoView_error_title", "string", "android");
            int negative_button_text = resources.getIdentifier("cancel", "string", "android");
            int error_string = 0;
            if (what == 200) {
                error_string = resources.getIdentifier("VideoView_error_text_invalid_progressive_playback",
                        "string", "android");
            } else {
                error_string = resources.getIdentifier("VideoView_error_text_unknown",
                        "string", "android");
            }
            new AlertDialog.Builder(videoViewActivity.videoView.getContext())
                    .setTitle(title_text)
                    .setMessage(R.string.video_play_error)
                    .setPositiveButton(positive_button_text,
                            new ErrorFinishListener(videoViewActivity))
                    .setNegativeButton(negative_button_text,
                            new ErrorDismissListener(1))
                    .setCancelable(false)
                    .show();
        }

    }

    public static void finishWithResultFromErrorRunnable(VideoViewActivity videoViewActivity) {
        videoViewActivity.finishWithResult();
    }

    /**
     * Looks up the rest overlay by view id and detaches it; if no such view is in the root, this
     * does nothing.
     */
    public static void removeRestAlert(VideoViewActivity videoViewActivity) {
        View restAlertView = videoViewActivity.rootLayout.findViewById(2131362333);
        if (restAlertView != null) {
            videoViewActivity.rootLayout.removeView(restAlertView);
        }
    }

    /**
     * Restarts the rest timer, and resumes music only if it is currently stopped, so calling this
     * twice does not pause playback again.
     */
    public static void cleanRestAlert(VideoViewActivity videoViewActivity) {
        AppSession.getInstance().resetRestTimer();
        if (!videoViewActivity.musicController.isPlaying()) {
            videoViewActivity.musicController.doPauseResume();
        }
    }

    public static void finishWithResultFromStartRunnable(VideoViewActivity videoViewActivity) {
        videoViewActivity.finishWithResult();
    }

    /**
     * Target for callbacks that should begin playback. If the player is not yet prepared, only the
     * requested state is recorded.
     */
    public static void startVideo(VideoViewActivity videoViewActivity) {
        videoViewActivity.videoView.start();
    }

    public static void clearVideoBackground(VideoViewActivity videoViewActivity) {
        videoViewActivity.videoView.setBackgroundColor(Color.argb(0, 0, 255, 0));
    }

    public static void finishWithResultFromCompletion(VideoViewActivity videoViewActivity) {
        videoViewActivity.finishWithResult();
    }

    /**
     * Ends the screen and reports back to the caller. Releasing the player first means no audio
     * keeps playing after finish.
     */
    private void finishWithResult() {
        videoView.stopPlayback();
        // Clears the download queue before adding the single book request, so that request is the
        // only entry this method leaves queued.
        DownloadManager.cancelAll();
        DownloadManager.enqueue(new FlowRequest(new BookFlowStep(AppSession.getInstance().currentBookId)));
        Bundle bundle = new Bundle();
        // The caller reads whether the final boat-car item was clicked, passed through from the
        // launching intent, and which screen it is returning from.
        bundle.putBoolean("boolean_isClickFinalBoatCar", isClickFinalBoatCar);
        bundle.putString("isFromView", "VideoViewActivity");
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void handleEvent(Object whatHappen, Object... data) {
        // Event types are compared by reference. The UI work is posted with runOnUiThread because
        // it touches views, and it runs at once when the call is already on the UI thread.
        if (whatHappen == EventType.SHOW_REST_ALERT) {
            runOnUiThread(showRestAlertRunnable);
        } else if (whatHappen == EventType.CLEAN_REST_ALERT) {
            runOnUiThread(cleanRestAlertRunnable);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets full-screen mode, clears the flag that forces it off, and keeps the screen on while
        // the activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registration is undone in onDestroy, so rest events stop once the activity is destroyed.
        AppSession.getInstance().addListener(this);
        setContentView(2131558586);
        rootLayout = findViewById(2131362190);
        videoView = findViewById(R.id.surface_view);
        path = getIntent().getStringExtra("path");
        path = path.replace("mobilevod.media.hinet.net", "202.39.43.79:80");
        isClickFinalBoatCar = getIntent().getBooleanExtra("boolean_isClickFinalBoatCar", false);
        // At this point the surface usually has not been created yet, so openVideo returns without
        // a player and the player is built later in surfaceCreated.
        videoView.setVideoURI(Uri.parse(path));
        coverImage = findViewById(2131361914);
        musicController = new MyMusicController(this);
        musicController.setPrevNextListeners(null, null);
        musicController.setRepeatBtnVisibility(View.GONE);
        musicController.setRandomBtnVisibility(View.GONE);
        musicController.setBackBtnVisibility(View.GONE);
        musicController.setEnabled(true);
        musicController.setFinishListener(new FinishListener(this, 3));
        Bitmap bitmap = Util.loadBitmapFromAssets(this, "total/back.png", true);
        if (bitmap != null) {
            coverImage.setImageBitmap(bitmap);
        }
        coverImage.setOnClickListener(new FullScreenClickListener(this, 2));
        // Setting the controller after the URI only stores it while no player exists; openVideo
        // attaches it when the player is created.
        videoView.setMediaController(musicController);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new PreparedListener(this, 1));
        videoView.setOnErrorListener(new VideoErrorListener(this));
        videoView.setOnCompletionListener(new CompletionListener(this, 1));
        // Before preparation this only sets the requested state to started, which makes onPrepared
        // or surfaceChanged begin playback as soon as the video and surface are ready.
        videoView.start();
        musicController.setBackLIstener(new BackListener(this, 2));
    }

    @Override
    protected final void onDestroy() {
        videoView.stopPlayback();
        AppSession.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Decides from the event's own key code rather than the keyCode parameter.
        int i = event.getKeyCode();

        // Back finishes with a result and is still passed on to super.onKeyDown.
        if (i == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected final void onPause() {
        super.onPause();

        // Releases the player on every pause, so both states become 0; a later openVideo from a
        // recreated surface prepares the video without starting it.
        videoView.stopPlayback();
    }
}
