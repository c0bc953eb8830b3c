/*
 * Plays a video from a URI on a SurfaceView and acts as the player that MyMyMediaController drives
 * through MyMediaController.MediaPlayerControl. A MediaPlayer is built only once both the URI and
 * the surface holder exist, and is released when the surface is destroyed or playback is stopped.
 * Two int fields track the lifecycle: currentState holds what the player has reached, and
 * targetState holds what was asked for. Requests such as start, pause and seek made before
 * preparation are recorded and carried out later, in onPrepared or surfaceChanged. Player events
 * are handled by static methods that take the view explicitly and update its private fields. A
 * one-second Handler loop watches the playback position and hides a dimmed loading overlay once
 * the position starts moving.
 */
package tw.com.gardatro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tw.com.gardatro.funpark.R;

import app.ErrorDialogListener;
import app.InfoListener;
import app.InternalErrorListener;
import app.MediaCompletionListener;
import app.PreparedListener;
import app.VideoSizeChangedListener;
import b8.Logger;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

public class MyVideoView extends SurfaceView implements MyMediaController.MediaPlayerControl {
    public static final int DEFAULT_FLAG = 0;
    protected View loadingView;
    protected TextView loadingMessageView;
    /**
     * Shared error handler, installed on each new player and also called directly when opening the
     * data source throws.
     */
    private final MediaPlayer.OnErrorListener internalErrorListener = new InternalErrorListener(this);
    private Uri videoUri;
    /**
     * Cached length in milliseconds, where -1 means not yet known; getDuration fills it and
     * openVideo resets it.
     */
    private int duration;
    private int videoWidth;
    private int videoHeight;
    private MyMediaController mediaController;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    /**
     * Position in milliseconds to seek to once the player can accept a seek; 0 (DEFAULT_FLAG)
     * means nothing is pending.
     */
    private int seekWhenPrepared;
    private boolean canSeekForward;
    private boolean canPause;
    private boolean canSeekBackward;
    /**
     * Values used in this class: -1 error, 0 idle or released, 1 preparing, 2 prepared, 3 started,
     * 4 paused, 5 completed.
     */
    private int currentState = 0;
    /**
     * Requested state, using the same values as currentState; start and pause set it even when the
     * player cannot act yet, so onPrepared and surfaceChanged can honour it later.
     */
    private int targetState = 0;
    private SurfaceHolder surfaceHolder = null;
    private MediaPlayer mediaPlayer = null;
    private Context context;
    // 現在的螢幕寬、高
    private int mSurfaceWidth;
    private int mSurfaceHeight;


    /**
     * Ties the player's life to the surface: creating the surface opens the video, and destroying
     * it releases the player and stops the progress loop.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // Saved so onPrepared can tell whether the surface already matches the video size.
            mSurfaceWidth = w;
            mSurfaceHeight = h;
            // Starts only when play was requested and the surface now has the exact video size.
            // Once onPrepared or onVideoSizeChanged fixes the holder to the video's dimensions,
            // this is the callback that performs the deferred start.
            boolean isValidState =  (targetState == 3);
            boolean hasValidSize = (videoWidth == w && videoHeight == h);
            if (mediaPlayer != null && isValidState && hasValidSize) {
                if (seekWhenPrepared != DEFAULT_FLAG) {
                    seekTo(seekWhenPrepared);
                }
                start();
            }
        }
                            
        	@Override
        	public final void surfaceCreated(SurfaceHolder holder) {
        		// openVideo also needs videoUri; if setVideoURI ran earlier, the player is created
        		// here.
        		surfaceHolder = holder;
        		openVideo();
        	}
                            
        	@Override
        	public final void surfaceDestroyed(SurfaceHolder holder) {
                MyVideoView.releaseMediaPlayer(MyVideoView.this);
                // Without this, the message-1 loop would keep polling a view whose player has just
                // been released.
                progressHandler.removeMessages(1);
        	}
    };

    public MyVideoView(Context context) {
        super(context);
        initVideoView();
        this.context = context;
    }

    /**
     * Delegates to the three-argument constructor, which has already run initVideoView before it
     * is called again here.
     */
    public MyVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initVideoView();
        this.context = context;
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView();
        this.context = context;
    }

    /**
     * Splits milliseconds into h:mm:ss, dropping the hours field when it is zero. For example,
     * 3725000 ms gives 3725 s, shown as "1:02:05", and 65000 ms gives "01:05".
     */
    protected static String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        StringBuilder formatBuilder = new StringBuilder("");
        // Try-with-resources closes the Formatter; the returned String has already been built from
        // the StringBuilder by then.
        try (Formatter formatter = new Formatter(formatBuilder, Locale.getDefault())) {
            if (hours > 0) {
                return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
            }
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Used for touch, trackball and unhandled keys, so any of them flips the controller's
     * visibility.
     */
    private void togglePlayPause() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }

    /**
     * Message 1 polls the position and reschedules itself; message 2 ends that loop. The Handler
     * binds to the looper of the thread that builds the view.
     */
    @SuppressLint("HandlerLeak")
    protected Handler progressHandler = new Handler() {
        // Position from the previous tick, compared with the current one to see whether playback
        // has actually advanced.
        int lastPostion = 0;

        @Override
        public final void handleMessage(Message msg) {
            // 播放位置有變化就隱藏載入畫面
            switch (msg.what) {
                case 1:
                    int nowPos = getCurrentPosition();
                    // A change in position means frames are flowing, so the loading overlay is
                    // hidden. Outside a playback state getCurrentPosition returns 0, so the
                    // overlay stays up.
                    if (lastPostion != nowPos) {
                        setIsLoadingShow(View.INVISIBLE);
                    }

                    lastPostion = nowPos;
                    // Lines the next tick up with the next whole second of playback. For example,
                    // at position 2350 the delay is 1000 - 350 = 650 ms, so the next check lands
                    // near 3000.
                    sendMessageDelayed(obtainMessage(1), 1000 - lastPostion % 1000);
                    break;
                case 2:
                    // 停止
                    Logger.debug("DETECT_STOP..pos:" + lastPostion);
                    // Removing pending message-1 ticks is what stops the loop; error and
                    // completion both send this message.
                    removeMessages(1);
                    break;
                default:
                    break;
            }
        }
    };

    private void initVideoView() {
        Logger.debug("initVideoView_video");
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.getHolder().addCallback(this.surfaceCallback);
        this.getHolder().setType(3);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        this.currentState = 0;
        this.targetState = 0;
    }

    /**
     * True only when a player exists and the state is 2, 3 or 4. Idle, preparing, error and
     * completed players are excluded, so calls into MediaPlayer are made only while it is
     * prepared.
     */
    private boolean isInPlaybackState2() {
        if (this.mediaPlayer != null && this.currentState != -1 && this.currentState != 0 && this.currentState != 1 && this.currentState != 5) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing until both videoUri and surfaceHolder are set. It is called from setVideoURI
     * and surfaceCreated, so whichever of the two happens second creates the player.
     */
    private void openVideo() {
        MediaPlayer.OnErrorListener internalErrorListener = this.internalErrorListener;

        if (this.videoUri != null && this.surfaceHolder != null) {
            Context context = this.context;
            // Broadcasts a pause command to a music service, limited to receivers that hold the
            // named permission, before this video takes over audio.
            Intent intent = new Intent("com.android.music.musicservicecommand");
            intent.putExtra("command", "pause");
            context.sendBroadcast(intent, "permission.ALLOW_INCOMING");
            // Any earlier player is torn down first, so only one player is ever attached to the
            // surface.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                this.currentState = 0;
            }

            try {
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setOnPreparedListener(new PreparedListener(this, 0));
                this.mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeChangedListener(this));
                this.mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
                this.mediaPlayer.setOnInfoListener(new InfoListener(this));
                // Cleared so getDuration re-reads the length from the new source.
                this.duration = -1;
                this.mediaPlayer.setOnCompletionListener(new MediaCompletionListener(this));
                this.mediaPlayer.setOnErrorListener(internalErrorListener);
                // Runs before the data source is set so the loading overlay appears and the
                // progress loop starts during preparation.
                this.attachMediaController();
                this.mediaPlayer.reset();
                this.mediaPlayer.setDataSource(context, this.videoUri);
                this.mediaPlayer.setDisplay(this.surfaceHolder);
                this.mediaPlayer.setAudioStreamType(3);
                this.mediaPlayer.setScreenOnWhilePlaying(true);
                // Preparation is asynchronous, so the state stays at 1 until onPrepared moves it
                // to 2. Until then isInPlaybackState2 is false, and start, pause and seek only
                // record intent.
                this.mediaPlayer.prepareAsync();
                this.currentState = 1;
            } catch (IOException | IllegalArgumentException exception) {
                // Both states go to -1, so surfaceChanged and onPrepared will not try to start
                // this source.
                this.currentState = -1;
                this.targetState = -1;
                this.setIsLoadingShow(View.INVISIBLE);
                // Reports the failure through the same path as player errors, with what = 1 and
                // extra = 0.
                internalErrorListener.onError(this.mediaPlayer, 1, 0);
            }
        }
    }

    @Override
    public final boolean canPause() {
        return canPause;
    }

    @Override
    public final boolean canSeekBackward() {
        return canSeekBackward;
    }

    @Override
    public final void seekTo(int millisecond) {
        // Before preparation the position is only stored. When it is applied in onPrepared, this
        // same method runs again in state 2 and clears the stored value.
        Logger.debug("isInPlaybackState():" + isInPlaybackState2() + " msec:" + millisecond);
        if (isInPlaybackState2()) {
            this.mediaPlayer.seekTo(millisecond);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = millisecond;
        }
    }

    @Override
    public final void onControllerHidden() {
    }

    @Override
    public final boolean canSeekForward() {
        return this.canSeekForward;
    }

    @Override
    public final int getCurrentPosition() {
        if (isInPlaybackState2()) {
            return this.mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public final int getDuration() {
        if (isInPlaybackState2()) {
            // A positive value is cached. Zero or negative values are re-queried from the player
            // on every call.
            if (this.duration > 0) {
                return this.duration;
            }
            this.duration = this.mediaPlayer.getDuration();
            return this.duration;
        } else {
            // Outside playback the cache is reset, and callers get -1 rather than a stale length.
            duration = -1;
            return duration;
        }
    }

    @Override
    public final boolean isPlaying() {
        // The state check comes first, so MediaPlayer.isPlaying is never called on a missing or
        // unprepared player.
        return isInPlaybackState2() && this.mediaPlayer.isPlaying();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug("keyCode=" + keyCode + "--,event=" + event);
        // Back, volume, menu and call keys are excluded so they reach the default handling
        // untouched.
        boolean isKeyCodeSupported =  keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE
                && keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_CALL
                && keyCode != KeyEvent.KEYCODE_ENDCALL;

        // Media keys are handled here only while a player is prepared and a controller exists;
        // otherwise every key goes to super.
        if (isInPlaybackState2() && isKeyCodeSupported && this.mediaController != null) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (this.mediaPlayer.isPlaying()) {
                    this.pause();
                    this.mediaController.show();
                } else {
                    this.start();
                    this.mediaController.hide();
                }

                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!this.mediaPlayer.isPlaying()) {
                    this.start();
                    this.mediaController.hide();
                }

                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (this.mediaPlayer.isPlaying()) {
                    this.pause();
                    this.mediaController.show();
                }

                return true;
            } else {
                // Any other supported key toggles the controller and then falls through to
                // super.onKeyDown rather than returning true.
                this.togglePlayPause();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Refreshes the stored video size on each layout pass, which requestLayout in
        // onVideoSizeChanged and setVideoURI triggers.
        if (this.mediaPlayer != null) {
            this.videoWidth = this.mediaPlayer.getVideoWidth();
            this.videoHeight = this.mediaPlayer.getVideoHeight();
        }
        // Always takes the full size offered by the parent; the aspect ratio is handled by the
        // fixed surface buffer size, not by the view's bounds.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        Logger.debug("isInPlaybackState()=" + isInPlaybackState2());
        if (isInPlaybackState2() && mediaController != null) {
            togglePlayPause();
        }
        // Returning false means the view does not claim the gesture, so within one touch only the
        // down event arrives here and the controller toggles once.
        return false;
    }

    @Override
    public final boolean onTrackballEvent(MotionEvent event) {
        if (isInPlaybackState2() && mediaController != null) {
            togglePlayPause();
        }

        return false;
    }

    @Override
    public final void pause() {
        if (isInPlaybackState2() && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.currentState = 4;
        }

        // The requested state is set even when nothing is playing, so a pending start from
        // surfaceChanged or onPrepared will not resume playback.
        this.targetState = 4;
    }

    public void setIsLoadingMessageShow(int show) {
        if (this.loadingMessageView != null) {
            this.loadingMessageView.setVisibility(show);
        }
    }

    /**
     * Takes a View visibility constant. Before attachMediaController inflates the overlay, this
     * does nothing.
     */
    public void setIsLoadingShow(int show) {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(show);
        }
    }

    public void setLoadingMessage(String message) {
        if (this.loadingMessageView != null) {
            this.loadingMessageView.setText(message);
        }
    }

    /**
     * The old controller is hidden before being replaced, so it does not stay on screen detached
     * from this view.
     */
    public void setMediaController(MyMediaController controller) {
        if (this.mediaController != null) {
            this.mediaController.hide();
        }

        this.mediaController = controller;
        // Has an effect only if a player already exists; otherwise openVideo attaches the
        // controller later.
        this.attachMediaController();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.completionListener = onCompletionListener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        this.errorListener = onErrorListener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.preparedListener = onPreparedListener;
    }

    public void setVideoURI(Uri uri) {
        this.videoUri = uri;
        // Clears any seek requested for a previous source so it is not applied to the new one.
        this.seekWhenPrepared = 0;
        this.openVideo();
        this.requestLayout();
        this.invalidate();
    }

    @Override
    public final void start() {
        if (this.isInPlaybackState2()) {
            this.mediaPlayer.start();
            this.currentState = 3;
        }

        // As with pause, the intent is recorded even before preparation, and onPrepared or
        // surfaceChanged starts playback later.
        this.targetState = 3;
    }

    /**
     * Unlike releaseMediaPlayer, this calls stop before release. Both reset the states to 0, so a
     * later openVideo prepares without starting.
     */
    public final void stopPlayback() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.currentState = 0;
            this.targetState = 0;
        }
    }

    private void attachMediaController() {
        if (this.mediaPlayer != null && this.mediaController != null) {
            this.mediaController.setMediaPlayer(this);
            // The anchor is the parent when it is a ViewGroup that can host the overlay, otherwise
            // null.
            ViewGroup anchorView = this.getParent() instanceof ViewGroup ? (ViewGroup) this.getParent() : null;
            // With no ViewGroup parent there is nowhere to place the overlay, and the controller
            // receives a null anchor.
            if (anchorView != null) {
                // -1 for both dimensions is MATCH_PARENT, so the overlay covers the parent.
                ViewGroup.LayoutParams frameParams = new ViewGroup.LayoutParams(-1, -1);
                // The overlay is inflated and added to the parent only once; later calls just make
                // it visible again.
                if (this.loadingView == null) {
                    this.loadingView = LayoutInflater.from(this.context).inflate(2131558484, null);
                    this.loadingView.setBackgroundColor(Color.argb(195, 10, 10, 10));
                    this.loadingMessageView = this.loadingView.findViewById(R.id.message);
                    anchorView.addView(this.loadingView, frameParams);
                }
                // Shown on every attach, so each newly opened video starts behind the loading
                // overlay until the progress loop or onInfo hides it.
                this.setIsLoadingShow(View.VISIBLE);
            }

            this.mediaController.setAnchorView(anchorView);
            // Normally false here, because openVideo calls this before preparation; onPrepared
            // enables the controller later.
            this.mediaController.setEnabled(this.isInPlaybackState2());
            // Starts the once-a-second position loop described on progressHandler.
            this.progressHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Runs when preparation finishes: it marks the player prepared, informs the client listener
     * and controller, applies any pending seek, and decides whether to start now or leave starting
     * to surfaceChanged.
     */
    public static void onPrepared(MyVideoView mVideoView, MediaPlayer player) {
        mVideoView.currentState = 2;
        mVideoView.canPause = true;
        mVideoView.canSeekBackward = true;
        mVideoView.canSeekForward = true;
        // The client listener receives the view's current player field rather than the player
        // parameter.
        if (mVideoView.preparedListener != null) {
            mVideoView.preparedListener.onPrepared(mVideoView.mediaPlayer);
        }

        if (mVideoView.mediaController != null) {
            mVideoView.mediaController.setEnabled(true);
        }

        // 得到影片的寬、高
        mVideoView.videoWidth = player.getVideoWidth();
        mVideoView.videoHeight = player.getVideoHeight();
        // Read before seekTo runs, because seekTo clears the field while this local copy stays
        // available for the controller check below.
        int seekToPosition = mVideoView.seekWhenPrepared;
        if (seekToPosition != 0) {
            mVideoView.seekTo(seekToPosition);
        }

        Logger.info("mVideoWidth:" + mVideoView.videoWidth + ",mVideoHeight:" + mVideoView.videoHeight + ", mCurrentState:" + mVideoView.currentState);
        boolean hasSize = false;
        // A zero width or height, as with a source that has no video track, skips the surface
        // sizing and starts at once if play was requested.
        if (mVideoView.videoWidth != 0 && mVideoView.videoHeight != 0) {
            mVideoView.getHolder().setFixedSize(mVideoView.videoWidth, mVideoView.videoHeight);
            // If the surface already has the video's size, no further surfaceChanged will report a
            // match, so starting must happen here. Otherwise surfaceChanged starts playback after
            // the resize.
            if (mVideoView.mSurfaceWidth == mVideoView.videoWidth && mVideoView.mSurfaceHeight == mVideoView.videoHeight) {
                hasSize = true;
            }
        } else {
            // Without this, a source with zero video size would never start, because
            // surfaceChanged needs matching sizes.
            if (mVideoView.targetState == 3){
                mVideoView.start();
            }
        }

        // When the surface matches but play was not requested, a paused or resumed position such
        // as a pending seek of 30000 ms keeps the controller on screen through showWithTimeout(0).
        if (hasSize) {
            if (mVideoView.targetState == 3) {
                mVideoView.start();
                if (mVideoView.mediaController != null) {
                    mVideoView.mediaController.show();
                }
            } else if (!mVideoView.isPlaying() && (seekToPosition != 0 || mVideoView.getCurrentPosition() > 0)) {
                if (mVideoView.mediaController != null) {
                    mVideoView.mediaController.showWithTimeout(0);
                }
            }
        }
    }

    /**
     * Moves the view into the error state, stops the progress loop and overlays, and lets the
     * client listener handle the error before falling back to a system dialog.
     */
    public static void onError(MyVideoView mVideoView, int whatError, int extra) {
        Logger.debug("Error: " + whatError + "," + extra);

        // 遊戲中發生錯誤就顯示訊息框
        mVideoView.currentState = -1;
        mVideoView.targetState = -1;
        // Message 2 removes the pending position ticks.
        mVideoView.progressHandler.sendEmptyMessage(2);
        if (mVideoView.mediaController != null) {
            mVideoView.mediaController.hide();
        }

        mVideoView.setIsLoadingShow(View.INVISIBLE);
        // Short-circuit evaluation means the client listener is called only when set. A true
        // return suppresses the built-in dialog.
        boolean isErrorHandled = mVideoView.errorListener != null && mVideoView.errorListener.onError(mVideoView.mediaPlayer, whatError, extra);

        // Without a window token the view is not attached, so no dialog is shown.
        if (!isErrorHandled && mVideoView.getWindowToken() != null) {
            Resources resources = Resources.getSystem();
            int titleId = resources.getIdentifier("VideoView_error_button", "string", "android");
            int messageId = resources.getIdentifier("VideoView_error_title", "string", "android");
            // Error code 200 selects the progressive-playback text; every other code uses the
            // generic unknown-error text. The strings come from the platform's own resources,
            // looked up by name.
            int okButtonId = whatError == 200 ? resources.getIdentifier("VideoView_error_text_invalid_progressive_playback", "string", "android") : resources.getIdentifier("VideoView_error_text_unknown",
                    "string", "android");
            new AlertDialog.Builder(mVideoView.context).setTitle(messageId).setMessage(okButtonId).
                    setPositiveButton(titleId, new ErrorDialogListener(mVideoView, 1)).setCancelable(false).show();
        }
    }

    /**
     * Forwards completion to the client listener without changing any state, unlike
     * onPlaybackComplete.
     */
    public static void onCompletion(MyVideoView mVideoView) {
        if (mVideoView.completionListener != null) {
            mVideoView.completionListener.onCompletion(mVideoView.mediaPlayer);
        }
    }

    public static void onInfo(MyVideoView mVideoView, MediaPlayer mp, int whatInfo, int extra) {
        Logger.info("onInfo... mCurrentState:" + mVideoView.currentState + ", mTargetState:" + mVideoView.targetState);
        // Clears and hides the overlay only when playback was both requested and started; in other
        // states the info event only logs.
        if (mVideoView.targetState == 3 && mVideoView.currentState == 3) {
            mVideoView.setLoadingMessage("");
            mVideoView.setIsLoadingMessageShow(View.INVISIBLE);
            mVideoView.setIsLoadingShow(View.INVISIBLE);
        }

        // Each branch only logs, tagged with the code's meaning. Code 702, the end of buffering,
        // also logs the current and pending positions through formatTime.
        if (whatInfo == 800) {
            Logger.debug("MediaInfo, Media Info Bad Interleaving " + extra);
        } else if (whatInfo == 801) {
            Logger.debug("Media Info, Media Info Not Seekable " + extra);
        } else if (whatInfo == 1) {
            Logger.debug("MediaInfo, Media Info Unknown " + extra);
        } else if (whatInfo == 200) {
            Logger.debug("MediaInfo, Media Info Metadata NOT_VALID_FOR_PROGRESSIVE_PLAYBACK " + extra);
        } else if (whatInfo == 100) {
            Logger.debug("MediaInfo, Media Info Metadata SERVER_DIED " + extra);
        } else if (whatInfo == 700) {
            Logger.debug("MediaInfo, Media Info Video Track Lagging " + extra);
        } else if (whatInfo == 802) {
            Logger.debug("MediaInfo, Media Info Metadata Update " + extra);
        } else if (whatInfo == 701) {
            Logger.debug("MediaInfo, Media Info Metadata BUFFERING_START " + extra);
        } else if (whatInfo == 702) {
            Logger.debug("MediaInfo, Media Info Metadata BUFFERING_END " + extra);
            Logger.info("getCurrentPosition:" + formatTime(mp.getCurrentPosition()) + " mSeekWhenPrepared:" + formatTime(mVideoView.seekWhenPrepared));
        } else {
            Logger.debug("MediaInfo, Media Info Metadata " + extra);
        }
    }

    public static void onVideoSizeChanged(MyVideoView mVideoView, MediaPlayer mp) {
        Logger.debug("mCurrentState:" + mVideoView.currentState);
        // A size report while started means frames are arriving, so the overlay is no longer
        // needed.
        if (mVideoView.currentState == 3) {
            mVideoView.setLoadingMessage("");
            mVideoView.setIsLoadingMessageShow(View.INVISIBLE);
            mVideoView.setIsLoadingShow(View.INVISIBLE);
        }

        // The fixed surface size is updated only when both dimensions are known; a zero value
        // keeps the previous buffer size.
        mVideoView.videoWidth = mp.getVideoWidth();
        mVideoView.videoHeight = mp.getVideoHeight();
        if (mVideoView.videoWidth != 0 && mVideoView.videoHeight != 0) {
            mVideoView.getHolder().setFixedSize(mVideoView.videoWidth, mVideoView.videoHeight);
            Logger.info("media width/height:" + Integer.toString(mVideoView.videoWidth) + "," + Integer.toString(mVideoView.videoHeight));
        }

        // Triggers onMeasure, which reads the new size from the player again.
        mVideoView.requestLayout();
        mVideoView.invalidate();
    }

    /**
     * Marks both states completed, so isInPlaybackState2 turns false and start, seek and position
     * queries stop reaching the player until it is reopened.
     */
    public static void onPlaybackComplete(MyVideoView mVideoView) {
        mVideoView.currentState = 5;
        mVideoView.targetState = 5;
        // Ends the position loop, as in onError.
        mVideoView.progressHandler.sendEmptyMessage(2);
        if (mVideoView.mediaController != null) {
            mVideoView.mediaController.hide();
        }

        if (mVideoView.completionListener != null) {
            mVideoView.completionListener.onCompletion(mVideoView.mediaPlayer);
        }
    }

    /**
     * Called from surfaceDestroyed. The null check makes a second call do nothing.
     */
    static void releaseMediaPlayer(MyVideoView mVideoView) {
        if (mVideoView.mediaPlayer != null) {
            mVideoView.mediaPlayer.reset();
            mVideoView.mediaPlayer.release();
            mVideoView.mediaPlayer = null;
            mVideoView.currentState = 0;
            mVideoView.targetState = 0;
        }
    }
}
